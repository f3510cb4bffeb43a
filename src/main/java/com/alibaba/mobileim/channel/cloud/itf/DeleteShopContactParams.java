package com.alibaba.mobileim.channel.cloud.itf;

/**
 * Removes a shop from the recent list.
 */
public class DeleteShopContactParams extends DeleteContactParams {
}
