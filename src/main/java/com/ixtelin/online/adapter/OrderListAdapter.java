/*
 * Binds the cart's orders to rows and routes each row's actions back to MyShoppingCart. getView
 * fills a recycled OrderViewHolder, then attaches new listener objects built with this adapter,
 * the row's position and its Order. A typed count edit changes the Order in place, recomputes its
 * total price and calls updateOrder and refreshTotal on the cart. Deletes go to deleteShoppingItem
 * after a confirm dialog. The list is held by reference and replaced whole through setOrders.
 */
package com.ixtelin.online.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.e.a.b.c_2;
import com.e.a.b.d_2;
import com.ixtelin.online.MyShoppingCart;
import com.ixtelin.online.R;
import com.ixtelin.online.data.Order;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.online.util.DialogHelper;
import com.ixtelin.online.util.ToastUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of the shopping cart: select box, picture, name, attributes, count with +/- and editing,
 * amount and delete. An order in state 0 can no longer be bought, so its count stays fixed and
 * its picture opens nothing.
 */
public class OrderListAdapter extends BaseAdapter {

	/**
	 * The cart screen, used to inflate rows, show dialogs and call updateOrder, refreshTotal and
	 * deleteShoppingItem.
	 */
	MyShoppingCart activity;
	private List<Order> orders;
	private c_2 imageOptions;

	public OrderListAdapter(MyShoppingCart activity, List<Order> orders) {
		super();
		this.activity = activity;
		this.orders = orders;
		imageOptions = ImageOptionsFactory.createRoundedOptions(R.drawable.l_gray_round_normal_corner, 8);
	}

	/**
	 * Replaces the list reference and redraws at once.
	 */
	public void setOrders(List<Order> orders) {
		this.orders = orders;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return orders.get(position).getId();
	}

	/**
	 * Returns 0 for a null list or an out-of-range position.
	 */
	public int getOrderId(int position) {
		// For example, with three orders, position 3 gives 0 rather than an exception.
		return orders != null && orders.size() > position ? orders.get(position).getId() : 0;
	}

	boolean isBuyable(int position) {
		return orders.get(position).getState() != 0;
	}

	void confirmDelete(final int position) {
		// Nothing is removed here; the cart deletes the item only after the user confirms.
		DialogHelper.showConfirmDialog(activity, activity.getString(R.string.dialog_msg_del_works),
				activity.getString(R.string.sure), activity.getString(R.string.cancel),
				new DialogHelper.OnConfirmListener() {

					@Override
					public void onConfirm() {
						activity.deleteShoppingItem(position);
					}
				});
	}

	/**
	 * Opens the count dialog on the row's count; a number below 1 or no number is refused.
	 */
	void editCount(final int index, final TextView countView) {
		DialogHelper.showCartCountDialog(activity, countView.getText().toString(),
				new DialogHelper.OnResultListener() {

					@Override
					public void onResult(boolean result, String value) {
						// A value that is not a number leaves count at 0 and is refused like 0;
						// surrounding spaces are trimmed, so " 3 " gives 3.
						int count = 0;
						try {
							count = Integer.parseInt(value.trim());
						} catch (NumberFormatException e) {
						}
						if (count < 1) {
							ToastUtils.show(activity, activity.getString(R.string.toast_goods_numble_min_count));
							return;
						}
						// The order is looked up by the index captured when the dialog opened.
						Order order = orders.get(index);
						countView.setText(count + "");
						order.setCount(count);
						// The total is rebuilt from the discount price, e.g. 12.5 × 3 = 37.5.
						order.setTotal_price(order.getDiscount_price() * count);
						// The cart is told of the changed order first, then the rows and the cart
						// total are refreshed.
						activity.updateOrder(order);
						notifyDataSetChanged();
						activity.refreshTotal();
					}
				});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.view_my_shopping_cart_item, null);
			holder = new OrderViewHolder();
			holder.selectBox = (CheckBox) convertView.findViewById(R.id.shopping_cart_goods_selete);
			holder.iconView = (ImageView) convertView.findViewById(R.id.shopping_cart_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.shopping_cart_name);
			holder.sizeView = (TextView) convertView.findViewById(R.id.shopping_cart_size);
			holder.decreaseView = convertView.findViewById(R.id.number_plus);
			holder.countView = (TextView) convertView.findViewById(R.id.number);
			holder.increaseView = convertView.findViewById(R.id.number_add);
			holder.amountView = (TextView) convertView.findViewById(R.id.shopping_cart_price);
			holder.deleteView = convertView.findViewById(R.id.tv_delete);
			convertView.setTag(holder);
		} else {
			holder = (OrderViewHolder) convertView.getTag();
		}
		Order order = orders.get(position);
		double price = order.getDiscount_price();

		// The old listener is removed before setChecked, so checking a recycled row does not
		// report a change for the order it showed before.
		holder.selectBox.setOnCheckedChangeListener(null);
		// A userStatus of 0 means the row is selected.
		holder.selectBox.setChecked(order.getUserStatus() == 0);
		d_2.a().a(activity.getImageUrl(order.getPic_path()), holder.iconView, imageOptions);
		holder.nameView.setText(order.getName());
		HashMap<String, String> attrMap = order.getGoodsattrs();
		String attrs = "";
		// A null attribute map gives an empty line; the line is not hidden.
		if (attrMap != null) {
			for (String key : attrMap.keySet()) {
				attrs += key + ":" + attrMap.get(key) + " ";
			}
		}
		holder.sizeView.setText(attrs);
		holder.countView.setText(order.getCount() + "");
		// The amount is recomputed as discount price times count, e.g. 12.5 × 2 gives 25.0, and is
		// not read from total_price.
		holder.amountView.setText("金额：¥" + price * order.getCount());

		// Listeners are set on every bind, so a recycled row acts on the order it now shows.
		holder.selectBox.setOnCheckedChangeListener(new OrderStatusListener(this, order));
		holder.iconView.setOnClickListener(new GoodsDetailClickListener(this, position, order));
		holder.decreaseView.setOnClickListener(new DecreaseCountListener(this, position, holder, order, price));
		holder.increaseView.setOnClickListener(new IncreaseCountListener(this, position, holder, order, price));
		holder.countView.setOnClickListener(new EditCountListener(this, position, position, holder));
		holder.deleteView.setOnClickListener(new DeleteClickListener(this, position));
		return convertView;
	}

	/**
	 * Caches one row's views in the row tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	public class OrderViewHolder {
		CheckBox selectBox;
		ImageView iconView;
		TextView nameView;
		TextView sizeView;
		View decreaseView;
		TextView countView;
		View increaseView;
		TextView amountView;
		View deleteView;
	}
}
