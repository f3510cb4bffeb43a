/*
 * Stands in for the trade SDK's payment result; its callers read nothing from it.
 */
package com.alibaba.sdk.android.trade.model;

public class TradeResult {
}
