package com.alibaba.mobileim.channel.contact;

import java.util.List;

/**
 * Plain holder filled by the parsers. Fields a response omits keep their initial values.
 */
public class ShopInfo implements ShopDetails{

	/**
	 * -1 means identity was not supplied. getIdentity returns it unchanged.
	 */
	protected int identity = -1;
	private String shopName;
	private String bgImage;
	private String aliClerkFlag;
	
	/**
	 * -2 is the initial value, kept until setRankLevel is called.
	 */
	private int rankLevel = -2;
	
	private String ownerNick;
	private String ownerAvatar;
	private String ownerName;
	private String shopDescription;
	private String shopSlogan;
	private List ratingList;
	/**
	 * Boxed so that null can mean "not supplied".
	 */
	private Long shopCreateTime;
	private Integer buyerRelation;
	private Integer buyerDiscount;
	private String buyerPoint;
	/**
	 * Stays false when the key is absent.
	 */
	private boolean buyerFreePostage;
	private long buyerRank;
	private String sellerGoodPercent;
	private long sellerRank;
	private String buyerRankImage;
	private String sellerRankImage;
	private int merchFlag;
	private String merchGap;
	private String merchScore;
	private int serviceFlag;
	private String serviceGap;
	private String serviceScore;
	private int consignFlag;
	private String consignGap;
	private String consignScore;
	private int vipLevel;
	private String shopUrl;
	private String pubNick;
	private String pubDesc;
	private long pubId;
	private int pubFollowFlag;
	
	protected ShopInfo(){
	}

	/**
	 * @param shopCreateTime the shopCreateTime to set
	 */
	public void setShopCreateTime(Long shopCreateTime) {
		this.shopCreateTime = shopCreateTime;
	}

	/**
	 * @param buyerRelation the buyerRelation to set
	 */
	public void setBuyerRelation(Integer buyerRelation) {
		this.buyerRelation = buyerRelation;
	}

	/**
	 * @param buyerDiscount the buyerDiscount to set
	 */
	public void setBuyerDiscount(Integer buyerDiscount) {
		this.buyerDiscount = buyerDiscount;
	}

	/**
	 * @param buyerFreePostage the buyerFreePostage to set
	 */
	public void setBuyerFreePostage(Boolean buyerFreePostage) {
		// Unboxes, so a null argument throws NullPointerException.
		this.buyerFreePostage = buyerFreePostage;
	}

	/**
	 * @param buyerPoint the buyerPoint to set
	 */
	public void setBuyerPoint(String buyerPoint) {
		this.buyerPoint = buyerPoint;
	}

	public void setOwnerAvatar(String ownerAvatar) {
		this.ownerAvatar = ownerAvatar;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public void setShopSlogan(String shopSlogan) {
		this.shopSlogan = shopSlogan;
	}

	/**
	 * @param rankLevel the rankLevel to set
	 */
	public void setRankLevel(int rankLevel) {
		this.rankLevel = rankLevel;
	}

	/* (non-Javadoc)
	 * @see com.alibaba.mobileim.channel.contact.ShopDetails#getOwnerAvatar()
	 */
	@Override
	public String getOwnerAvatar() {
		return ownerAvatar;
	}

	/* (non-Javadoc)
	 * @see com.alibaba.mobileim.channel.contact.ShopDetails#getOwnerName()
	 */
	@Override
	public String getOwnerName() {
		return ownerName;
	}
	/**
	 * @param ownerNick the ownerNick to set
	 */
	public void setOwnerNick(String ownerNick) {
		this.ownerNick = ownerNick;
	}
	/**
	 * @param ratingList the ratingList to set
	 */
	public void setRatingList(List ratingList) {
		this.ratingList = ratingList;
	}

	/* (non-Javadoc)
	 * @see com.alibaba.mobileim.channel.contact.ShopDetails#getIdentity()
	 */
	@Override
	public int getIdentity() {
		return identity;
	}
	public void setIdentity(int identity) {
		this.identity = identity;
	}
	public void setShopDescription(String shopDescription) {
		this.shopDescription = shopDescription;
	}
	public void setBgImage(String bgImage) {
		this.bgImage = bgImage;
	}

	/* (non-Javadoc)
	 * @see com.alibaba.mobileim.channel.contact.ShopDetails#getShopName()
	 */
	@Override
	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	/**
	 * @param pubNick the pubNick to set
	 */
	public void setPubNick(String pubNick) {
		this.pubNick = pubNick;
	}

	/**
	 * @param pubDesc the pubDesc to set
	 */
	public void setPubDesc(String pubDesc) {
		this.pubDesc = pubDesc;
	}

	/**
	 * @param shopUrl the shopUrl to set
	 */
	public void setShopUrl(String shopUrl) {
		this.shopUrl = shopUrl;
	}

	/**
	 * @param buyerRank the buyerRank to set
	 */
	public void setBuyerRank(long buyerRank) {
		this.buyerRank = buyerRank;
	}

	/**
	 * @param buyerRankImage the buyerRankImage to set
	 */
	public void setBuyerRankImage(String buyerRankImage) {
		this.buyerRankImage = buyerRankImage;
	}

	/**
	 * @param sellerRank the sellerRank to set
	 */
	public void setSellerRank(long sellerRank) {
		this.sellerRank = sellerRank;
	}

	/**
	 * @param sellerRankImage the sellerRankImage to set
	 */
	public void setSellerRankImage(String sellerRankImage) {
		this.sellerRankImage = sellerRankImage;
	}

	/**
	 * @param sellerGoodPercent the sellerGoodPercent to set
	 */
	public void setSellerGoodPercent(String sellerGoodPercent) {
		this.sellerGoodPercent = sellerGoodPercent;
	}

	/**
	 * @param merchScore the merchScore to set
	 */
	public void setMerchScore(String merchScore) {
		this.merchScore = merchScore;
	}

	/**
	 * @param merchFlag the merchFlag to set
	 */
	public void setMerchFlag(int merchFlag) {
		this.merchFlag = merchFlag;
	}

	/**
	 * @param merchGap the merchGap to set
	 */
	public void setMerchGap(String merchGap) {
		this.merchGap = merchGap;
	}

	/**
	 * @param serviceScore the serviceScore to set
	 */
	public void setServiceScore(String serviceScore) {
		this.serviceScore = serviceScore;
	}

	/**
	 * @param serviceFlag the serviceFlag to set
	 */
	public void setServiceFlag(int serviceFlag) {
		this.serviceFlag = serviceFlag;
	}

	/**
	 * @param serviceGap the serviceGap to set
	 */
	public void setServiceGap(String serviceGap) {
		this.serviceGap = serviceGap;
	}

	/**
	 * @param consignScore the consignScore to set
	 */
	public void setConsignScore(String consignScore) {
		this.consignScore = consignScore;
	}

	/**
	 * @param consignFlag the consignFlag to set
	 */
	public void setConsignFlag(int consignFlag) {
		this.consignFlag = consignFlag;
	}

	/**
	 * @param consignGap the consignGap to set
	 */
	public void setConsignGap(String consignGap) {
		this.consignGap = consignGap;
	}

	/**
	 * @param vipLevel the vipLevel to set
	 */
	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	/**
	 * @param pubFollowFlag the pubFollowFlag to set
	 */
	public void setPubFollowFlag(int pubFollowFlag) {
		this.pubFollowFlag = pubFollowFlag;
	}

	/**
	 * @param pubId the pubId to set
	 */
	public void setPubId(long pubId) {
		this.pubId = pubId;
	}

	/**
	 * @param aliClerkFlag the aliClerkFlag to set
	 */
	public void setAliClerkFlag(String aliClerkFlag) {
		this.aliClerkFlag = aliClerkFlag;
	}	
}
