/*
 * Confirms a list of orders passed in the launching Intent and takes it through payment. It loads
 * the buyer's default consignee and lists the orders with their summed price. The user can apply
 * one coupon code and pick a delivery address, then the order is submitted to get payment
 * parameters. Server replies come back through onHttpSuccess keyed by request code: 4120 for the
 * consignee, 4128 for the submitted order and 4131 for a coupon. Each branch updates the shared
 * consignee, coupon, totalAmount and orderNo fields. A successful payment notifies the
 * MessageCenter callback and opens the orders screen, while cancelling sends orderNo and any
 * coupon id back to the server.
 */
package com.ixtelin.online;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtelin.online.adapter.SettlementAdapter;
import com.ixtelin.online.data.Consignee;
import com.ixtelin.online.data.CouponCode;
import com.ixtelin.online.data.Order;
import com.ixtelin.online.data.WxParam;
import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.util.DialogHelper;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.online.util.MessageCenter;
import com.ixtelin.online.util.MobileUtil;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.online.widget.MyListView;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.MsgBean;

import java.util.ArrayList;
import java.util.Iterator;

public class SettlementActivity extends BaseActivity implements View.OnClickListener {
    private TextView nameView;
    private TextView numberView;
    private TextView addressView;
    private TextView totalPriceView;
    private TextView conversionCodeView;
    private EditText noteEdit;

    private MyListView worksListView;
    private SettlementAdapter worksAdapter;

    private Consignee consignee;
    public CouponCode coupon;
    ArrayList<Order> orders;
    /**
     * Amount to be paid. It starts as the sum of the order totals, is reduced when a coupon
     * matches, and is sent both as the Ali pay amount and to updateOrder.
     */
    private double totalAmount;
    /**
     * The value 1 selects the Ali pay branch of the 4128 reply; any other value takes the WxParam
     * branch.
     */
    int payMethod = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement);
        setTitleWithLeftIcon(getString(R.string.sure_order), R.drawable.icon_nav_back);
        initData();
    }

    private void initData() {
        // If the extra is missing or empty, neither the consignee request nor the view setup runs,
        // so the screen stays blank.
        orders = (ArrayList<Order>) getIntent().getSerializableExtra("content");
        if (orders != null && orders.size() > 0) {
            requestDefaultConsignee();
            initViews();
        }
    }

    private void initViews() {
        findViewById(R.id.layout_address).setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.tv_name);
        numberView = (TextView) findViewById(R.id.tv_number);
        addressView = (TextView) findViewById(R.id.tv_address);
        totalPriceView = (TextView) findViewById(R.id.tv_total_price);
        conversionCodeView = (TextView) findViewById(R.id.text_conversion_code);
        noteEdit = (EditText) findViewById(R.id.edit_note);

        conversionCodeView.setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);

        worksListView = (MyListView) findViewById(R.id.gv_custommer_works);
        worksAdapter = new SettlementAdapter(this, orders);
        worksListView.setAdapter(worksAdapter);

        updateTotalPrice();
    }

    private void requestDefaultConsignee() {
        showNonCancelableDialog(null);
        HttpUtilsHelp httpUtilsHelp = new HttpUtilsHelp(this);
        // The reply is handled in onHttpSuccess under code 4120, which also closes the dialog
        // opened above.
        httpUtilsHelp.getDefConsignee(userId, new ResponseCallback(4120));
    }

    @Override
    protected void onHttpError(int requestCode) {
        super.onHttpError(requestCode);
        // Closes the non-cancelable dialog on failure too; otherwise it would stay on screen.
        dismissDialog();
    }

    @Override
    protected void onHttpSuccess(int requestCode, Object obj, String info) {
        super.onHttpSuccess(requestCode, obj, info);
        dismissDialog();
        if (requestCode == 4120) {
            MsgBean msgBean = JSONUtils.fromJson(info, new ConsigneeMsgType(SettlementActivity.this));
            if (msgBean != null) {
                consignee = (Consignee) msgBean.getResult();
            }
            // Runs even when parsing fails, so a null consignee shows the add-address prompt.
            showConsignee();
        } else if (requestCode == 4128) {
            // 获取付款订单ID，发送付款请求
            if (payMethod == 1) {
                MsgBean msgBean = JSONUtils.fromJson(info, new StringMsgType(SettlementActivity.this));
                if (msgBean != null) {
                    orderNo = (String) msgBean.getResult();
                    // Locale.US keeps a dot as the decimal separator and two decimals are forced,
                    // so a total of 25.5 is sent as "25.50".
                    startAliPay(orderNo, String.format(java.util.Locale.US, "%.2f", totalAmount));
                }

            } else {
                MsgBean msgBean = JSONUtils.fromJson(info, new WxParamMsgType(SettlementActivity.this));
                if (msgBean != null) {
                    WxParam wxParam = (WxParam) msgBean.getResult();
                    if (wxParam != null) {
                        // orderNo is kept so cancelPendingOrder can refer to the same order.
                        orderNo = wxParam.getOrderNo();
                        startWxPay(wxParam);
                    }
                }
            }
        } else if (requestCode == 4131) {
            dismissDialog();
            MsgBean result = JSONUtils.fromJson(info, new CouponCodeMsgType(this));
            if (result != null) {
                coupon = (CouponCode) result.getResult();
                if (coupon != null) {
                    boolean isGood = false;
                    // Only the first order whose goods id equals the coupon's gets the deduction;
                    // the loop breaks right after.
                    for (Order order : orders) {
                        if (order.getGoods_id() == coupon.getGoods_id()) {
                            double price0 = order.getDiscount_price();
                            double price1 = coupon.getPrice();
                            // The deduction is capped so the order still costs 0.01. With a
                            // discount price of 5.00 and a coupon of 8.00, 4.99 is deducted. With
                            // a discount price of 20.00 and a coupon of 8.00, the full 8.00 is
                            // deducted.
                            double resultPrice = price0 < price1 ? (price0 - 0.01) : price1;
                            // Records which order took the coupon; submitOrder sends this as
                            // obj_id.
                            coupon.setObj_id(order.getId());
                            totalAmount -= resultPrice;
                            order.setTotal_price(order.getTotal_price() - resultPrice);
                            isGood = true;
                            break;
                        }
                    }
                    if (isGood) {
                        conversionCodeView.setText("减免优惠金额：¥" + coupon.getPrice());
                        String fee = "（包邮）";
                        totalPriceView.setText("实付：¥" + totalAmount + fee);
                    } else {
                        // No order has the coupon's goods id, so totalAmount and the order totals
                        // stay unchanged.
                        ToastUtils.show(this, getString(R.string.toast_coupon_code_userless));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_address:
                Intent intent = new Intent();
                // With a consignee, the address list opens with its id so the current choice can
                // be changed; without one, the add-address form opens instead. Both are tagged
                // come_from 2.
                if (consignee != null) {
                    intent.setClass(this, AddressActivity.class);
                    intent.putExtra("come_from", 2);
                    intent.putExtra("consignee_id", consignee.getId());
                } else {
                    intent.setClass(this, AddAddress.class);
                    intent.putExtra("come_from", 2);
                }
                startActivity(intent);
                break;

            case R.id.text_conversion_code:
                // The dialog opens only while coupon is null, so at most one coupon is applied on
                // this screen.
                if (coupon == null) {
                    DialogHelper.showCodeDialog(this, new CouponCodeCallback(this));
                }
                break;

            case R.id.tv_sure:
                // Payment is offered only when a consignee with a positive id is set, because
                // submitOrder reads consignee.getId().
                if (consignee != null && consignee.getId() > 0) {
                    if (YoumeApplication.getInstance().isLoginRequired()) {
                        // The dialog lists a single payment option.
                        DialogHelper.showBottomDialog(this, new String[]{getString(R.string.pay_alibaba)},
                                null, new PayMethodCallback(this));
                    } else {
                        System.out.println("net connect ????????????");
                        ToastUtils.show(this, getString(R.string.toast_http_busy));
                    }
                } else {
                    ToastUtils.show(this, getString(R.string.toast_add_address));
                }
                break;
        }
    }

    private void updateTotalPrice() {
        double totalPrice = 0;
        // Sums the per-order totals. For example, totals of 10.0 and 15.5 give 25.5, shown as the
        // raw double "25.5" without fixed decimals.
        for (int i = 0; i < orders.size(); i++) {
            totalPrice += orders.get(i).getTotal_price();
        }
        LogUtil.error("handleTotalPriceChangeEvent totalPrice = " + totalPrice);
        totalAmount = totalPrice;
        String fee = "（包邮）";
        totalPriceView.setText("实付：￥" + totalPrice + fee);
    }

    @Override
    public boolean shouldHandle(Message msg) {
        switch (msg.what) {
            // a consignee chosen on another screen
            case 286331158:
                consignee = (Consignee) msg.obj;
                showConsignee();
                break;
        }
        // The message is still passed to the base class after the consignee is updated.
        return super.shouldHandle(msg);
    }

    private void showConsignee() {
        if (consignee != null) {
            nameView.setText(consignee.getName());
            numberView.setText(consignee.getPhone());
            addressView.setText(String.valueOf(consignee.getArea()) + consignee.getAddress());
        } else {
            nameView.setText(getString(R.string.add_address));
            numberView.setText(null);
            addressView.setText(null);
        }
    }

    private void notifyPaymentChanged() {
        Message msgDevice = Message.obtain();
        msgDevice.what = 554766629;
        Handler.Callback deviceCallback = MessageCenter.getInstance().getCallback();
        if (deviceCallback != null) {
            // Delivered synchronously on the current thread; nothing is sent when no callback is
            // registered.
            deviceCallback.handleMessage(msgDevice);
        }
    }

    @Override
    public void onPaySuccess(int payType) {
        super.onPaySuccess(payType);
        notifyPaymentChanged();
        ToastUtils.show(this, getString(R.string.toast_pay_success));
        startActivity(new Intent(this, MyOrders.class));
        // Finishing removes this screen, so Back from the orders list does not return to an
        // already-paid settlement.
        finish();
    }

    @Override
    public void cancelPendingOrder() {
        super.cancelPendingOrder();
        showLoadingDialog(null, -1);
        HttpUtilsHelp httpUtilsHelp = new HttpUtilsHelp(this);
        // onHttpSuccess has no branch for 4133, so the reply only dismisses the loading dialog.
        httpUtilsHelp.cancelOrder(orderNo, userId, coupon == null ? 0 : coupon.getId(), new ResponseCallback(4133));
    }

    final void submitOrder() {
        showNonCancelableDialog(null);
        StringBuffer collectionIds = new StringBuffer();
        StringBuffer orderPrices = new StringBuffer();
        // Joins the order ids with commas and no trailing comma, so ids 3 and 7 give "3,7".
        for (int i = 0; i < orders.size(); i++) {
            collectionIds.append(orders.get(i).getId());
            orderPrices.append(orders.get(i).getTotal_price());
            if (i < orders.size() - 1) {
                collectionIds.append(",");
                orderPrices.append(",");
            }
        }

        // Zeros are sent when no coupon was applied.
        int cid = 0;
        int giftId = 0;
        int obj_id = 0;
        if (coupon != null) {
            cid = coupon.getId();
            giftId = coupon.getGoods_id();
            obj_id = coupon.getObj_id();
        }
        HttpUtilsHelp httpUtilsHelp = new HttpUtilsHelp(this);
        MobileUtil mobileUtil = new MobileUtil(this);
        // The reply comes back under 4128, where payMethod decides between the Ali pay and WxParam
        // paths. consignee.getId() assumes a consignee is set, which the tv_sure check requires
        // before payment is offered.
        httpUtilsHelp.updateOrder(collectionIds.toString(), userId, payMethod,
                consignee.getId(), totalAmount, obj_id, cid, giftId, noteEdit.getText().toString(), mobileUtil.getDeviceId(), new ResponseCallback(4128));
    }

}
