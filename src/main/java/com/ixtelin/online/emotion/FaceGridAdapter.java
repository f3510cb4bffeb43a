/*
 * Grid adapter for one emoji page: each item is a face file name, shown as its bitmap from the
 * face/png assets plus a text view holding the full asset path.
 */
package com.ixtelin.online.emotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtelin.online.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FaceGridAdapter extends BaseAdapter {

	private static final String TAG="FaceGVAdapter";
	private List<String> faces;
	private Context context;

	public FaceGridAdapter(List<String> faces,
			Context context) {
		this.faces = faces;
		this.context = context;
	}

	public void release() {
		// After this, getView has no context to inflate cells with or open assets from.
		context = null;
	}

	@Override
	public int getCount() {
		return faces.size();
	}

	@Override
	public Object getItem(int position) {
		return faces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder=null;
		// A cell is inflated only when no recycled view is passed in, and its two children are
		// cached in a ViewHolder tag for reuse.
		if (view == null) {
			holder=new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.chat_face_image, null);
			holder.image=(ImageView) view.findViewById(R.id.face_img);
			holder.text=(TextView) view.findViewById(R.id.face_text);
			view.setTag(holder);
		}else {
			holder=(ViewHolder) view.getTag();
		}
		try {
			// The bitmap is decoded again on every bind; an IOException is printed and leaves the
			// recycled cell's previous image in place.
			InputStream is = context.getAssets().open("face/png/"+faces.get(position));
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			holder.image.setImageBitmap(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// FaceItemClickListener reads this path back from the cell to build the emoji, so it has
		// to stay the full asset path.
		holder.text.setText("face/png/"+faces.get(position));
		return view;

	}

	class ViewHolder{
		ImageView image;
		TextView text;
	}
}
