/*
 * List adapter for one attribute's values, each drawn as a single-line text chip. One position at
 * a time is the selected one: that chip gets the red frame and all others get the light gray
 * frame. Callers swap the list with setValues or move the highlight with setSelectedPosition, and
 * both redraw the list.
 */
package com.ixtelin.online.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtelin.online.R;
import com.ixtelin.online.data.Attr;

import java.util.List;

public class AttrValueAdapter extends BaseAdapter {

	private Context context;
	private List<Attr.Value> values;
	/**
	 * Starts at 0, so the first value shows as selected until a caller picks another position.
	 */
	private int selectedPosition = 0;

	public AttrValueAdapter() {
		super();
	}

	public AttrValueAdapter(Context context, List<Attr.Value> values) {
		super();
		this.context = context;
		this.values = values;
	}

	public void setValues(List<Attr.Value> values) {
		this.values = values;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return values == null ? 0 : values.size();
	}

	/**
	 * No bounds or null check: a position outside the list, or a call while the list is null,
	 * throws.
	 */
	public Attr.Value getValueAt(int position) {
		return values.get(position);
	}

	/**
	 * Only the index is stored; it is not checked against the list, so a position past the end
	 * highlights nothing.
	 */
	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return getValueAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not attribute value ids, so they change when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AttrHolder holder;
		if (convertView == null) {
			holder = new AttrHolder();
			convertView = View.inflate(context, R.layout.text_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.item_text);
			convertView.setTag(holder);
			// Text size and single-line mode are set only at inflation; a recycled view keeps
			// them, so rebinding does not set them again.
			holder.titleView.setTextSize(14);
			holder.titleView.setSingleLine();
		} else {
			holder = (AttrHolder) convertView.getTag();
		}
		Attr.Value value = getValueAt(position);
		if (value != null) {
			// Both branches set the background, so a recycled chip never keeps the previous row's
			// highlight.
			if (position == selectedPosition) {
				holder.titleView.setBackgroundResource(R.drawable.white_round_corner_with_red_frame);
			} else {
				holder.titleView.setBackgroundResource(R.drawable.white_round_corner_with_light_gray_frame);
			}
			holder.titleView.setText(value.getName());
		}
		return convertView;
	}

	public class AttrHolder {
		TextView titleView;
	}

}
