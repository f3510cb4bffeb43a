/*
 * Trade-process callback passed to the item page that BaseActivity.showItemDetail opens. It keeps
 * the activity so that a successful payment can show a fixed success toast on it.
 */
package com.ixtelin.online.activity;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.ixtelin.online.util.ToastUtils;

class PaymentCallback implements TradeProcessCallback {

    final BaseActivity activity;

    PaymentCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPaySuccess(TradeResult tradeResult) {
        ToastUtils.show(activity, "支付成功");
    }

    @Override
    public void onFailure(int code, String msg) {
        int queryErrorCode = ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code;
    }
}
