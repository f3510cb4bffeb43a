/*
 * Shows the detail screen for one order. The order passed in the launching intent's "content"
 * extra fills the header, price, attributes and status when the screen is created. Each resume
 * fetches the order again from the server to fill the consignee, payment and comment fields.
 * Replies arrive in onHttpSuccess, where the request key picks the handler: 4116 for order detail,
 * 4117 for deletion and 4118 for courier tracking. The logistics row toggles a tracking list that
 * reuses a cached courier result when it has status "200" and otherwise requests one by the
 * order's delivery code and number.
 */
package com.ixtelin.online;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.data.Order;
import com.ixtelin.online.util.DateUtils;
import com.ixtelin.online.util.DialogHelper;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.service.util.CurierDataItem;
import com.ixtelin.service.util.CurierInfo;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.MsgBean;

import java.util.HashMap;
import java.util.List;

public class MyOrdersDes extends BaseActivity implements View.OnClickListener {

	private Order order;
	private TextView orderNameText, orderNumberText, orderStatusText;
	private LinearLayout orderCenterLayout;
	private TextView orderCountText, orderTypeText, orderPriceText;
	private TextView consigneeNameText, phoneText, addressText;
	private DisplayImageOptions imageOptions;
	private ImageView orderIconView;

	private TextView contactText, commentText;

	private TextView paymentTimeText, paymentTypeText;
	private TextView orderLogisticsText;
	private LinearLayout orderLogisticsLayout;
	private LinearLayout logisticsDetailLayout;
	private LinearLayout logisticsLayout;
	private TextView logisticsTipText;
	private View divideView;
	
	/**
	 * Tracks whether the tracking list is expanded; onClick flips it before applying the new
	 * state, so the first tap opens the list.
	 */
	private boolean isLogisticsOpened = false;

	/**
	 * Holds the last courier tracking reply so that reopening the list can redraw it without a
	 * request when its status is "200".
	 */
	private CurierInfo courierInfo;
	/**
	 * Copied from the intent order in onAddImage and sent with the detail and delete requests, so
	 * it stays the same after order is replaced by the server copy.
	 */
	private int orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_des);
		
		setupActionBarWithLeftIcon(getString(R.string.me_order), R.drawable.icon_nav_back, R.drawable.ic_del);
		
		// Must run after setContentView, because initRegistry looks up every view by id in the
		// layout set here.
		onAddImage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the comment screens fetches the order again
		// and bindOrder updates the comment label.
		requestOrderDetail();
	}
	
	private void onAddImage() {
		order = (Order) getIntent().getSerializableExtra("content");
		// Without a serialized Order under "content" the screen shows a toast and closes before
		// any view is bound, so initRegistry can rely on order being non-null.
		if (order == null) {
			ToastUtils.show(this, "主人，您的订单信息有误");
			finish();
		} else {
			this.orderId = order.getId();
			loadUserInfo();
			initRegistry();
		}
	}

	private void initRegistry() {

		orderNameText = (TextView) findViewById(R.id.order_name);
		orderNumberText = (TextView) findViewById(R.id.order_number);
		orderStatusText = (TextView) findViewById(R.id.order_status);
		orderCenterLayout = (LinearLayout) findViewById(R.id.layout_order_center);

		orderIconView = (ImageView) findViewById(R.id.order_icon);

		orderTypeText = (TextView) findViewById(R.id.order_type);
		orderCountText = (TextView) findViewById(R.id.order_count);
		orderPriceText = (TextView) findViewById(R.id.order_price);

		consigneeNameText = (TextView) findViewById(R.id.tv_name);
		phoneText = (TextView) findViewById(R.id.tv_number);
		addressText = (TextView) findViewById(R.id.tv_address);

		contactText = (TextView) findViewById(R.id.tv_contact);
		commentText = (TextView) findViewById(R.id.tv_comment);

		paymentTimeText = (TextView) findViewById(R.id.payment_time);

		divideView = findViewById(R.id.divide);
		orderLogisticsText = (TextView) findViewById(R.id.order_logistics);
		orderLogisticsLayout = (LinearLayout) findViewById(R.id.layout_order_logistics);
		
		logisticsDetailLayout = (LinearLayout) findViewById(R.id.layout_logistics_des);
		logisticsLayout = (LinearLayout) findViewById(R.id.layout_logistics);
		logisticsTipText = (TextView) findViewById(R.id.tv_logistics_tip);

		paymentTypeText = (TextView) findViewById(R.id.payment_type_online);

		contactText.setOnClickListener(this);
		commentText.setOnClickListener(this);
		orderCenterLayout.setOnClickListener(this);
		orderLogisticsText.setOnClickListener(this);
		
		ImageLoader.getInstance().displayImage(getImageUrl(order.getPic_path()), orderIconView, imageOptions);
		
		orderNumberText.setText("订单编号：" + order.getOrderno());
		orderCountText.setText("数量：" + order.getCount());
		
		orderNameText.setText(order.getName());
		orderPriceText.setText(getString(R.string.yuan) + order.getTotal_price());
		// Attributes are joined as key:value pairs, each followed by a space, in HashMap iteration
		// order. For example, {size=L, color=red} can give "color:red size:L ". An empty or null
		// map hides the row.
		HashMap<String, String> attrMap = order.getGoodsattrs();
		if (attrMap != null && attrMap.size() > 0) {
			orderTypeText.setVisibility(View.VISIBLE);
			String result = "";
			for (String key : attrMap.keySet()) {
				result += key + ":" + attrMap.get(key) + " ";
			}
			orderTypeText.setText(result);
		} else {
			orderTypeText.setVisibility(View.GONE);
		}

		// the logistics section is only shown for orders in state 3 and 4
		switch (order.getState()) {
		case 2:
			orderStatusText.setText(R.string.order_state_for_send);
			setLogisticsVisibility(View.GONE);
			break;
		case 3:
			orderStatusText.setText(R.string.order_state_for_receive);
			setLogisticsVisibility(View.VISIBLE);
			break;
		case 4:
			orderStatusText.setText(R.string.order_state_complete);
			setLogisticsVisibility(View.VISIBLE);
			break;
		case 5:
			orderStatusText.setText(R.string.order_state_cancel);
			setLogisticsVisibility(View.GONE);
			break;

		case 6:
			orderStatusText.setText(R.string.order_state_doing);
			setLogisticsVisibility(View.GONE);
			break;
		default:
			orderStatusText.setText(R.string.order_state_unknow);
			setLogisticsVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Shows or hides the logistics row and the divider view together, so the divider never appears
	 * without the row.
	 */
	private void setLogisticsVisibility(int visibility) {
		orderLogisticsLayout.setVisibility(visibility);
		divideView.setVisibility(visibility);
	}

	private void requestOrderDetail() {
		// The non-cancelable dialog blocks input until onHttpSuccess dismisses it; the reply comes
		// back under key 4116.
		showNonCancelableDialog(null);
		new HttpUtilsHelp(this).getOrderDetail(userId, orderId, new ResponseCallback(4116));
	}
	
	final void deleteOrder() {
		// Reached from the confirmation dialog in onNavigationAction. A successful reply under key
		// 4117 shows a toast and closes the screen.
		showNonCancelableDialog(null);
		new HttpUtilsHelp(this).delOrder(userId, orderId, new ResponseCallback(4117));
	}

	@Override
	protected void onHttpSuccess(int key, Object reqParam, String response) {
		super.onHttpSuccess(key, reqParam, response);

		// Dismissed before branching on the key, which covers the dialog opened by each of the
		// three request methods.
		dismissDialog();
		if (key == 4116) {
			MsgBean<Order> msgBean = JSONUtils.fromJson(response, new TypeToken<MsgBean<Order>>() {
			});
			if (msgBean != null) {
				// Replaces the intent order with the server copy, so later state checks in onClick
				// and onNavigationAction read this data. A null result leaves order null, and
				// bindOrder and the click handlers check for that.
				order = msgBean.getResult();
				bindOrder(order);
			}

		} else if (key == 4118) {
			if (response != null) {
				// The whole reply body is parsed as courier info, and showLogisticsInfo then
				// handles both the "200" case and the message case.
				courierInfo = JSONUtils.fromJson(response, CurierInfo.class);
				LogUtil.info("getCourierInfo info = " + courierInfo);
				showLogisticsInfo();
			}
		} else if (key == 4117) {
			ToastUtils.show(this, getString(R.string.toast_order_del_success));
			finish();
		}
	}

	private void bindOrder(Order order) {
		if (order != null) {
			consigneeNameText.setText(order.getConsignee_name());
			phoneText.setText(order.getPhone());
			// Area and address are concatenated with no separator: area "North" and address "Road
			// 1" give "NorthRoad 1".
			addressText.setText(order.getArea() + order.getAddress());
			paymentTimeText.setText(DateUtils.formatDate(order.getPay_time(),
					DateUtils.DEFAULT_PATTERN));

			// Pay way 2 selects the pay_way_wx string; any other value, including unknown ones,
			// selects pay_way_alipay.
			if (order.getPay_Way() == 2) {
				paymentTypeText.setText("支付方式："+getString(R.string.pay_way_wx));
			} else {
				paymentTypeText.setText("支付方式："+getString(R.string.pay_way_alipay));
			}

			if (order.isIs_comment()) {
				commentText.setText(R.string.see_comments);
			} else {
				commentText.setText(R.string.comments);
			}
		}
	}

	@Override
	public void onNavigationAction(int actionId) {
		super.onNavigationAction(actionId);
		// Deletion is offered only for action id 2 on an order in state 4 or 5, which are the
		// complete and cancel labels in initRegistry. Other states ignore the action.
		if (actionId == 2 
				&& order!= null 
				&& (order.getState() == 4
						|| order.getState() == 5)) {
			DialogHelper.showDeleteOrderDialog(this, new DialogHelper.OnConfirmListener() {
				
				@Override
				public void onConfirm() {
					deleteOrder();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {
		case R.id.order_logistics:
			// Closing hides the list and shows the down arrow. Opening hides the tip, shows the
			// list with the up arrow, and then either redraws cached data or requests new data.
			isLogisticsOpened = !isLogisticsOpened;
			if (!isLogisticsOpened) {
				logisticsLayout.setVisibility(View.GONE);
				orderLogisticsText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.enter_down, 0);
			} else {
				logisticsLayout.setVisibility(View.VISIBLE);
				logisticsTipText.setVisibility(View.GONE);
				orderLogisticsText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.enter_up, 0);

				// A cached reply with status "200" is redrawn without a network call. A missing
				// reply or one with another status triggers a new request, so reopening after a
				// failure retries.
				if (courierInfo != null
						&& courierInfo.getStatus().equals("200")) {
					showLogisticsInfo();
				} else if (order != null) {
					requestDeliveryInfo(order.getDelivery_code(),
							order.getDelivery_no());
				}
			}
			break;
		case R.id.tv_contact:
			DialogHelper.showContactUsDialog(this);
			break;
		case R.id.tv_comment:
			// Only completed orders (state 4) accept comments. An order with no comment opens
			// OrderComment with the goods id; an order that has one opens OrderCommentList with no
			// extras.
			if (order != null && order.getState() == 4){
				intent = new Intent();
				if (!order.isIs_comment()) {
					intent.setClass(MyOrdersDes.this, OrderComment.class);
					intent.putExtra("id", order.getGoods_id());
				} else {
					intent.setClass(MyOrdersDes.this, OrderCommentList.class);
				}
				startActivity(intent);
			} else {
				ToastUtils.show(this, getString(R.string.toast_order_can_not_comment));
			}
			break;
		}
	}

	private void showLogisticsInfo() {
		// Earlier rows are cleared first, so repeated opens or replies do not stack duplicate
		// entries.
		logisticsDetailLayout.removeAllViews();
		if (courierInfo != null) {
			// Status "200" lists the tracking entries. Any other status hides the list and shows
			// the courier's message in the tip text.
			if (courierInfo.getStatus().equals("200")) {
				logisticsTipText.setVisibility(View.GONE);
				logisticsDetailLayout.setVisibility(View.VISIBLE);
				List<CurierDataItem> items = courierInfo.getData();
				if (items != null && items.size() > 0) {
					for (int i = 0; i < items.size(); i++) {
						View view = LayoutInflater.from(this).inflate(
								R.layout.view_logistics_item, null);
						TextView dotView = (TextView) view
								.findViewById(R.id.tv_grey_dot);
						TextView desView = (TextView) view
								.findViewById(R.id.tv_location_des);
						TextView timeView = (TextView) view
								.findViewById(R.id.tv_time);

						// The first entry gets the red dot and every later one the grey dot; for
						// example, three entries give red, grey, grey.
						if (i == 0) {
							dotView.setBackgroundResource(R.drawable.round_red);
						} else {
							dotView.setBackgroundResource(R.drawable.round_l_grey);
						}

						CurierDataItem dataItem = items.get(i);
						desView.setText(dataItem.getContext());
						timeView.setText(dataItem.getTime());
						logisticsDetailLayout.addView(view);
					}
				}
			} else {
				logisticsTipText.setVisibility(View.VISIBLE);
				logisticsDetailLayout.setVisibility(View.GONE);
				logisticsTipText.setText(courierInfo.getMessage());
			}
		}
	}

	/**
	 * The parameter named api receives the order's delivery number; the reply arrives under key
	 * 4118.
	 */
	private void requestDeliveryInfo(String code, String api) {
		showNonCancelableDialog(null);
		new HttpUtilsHelp(this).getDeliveryInfo(code, api,
				new ResponseCallback(4118));
	}
}
