/*
 * Shows the user's shopping cart, keeps a running total of the selected items and passes the
 * selected ones to SettlementActivity. Each resume reloads the user info and requests the cart
 * again (key 4102). The reply replaces orders and shows either the list with the bottom total bar
 * or the empty view. Selection is stored on each Order as userStatus: the select-all box writes
 * it, and refreshTotal and collectSelectedOrders read it. The public methods remove an item by
 * position (key 4115) and send a changed count (key 4114).
 */
package com.ixtelin.online;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.adapter.OrderListAdapter;
import com.ixtelin.online.data.Order;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.online.util.MathUtils;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.ResultListBean;

import java.util.ArrayList;
import java.util.List;

public class MyShoppingCart extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	private ListView listView;
	private OrderListAdapter cartAdapter;
	/**
	 * Null until the first cart reply; the adapter is built with this null list and receives the
	 * loaded one through setOrders.
	 */
	public List<Order> orders;
	private RelativeLayout bottomLayout;
	private TextView totalPriceText;
	private CheckBox acceptCheckBox;
	private LinearLayout emptyLayout;
	private TextView emptyTipText;
	/**
	 * Reused between checkouts: collectSelectedOrders clears and refills it, and onClick then
	 * passes it as the "content" extra.
	 */
	private ArrayList<Order> selectedOrders;

	public static final int MODE_NORMAL = 0;
	public static final int MODE_EDIT = 1;


	/**
	 * Mirrors whether every cart item has userStatus 0; refreshTotal recomputes it from the list.
	 */
	private boolean allSelected = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_works);
		
		setTitleWithLeftIcon(getString(R.string.me_shopping), R.drawable.icon_nav_back);
		
		initRegistry();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs before requestShoppingCart, which sends userId, so each return to the screen, for
		// example from Login, requests the cart again.
		loadUserInfo();
		requestShoppingCart();
	}
	
	private void initRegistry() {
		initLoadingLayout();
		listView = (ListView) findViewById(R.id.gv_custommer_works);
		cartAdapter = new OrderListAdapter(this, orders);
		listView.setAdapter(cartAdapter);
		listView.setOnItemClickListener(this);

		bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
		// The bottom bar and the empty view both start hidden until the first reply decides which
		// one to show.
		setBottomVisibility(View.GONE);
		
		totalPriceText = (TextView) findViewById(R.id.tv_price);

		acceptCheckBox = (CheckBox) findViewById(R.id.check_accept);
		acceptCheckBox.setOnCheckedChangeListener(this);

		emptyTipText = (TextView) findViewById(R.id.empty_tip_content);
		findViewById(R.id.btn_go_buy).setOnClickListener(this);
		emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
		setEmptyVisibility(View.GONE);
	}
	
	/**
	 * The empty view and the list exclude each other: showing one hides the other.
	 */
	private void setEmptyVisibility(int visibility) {
		emptyLayout.setVisibility(visibility);
		if(visibility == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	private void setBottomVisibility(int visibility) {
		bottomLayout.setVisibility(visibility);
	}
	

	private void requestShoppingCart() {
		showNonCancelableDialog(null);
		new HttpUtilsHelp(this).getShoppingcartDatas(userId,
				new ResponseCallback(4102));
	}

	public void deleteShoppingItem(int pos) {
		if (user != null) {
			// pos indexes both the adapter and orders. The Order at pos is passed along as the
			// request parameter, so the 4115 reply removes that object even if positions have
			// shifted.
			new HttpUtilsHelp(this).delShoppingOrder(
					userId, cartAdapter.getOrderId(pos),
					new ResponseCallback(4115, orders.get(pos)));
		}
	}

	public void updateOrder(Order order) {
		if (user != null) {
			// Sends the order's current count. onHttpSuccess has no branch for key 4114, so the
			// local list is not changed by the reply.
			new HttpUtilsHelp(this).updateShoppingCount(order.getId(),
					order.getCount(), userId,
					new ResponseCallback(4114));
		}
	}


	private void refreshList() {
		// With items, the total is recomputed before the list goes to the adapter. A null or empty
		// list shows the empty view and hides the bottom bar.
		if (orders != null && orders.size() > 0) {
			refreshTotal();
			setEmptyVisibility(View.GONE);
			setBottomVisibility(View.VISIBLE);
			cartAdapter.setOrders(orders);
		} else {
			setEmptyVisibility(View.VISIBLE);
			setBottomVisibility(View.GONE);
		}

	}

	@Override
	protected void onHttpSuccess(int key, Object reqParam, String response) {
		super.onHttpSuccess(key, reqParam, response);

		if (key == 4102) {

			dismissDialog();
			ResultListBean<Order> resultBean = JSONUtils.fromJson(response,
					new TypeToken<ResultListBean<Order>>() {
					});
			if (resultBean != null) {
				// Replaces the list as a whole, so selection marks on the previous Order objects
				// are not carried over.
				orders = resultBean.getResults();
				refreshList();
			}
		} else if (key == 4115) {

			dismissDialog();

			// reqParam carries the order given to ResponseCallback in deleteShoppingItem.
			Order deleted = (Order) reqParam;
			// The removal does nothing when the list was replaced since the request was sent.
			if (orders != null) {
				orders.remove(deleted);
			}
			
			if (orders != null && orders.size() > 0) {
				refreshTotal();
				
				cartAdapter.setOrders(orders);
				setEmptyVisibility(View.GONE);
				setBottomVisibility(View.VISIBLE);
			} else {
				setEmptyVisibility(View.VISIBLE);
				setBottomVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Sums the selected items and syncs the select-all box; userStatus 0 means selected, any other
	 * value unselected.
	 */
	public void refreshTotal() {
		// Does nothing for a null or empty list, which leaves the total label and the select-all
		// box as they were.
		if (orders != null && orders.size() > 0) {
			double totalPrice = 0;
			boolean allSeleted = true;
			for (int i = 0; i < orders.size(); i++) {
				Order item = orders.get(i);
				if (item.getUserStatus() == 0) {
					double price = item.getDiscount_price();
					LogUtil.error("handleTotalPriceChangeEvent price = "+price);

					// Each selected item adds its discount price times its count: items at 12.5 ×
					// 2 and 3 × 1 add 25 and 3 to the sum.
					totalPrice = MathUtils.add(totalPrice, price*item.getCount());
				} else {
					allSeleted = false;
				}
			}
			LogUtil.error("handleTotalPriceChangeEvent totalPrice = "
					+ totalPrice);

			totalPriceText.setText("￥" + totalPrice + "（包邮）");
			
			allSelected = allSeleted;
			if (allSelected) {
				acceptCheckBox.setChecked(true);
			} else {
				acceptCheckBox.setChecked(false);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// isPressed filters out programmatic setChecked calls from refreshTotal, so only a user tap
		// re-marks every item.
		if (buttonView.isPressed()) {
			switch (buttonView.getId()) {
			case R.id.check_accept:
				if (orders != null && orders.size() > 0) {

					for (Order item : orders) {
						// 0 marks an item as selected and 1 as unselected, the same convention
						// refreshTotal reads.
						item.setUserStatus(isChecked ? 0 : 1);
					}
					cartAdapter.setOrders(orders);
					refreshTotal();
				}
			}
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_go_buy:
			// A userId of zero or less opens Login instead of checkout.
			if (userId <= 0) {
				Intent intent = new Intent(this, Login.class);
				startActivity(intent);
				return;
			}
			
			// Fails when any selected item has state 0; nothing is then sent to checkout.
			boolean success = collectSelectedOrders();
			if(!success) {
				ToastUtils.show(this, getString(R.string.toast_buy_wrong));
				return;
			}
			
			// When nothing is ticked, a prompt is shown instead of opening checkout.
			if (selectedOrders != null && selectedOrders.size() > 0) {
				Intent intent = new Intent(this, SettlementActivity.class);
				intent.putExtra("content", selectedOrders);
				startActivity(intent);
			} else {
				ToastUtils.show(this, getString(R.string.toast_selete_order));
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Stops and returns false at the first selected item with state 0, leaving selectedOrders
	 * partly filled. It returns true in every other case, including when orders is null or empty.
	 */
	private boolean collectSelectedOrders() {
		if(orders != null && orders.size() > 0) {
			if (selectedOrders == null) {
				selectedOrders = new ArrayList<Order>();
			} else {
				selectedOrders.clear();
			}
			for (Order order : orders) {
				if (order.getUserStatus() == 0) {
					if(order.getState() == 0) {
						return false;
					}
					this.selectedOrders.add(order);
				}
			}
		}
		return true;
	}

	@Override
	public boolean filterMessage(Message msg) {
		switch (msg.what) {
		// Message 554766629 closes the cart, and the message is still passed on to the base
		// filter.
		case 554766629:
			finish();
			break;
		}
		return super.filterMessage(msg);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


}
