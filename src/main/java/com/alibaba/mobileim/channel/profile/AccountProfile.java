/*
 * Profile of the logged-in account, filled by AccountProfileParser. It extends ShopInfo with
 * location, phone, shop settings and rank images. Shop name and shop URL are kept in their own
 * fields here, and setShopName and setShopUrl never call the inherited setters.
 */
package com.alibaba.mobileim.channel.profile;

import com.alibaba.mobileim.channel.contact.ShopInfo;

public class AccountProfile extends ShopInfo implements ProfileDetails {

	private String country;
	private String province;
	private String city;
	private String district;
	private String phoneNum;
	private String md5Phone;
	private ProfileShop shopInfo;
	private String shopName2;
	private String shopUrl2;
	private String sellerRankImage2;
	private String buyerRankImage2;
	
	//店铺接入渠道
	private int sellerChannel = 1;

	/**
	 * Protected, so instances come from this package, such as AccountProfileParser, or from
	 * subclasses.
	 */
	protected AccountProfile() {
	}

	/**
	 * @return the identity
	 */
	@Override
	public int getIdentity() {
	    // identity is the field inherited from the superclass, read directly here.
	    return identity;
	}

	/**
	 * @param identity the identity to set
	 */
	@Override
	public void setIdentity(int identity) {
	    this.identity = identity;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setMd5Phone(String md5Phone) {
		this.md5Phone = md5Phone;
	}

	public void setShopInfo(ProfileShop shopInfo) {
		this.shopInfo = shopInfo;
	}

	@Override
	public String getShopName() {
		// Returns only what setShopName stored on this object and ignores any name held by
		// ShopInfo.
		return shopName2;
	}

	@Override
	public void setShopName(String shopName) {
		this.shopName2 = shopName;
	}

	@Override
	public void setShopUrl(String shopUrl) {
		this.shopUrl2 = shopUrl;
	}

	public void setSellerRankImage2(String sellerRankImage2) {
		this.sellerRankImage2 = sellerRankImage2;
	}
	
	public void setBuyerRankImage2(String buyerRankImage2) {
		this.buyerRankImage2 = buyerRankImage2;
	}
	
	public void setSellerChannel(int sellerChannel) {
        this.sellerChannel = sellerChannel;
    }
}
