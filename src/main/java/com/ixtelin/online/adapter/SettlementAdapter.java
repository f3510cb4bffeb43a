/*
 * Shows the orders being settled in SettlementActivity, one row per Order with an icon, name,
 * attribute text, count and amount. getView also writes each order's total price back to the
 * Order, so totals are recomputed whenever rows are drawn. The list is held by reference and
 * refreshData only triggers a redraw. Any change therefore has to be made to that same list before
 * calling refreshData.
 */
package com.ixtelin.online.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.e.a.b.c_2;
import com.e.a.b.d_2;
import com.ixtelin.online.R;
import com.ixtelin.online.SettlementActivity;
import com.ixtelin.online.data.Order;
import com.ixtelin.online.image.ImageOptionsFactory;

import java.util.ArrayList;
import java.util.HashMap;

public class SettlementAdapter extends BaseAdapter {
	private ArrayList<Order> orders;
	private SettlementActivity activity;

	private c_2 imageOptions;

	public SettlementAdapter() {
		super();
	}

	public SettlementAdapter(SettlementActivity activity,
			ArrayList<Order> orders) {
		super();
		this.activity = activity;
		this.orders = orders;
		imageOptions = ImageOptionsFactory
				.createRoundedOptions(R.drawable.l_gray_round_normal_corner, 8);
	}

	public void refreshData() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		return getOrder(position);
	}

	public Order getOrder(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the row positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SettlementViewHolder holder = null;
		if (convertView == null) {
			holder = new SettlementViewHolder();
			convertView = View.inflate(activity,
					R.layout.view_settlement_order_item, null);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.layout_order_center);
			holder.icon = (ImageView) convertView.findViewById(R.id.order_icon);
			holder.name = (TextView) convertView.findViewById(R.id.order_name);
			holder.type = (TextView) convertView.findViewById(R.id.order_type);
			holder.count = (TextView) convertView.findViewById(R.id.order_count);
			holder.price = (TextView) convertView.findViewById(R.id.order_price);
			convertView.setTag(holder);
		} else {
			holder = (SettlementViewHolder) convertView.getTag();
		}
		Order order = getOrder(position);
		if (order != null) {
			d_2.a().a(activity.getImageUrl(order.getPic_path()),
					holder.icon, imageOptions);
			holder.count.setText("数量：" + order.getCount());
			holder.name.setText(order.getName());
			HashMap<String, String> map = order.getGoodsattrs();
			if (map != null && map.size() > 0) {
				holder.type.setVisibility(View.VISIBLE);
				String key = "";
				// Each attribute becomes key:value followed by a space, so a map holding color and
				// red gives "color:red ". The order follows the HashMap's key iteration, which is
				// unspecified.
				for (String k : map.keySet()) {
					key = key + k + ":" + map.get(k) + " ";
				}
				holder.type.setText(key);
			} else {
				holder.type.setVisibility(View.GONE);
			}
			// The amount is the discount price times the count: 2.5 with count 4 gives 10.0, and
			// that value is also stored on the Order as its total.
			double oPrice = order.getDiscount_price() * order.getCount();
			order.setTotal_price(oPrice);
			holder.price.setText("金额：¥" + oPrice);
		}
		return convertView;
	}

	public class SettlementViewHolder {
		LinearLayout layout;
		ImageView icon;
		TextView name;
		TextView type;
		TextView count;
		TextView price;
	}
}
