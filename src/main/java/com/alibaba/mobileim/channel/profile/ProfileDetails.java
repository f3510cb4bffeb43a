package com.alibaba.mobileim.channel.profile;

import com.alibaba.mobileim.channel.contact.ShopDetails;

/**
 * 账号资料信息
 */
public interface ProfileDetails extends ShopDetails {
}
