/*
 * Adapter for a picture grid: one cell per local file path, plus a final cell that shows the
 * add-picture icon. Path cells load the file through ImageLoader with a blank placeholder and show
 * a delete button. That button removes the path from this adapter's list through
 * PictureRemoveListener and redraws the grid.
 */
package com.ixtelin.online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.e.a.b.DisplayImageOptions;
import com.e.a.b.ImageLoader;
import com.ixtelin.online.R;
import com.ixtelin.online.image.ImageOptionsFactory;

import java.util.ArrayList;

public class PicturePathAdapter extends BaseAdapter {

	private DisplayImageOptions imageOptions;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Package-visible so PictureRemoveListener can remove entries from the same list this adapter
	 * draws.
	 */
	ArrayList<String> paths;

	public PicturePathAdapter(Context context, ArrayList<String> paths) {
		super();
		this.context = context;
		this.paths = paths;
		inflater = LayoutInflater.from(this.context);
		imageOptions = ImageOptionsFactory.getOptions(R.drawable.bg_blank);
	}

	public void setPaths(ArrayList<String> paths) {
		this.paths = paths;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One extra cell is always added for the add button, e.g. 3 paths give 4 cells and an
		// empty or null list gives 1.
		return paths == null || paths.size() <= 0 ? 1 : paths.size() + 1;
	}

	/**
	 * Valid only for indexes below the path count; the add cell's index is past the end and would
	 * throw here.
	 */
	public String getPathAt(int pos) {
		return paths.get(pos);
	}

	@Override
	public Object getItem(int position) {
		return getPathAt(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PictureHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.list_gird_view_item, null);
			holder = new PictureHolder();
			holder.deleteView = (TextView) convertView.findViewById(R.id.btn_del);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
		} else {
			holder = (PictureHolder) convertView.getTag();
		}
		// the last position shows the add-picture button
		if (getCount() - 1 == position) {
			holder.deleteView.setVisibility(View.GONE);
			holder.icon.setImageResource(R.drawable.add_pic);
		} else {
			holder.deleteView.setVisibility(View.VISIBLE);
			// The listener captures this cell's position; after a removal the redraw binds fresh
			// listeners with the shifted positions.
			holder.deleteView.setOnClickListener(new PictureRemoveListener(this, position));
			String path = getPathAt(position);
			ImageLoader.getInstance().displayImage("file://" + path, holder.icon, imageOptions);
		}
		return convertView;
	}

	class PictureHolder {
		ImageView icon;
		TextView deleteView;
		LinearLayout layout;
	}

}
