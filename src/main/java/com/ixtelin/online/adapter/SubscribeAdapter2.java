/*
 * Adapter for a grid of subscriptions, each cell showing a round image and a name. Cells are
 * inflated once and their views cached in a SubscribeHolder kept as the tag. Image URLs come from
 * the BaseActivity context, and loading uses round-image options with a grey placeholder.
 * getSubscribeIdAt gives the subscription id for a tapped position, with 0 when the position is
 * past the end.
 */
package com.ixtelin.online.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.e.a.b.DisplayImageOptions;
import com.e.a.b.ImageLoader;
import com.ixtelin.online.R;
import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.data.Subscribe;
import com.ixtelin.online.image.ImageOptionsFactory;

import java.util.List;

public class SubscribeAdapter2 extends BaseAdapter {

	private DisplayImageOptions imageOptions;
	private LayoutInflater inflater;
	private List<Subscribe> subscribes;
	private BaseActivity context;

	public SubscribeAdapter2() {
		super();
	}

	/**
	 * The subscribes argument is stored and shown by the grid.
	 */
	public SubscribeAdapter2(BaseActivity context, List<Subscribe> subscribes) {
		this.context = context;
		this.subscribes = subscribes;
		inflater = LayoutInflater.from(context);
		// Round options are used here, unlike the rectangular options of the goods adapters.
		imageOptions = ImageOptionsFactory.getRoundOptions(R.drawable.round_l_grey);
	}

	public void setSubscribes(List<Subscribe> subscribes) {
		this.subscribes = subscribes;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return subscribes == null ? 0 : subscribes.size();
	}

	public Subscribe getSubscribeAt(int pos) {
		// No bounds or null check: a bad position, or a call while the list is null, throws.
		return subscribes.get(pos);
	}

	@Override
	public Object getItem(int position) {
		return getSubscribeAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions; the subscription id comes from getSubscribeIdAt instead.
		return position;
	}

	public int getSubscribeIdAt(int position) {
		// Going through getCount covers a null list as well: it counts as 0, so any non-negative
		// position gives 0.
		return getCount() > position ? getSubscribeAt(position).getId() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubscribeHolder holder;
		if (convertView == null) {
			holder = new SubscribeHolder();
			convertView = View.inflate(context, R.layout.view_life_grid_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.subscribe_image);
			holder.nameView = (TextView) convertView.findViewById(R.id.subscribe_name);
			convertView.setTag(holder);
		} else {
			holder = (SubscribeHolder) convertView.getTag();
		}

		Subscribe subscribe = getSubscribeAt(position);
		// A null entry leaves the cell's image and name as they were from any earlier binding.
		if (subscribe != null) {
			ImageLoader.getInstance().displayImage(context.getImageUrl(subscribe.getPic_path()), holder.image, imageOptions);
			holder.nameView.setText(subscribe.getName());
		}
		return convertView;
	}

	public class SubscribeHolder {
		ImageView image;
		TextView nameView;
	}

}
