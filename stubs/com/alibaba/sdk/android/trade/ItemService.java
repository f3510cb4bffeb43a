/*
 * Stands in for the trade SDK's item service (its API as BaseActivity calls it); TradeComponent
 * beside it is the plain stand-in.
 */
package com.alibaba.sdk.android.trade;

import android.app.Activity;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;

import java.util.Map;

public interface ItemService {

    void showTaokeItemDetailByItemId(Activity activity, TradeProcessCallback callback, Map<String, String> uiSettings,
            long itemId, int itemType, Map<String, String> exParams, TaokeParams taokeParams);
}
