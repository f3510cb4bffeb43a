/*
 * Plain stand-in for the trade SDK's plug-in (item page and payment), which can't be had here: it
 * shows no page and answers unpaid at once. Only a test's own call of setPaid makes it answer paid.
 */
package com.alibaba.sdk.android.trade;

import android.app.Activity;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.app.AppContext;
import com.alibaba.sdk.android.plugin.PluginContext;
import com.alibaba.sdk.android.plugin.PluginLifecycleAdapter;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;

import java.util.Map;

public class TradeComponent implements PluginLifecycleAdapter, ItemService {

    private volatile boolean paid;

    @Override
    public void start(AppContext appContext, PluginContext pluginContext) {
        appContext.registerService(new Class[] { ItemService.class }, this, null);
    }

    @Override
    public void showTaokeItemDetailByItemId(Activity activity, TradeProcessCallback callback, Map<String, String> uiSettings,
            long itemId, int itemType, Map<String, String> exParams, TaokeParams taokeParams) {
        if (paid) {
            callback.onPaySuccess(new TradeResult());
        } else {
            callback.onFailure(ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code, "unpaid");
        }
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }
}
