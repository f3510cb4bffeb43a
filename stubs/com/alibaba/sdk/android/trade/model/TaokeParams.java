/*
 * Stands in for the trade SDK's affiliate (taoke) parameters.
 */
package com.alibaba.sdk.android.trade.model;

public class TaokeParams {

    public String pid;
}
