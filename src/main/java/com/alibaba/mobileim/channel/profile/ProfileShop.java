/*
 * Marker type for the shop data of an account profile; it declares no methods.
 */
package com.alibaba.mobileim.channel.profile;

public interface ProfileShop {

}
