/*
 * Lists Subscribe entries for the MySubscribe screen, each row with a background image, a name, a
 * description and a check box. The activity's mode field decides whether the check boxes are
 * visible. Each box reports user toggles through SubscribeCheckedListener to the activity's
 * toggleSelection. The list itself is set through setSubscribes, which replaces it and redraws.
 */
package com.ixtelin.online.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.e.a.b.c_2;
import com.e.a.b.d_2;
import com.ixtelin.online.MySubscribe;
import com.ixtelin.online.R;
import com.ixtelin.online.data.Subscribe;
import com.ixtelin.online.image.ImageOptionsFactory;

import java.util.List;

public class SubscribeAdapter extends BaseAdapter {
	private List<Subscribe> subscribes;
	/**
	 * Package-visible so that SubscribeCheckedListener can reach toggleSelection.
	 */
	MySubscribe activity;
	private LayoutInflater inflater;

	private c_2 imageOptions;

	public SubscribeAdapter() {
		super();
	}

	public SubscribeAdapter(MySubscribe activity, List<Subscribe> subscribes) {
		super();
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		imageOptions = ImageOptionsFactory
				.createRoundedOptions(R.drawable.l_gray_round_normal_corner, 8);
	}

	public void setSubscribes(List<Subscribe> subscribes) {
		this.subscribes = subscribes;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return subscribes == null ? 0 : subscribes.size();
	}

	@Override
	public Object getItem(int position) {
		return getSubscribe(position);
	}

	public Subscribe getSubscribe(int position) {
		return subscribes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the row positions, so they are not stable when the list changes.
		return position;
	}

	public int getShopId(int position) {
		// getCount is 0 for a null list, so this also returns 0 before any list is set.
		return getCount() > position ? getSubscribe(position).getShop_id() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubscribeViewHolder holder = null;
		if (convertView == null) {
			holder = new SubscribeViewHolder();
			convertView = View
					.inflate(activity, R.layout.view_my_subscribe_item, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.subscribe_image);
			holder.name = (TextView) convertView
					.findViewById(R.id.subscribe_name);
			holder.desc = (TextView) convertView.findViewById(R.id.subscribe_des);
			holder.editBox =  (CheckBox) convertView.findViewById(R.id.subscribe_edit_box);
			convertView.setTag(holder);
		} else {
			holder = (SubscribeViewHolder) convertView.getTag();
		}
		Subscribe subscribe = getSubscribe(position);
		if (subscribe != null) {
			d_2.a().a(
					activity.getImageUrl(subscribe.getBg_pic_path()),
					holder.image, imageOptions);

			holder.name.setText(subscribe.getName());
			holder.desc.setText(subscribe.getDes());
			// Every bound row starts unchecked. The previous row's listener is still attached at
			// this point, and the isPressed check in SubscribeCheckedListener keeps this reset
			// from toggling that row's selection.
			holder.editBox.setChecked(false);
			// Mode 1 hides the check box; any other mode shows it.
			if(activity.mode == 1){
			holder.editBox.setVisibility(View.GONE);
			}else{
				holder.editBox.setVisibility(View.VISIBLE);
			}
			holder.editBox.setOnCheckedChangeListener(new SubscribeCheckedListener(this, subscribe));

		}
		return convertView;
	}



	public class SubscribeViewHolder {
		ImageView image;
		TextView name;
		TextView desc;
		CheckBox editBox;
	}

}
