/*
 * Lists the user's orders. Each resume loads the user id and sends request 4112. Its reply
 * replaces orders and redraws the inner OrderAdapter, which reads that field directly. The empty
 * tip shows when the reply has no orders, and a tap passes the tapped Order to MyOrdersDes.
 * stateText turns an order state into the text on its row.
 */
package com.ixtelin.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.e.a.b.c_2;
import com.e.a.b.d_2;
import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.data.Order;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.ResultListBean;

import java.util.HashMap;
import java.util.List;

/**
 * 我的订单: the user's orders, reloaded on each resume; a row opens MyOrdersDes with the order
 * under "content".
 */
public class MyOrders extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private OrderAdapter adapter;
	private LinearLayout emptyLayout;
	private List<Order> orders;
	/**
	 * Built once in onCreate from the gray rounded drawable with radius 8, and passed along with
	 * each row's picture.
	 */
	private c_2 imageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_works);
		setTitleWithLeftIcon(getString(R.string.me_order), R.drawable.icon_nav_back);
		imageOptions = ImageOptionsFactory.createRoundedOptions(R.drawable.l_gray_round_normal_corner, 8);
		listView = (ListView) findViewById(R.id.gv_custommer_works);
		adapter = new OrderAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
		((TextView) findViewById(R.id.empty_tip_content)).setText(R.string.empty_order_tip);
		// Starts with the list shown and the tip hidden until the first reply.
		setEmptyVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so an order deleted on MyOrdersDes is gone on return.
		loadUserInfo();
		// This dialog is dismissed only in the 4112 branch of onHttpSuccess.
		showNonCancelableDialog(null);
		new HttpUtilsHelp(this).getOrders(userId, new ResponseCallback(4112));
	}

	private void setEmptyVisibility(int visibility) {
		emptyLayout.setVisibility(visibility);
		listView.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onHttpSuccess(int requestType, Object requestParam, String response) {
		super.onHttpSuccess(requestType, requestParam, response);
		if (requestType == 4112) {
			dismissDialog();
			ResultListBean<Order> bean = JSONUtils.fromJson(response,
					new TypeToken<ResultListBean<Order>>() {
					});
			// An unreadable reply leaves the previous orders on screen.
			if (bean != null) {
				orders = bean.getResults();
				adapter.notifyDataSetChanged();
				setEmptyVisibility(orders != null && orders.size() > 0 ? View.GONE : View.VISIBLE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MyOrdersDes.class);
		// This putExtra call with an Order compiles only because Order is Serializable or
		// Parcelable.
		intent.putExtra("content", orders.get(position));
		startActivity(intent);
	}

	/**
	 * Rows of view_my_order_item: number, state, picture, name, attributes, count and amount.
	 */
	private class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Null-safe, so the list shows no rows before the first reply.
			return orders == null ? 0 : orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the order's id.
			return orders.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, and every field below is set again, so nothing
			// from its earlier order stays.
			if (convertView == null) {
				convertView = View.inflate(MyOrders.this, R.layout.view_my_order_item, null);
			}
			Order order = orders.get(position);
			((TextView) convertView.findViewById(R.id.order_number)).setText("订单编号：" + order.getOrderno());
			((TextView) convertView.findViewById(R.id.order_status)).setText(stateText(order.getState()));
			d_2.a().a(getImageUrl(order.getPic_path()),
					(ImageView) convertView.findViewById(R.id.order_icon), imageOptions);
			((TextView) convertView.findViewById(R.id.order_name)).setText(order.getName());
			TextView typeView = (TextView) convertView.findViewById(R.id.order_type);
			HashMap<String, String> attrMap = order.getGoodsattrs();
			// Attributes are joined as key:value with a trailing space in HashMap order; for
			// example {size=L, color=red} gives something like "size:L color:red ". With no
			// attributes the line is hidden.
			if (attrMap != null && attrMap.size() > 0) {
				String result = "";
				for (String key : attrMap.keySet()) {
					result += key + ":" + attrMap.get(key) + " ";
				}
				typeView.setText(result);
				typeView.setVisibility(View.VISIBLE);
			} else {
				typeView.setVisibility(View.GONE);
			}
			((TextView) convertView.findViewById(R.id.order_count)).setText("数量：" + order.getCount());
			((TextView) convertView.findViewById(R.id.order_price)).setText(getString(R.string.yuan)
					+ order.getTotal_price());
			return convertView;
		}
	}

	/**
	 * The state texts of MyOrdersDes, plus 1 for an order not paid yet.
	 */
	private int stateText(int state) {
		switch (state) {
		case 1:
			return R.string.order_state_for_pay;
		case 2:
			return R.string.order_state_for_send;
		case 3:
			return R.string.order_state_for_receive;
		case 4:
			return R.string.order_state_complete;
		case 5:
			return R.string.order_state_cancel;
		case 6:
			return R.string.order_state_doing;
		default:
			return R.string.order_state_unknow;
		}
	}
}
