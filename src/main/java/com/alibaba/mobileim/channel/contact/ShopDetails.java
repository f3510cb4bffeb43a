/*
 * Read-only shop view of identity, shop name, owner avatar and owner name; ShopInfo implements it.
 */
package com.alibaba.mobileim.channel.contact;

public interface ShopDetails {
	public int getIdentity();
	public String getShopName();
	public String getOwnerAvatar();
	public String getOwnerName();
}
