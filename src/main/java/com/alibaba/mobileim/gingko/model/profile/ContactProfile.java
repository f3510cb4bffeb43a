/*
 * Keeps a contact's display data, built from a database row or from shop details, and answers the
 * IWxContact queries from it. readFromCursor fills every persisted field except userId, which
 * comes only from the constructor, while toContentValues writes them all including userId. The
 * avatar path and profile name use the columns headPath and pcwwProfileName. updateFromShopDetails
 * overwrites only the values the shop details supply, and stamps the update time. The display name
 * is worked out on each getShowName call rather than stored.
 */
package com.alibaba.mobileim.gingko.model.profile;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.contact.ShopDetails;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;

/**
 * 该对象用来保存用户的头像，昵称，等其它信息，以及对用户信息的一些查询接口
 */
public class ContactProfile implements IWxContact,Cloneable {
	private String userId;
	private String nickName;    //淘宝账号昵称的缓存
	private String avatarPath;
	/**
	 * 1 when an avatar path is known, 2 when updateFromShopDetails found none, and 0 until set;
	 * isProfileExists tests for 1 only.
	 */
	private int hadHead;
	private String shopName;
	private int userIdentity;
	private String profileName; //为空时使用短userId
	private long lastUpdateProfile;
	
	
	/**
	 * 实时的在线状态，不保存数据库
	 */
	private transient int onlineStatus;
	
	public ContactProfile(String userId){
		this.userId=userId;
	}
	
	/***
	 * 用ShopDetails对象更新当前联系人信息
	 * @param shopDetails
	 */
	public void updateFromShopDetails(ShopDetails shopDetails) {
		// Stamped with the current time on every call, even when the shop details supply nothing
		// usable.
		this.lastUpdateProfile = System.currentTimeMillis();
        if (shopDetails.getOwnerAvatar() != null) {
        	avatarPath = shopDetails.getOwnerAvatar();
        }
        // This runs even when the owner avatar was null, so hadHead is recomputed from whatever
        // avatarPath already holds.
        if (TextUtils.isEmpty(avatarPath)) {
        	hadHead = 2;
        } else {
        	hadHead = 1;
        }

		// Starts from the current profile name, so a null owner name keeps it; setProfileName then
		// turns an empty result into the short user ID.
		String pcwwname = this.profileName;
		
        if (shopDetails.getOwnerName() != null) {
            pcwwname = shopDetails.getOwnerName();
        }
        this.setProfileName(pcwwname);
        if (shopDetails.getShopName() != null) {
            this.shopName = shopDetails.getShopName();
        }
        // Only a positive identity overwrites, so 0 or below keeps the stored value that isSeller
        // reads.
        if (shopDetails.getIdentity() > 0) {
            this.userIdentity = shopDetails.getIdentity();
        }
	}
	
	/**
	 * 封装成ContentValues对象
	 * @return
	 */
	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("userId", userId);
		contentValues.put("nickName", nickName);
		contentValues.put("headPath", avatarPath);
		contentValues.put("hadHead", hadHead);
		contentValues.put("pcwwProfileName", profileName);
		contentValues.put("lastUpdateProfile", lastUpdateProfile);
		contentValues.put("userIdentity", userIdentity);
		contentValues.put("shopName", shopName);
		
		return contentValues;
	}
	
	/**
	 * 从Cursor中读取属性
	 * @param cursor
	 */
	public void readFromCursor(Cursor cursor) {
		// A null cursor leaves every field unchanged. userId is not read, so the object keeps the
		// ID it was built with.
		if(cursor!=null) {
			
			this.nickName = cursor.getString(cursor.getColumnIndex("nickName"));
			this.avatarPath = cursor.getString(cursor.getColumnIndex("headPath"));
			this.hadHead = cursor.getInt(cursor.getColumnIndex("hadHead"));
			this.profileName = cursor.getString(cursor.getColumnIndex("pcwwProfileName"));
			this.lastUpdateProfile=cursor.getLong(cursor.getColumnIndex("lastUpdateProfile"));
			this.shopName=cursor.getString(cursor.getColumnIndex("shopName"));
			this.userIdentity=cursor.getInt(cursor.getColumnIndex("userIdentity"));
		}
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	public void setHadHead(int hadHead) {
		this.hadHead = hadHead;
	}
	
	public void setProfileName(String profileName) {
		// Empty or null input is never stored; the short form of userId from AccountUtils is
		// stored instead.
		if (!TextUtils.isEmpty(profileName)) {
			this.profileName = profileName;
		}else {
			profileName = AccountUtils.getShortUserID(userId);
			this.profileName = profileName;
		}
	}

	@Override
	public String getUserProfileName() {
		return profileName;
	}
	
	/**
	 * 构建当前用户联系人的显示名称
	 * @return
	 */
	private String buildShowName() {
		// Without a shop name the result is nickName, or the short user ID if nickName is empty.
		// With a shop name, nickName wins if it is non-empty and differs from the short user ID.
		// Otherwise the result is the shop name, plus ":" and the part of userId after its first
		// colon when userId has one. For shopName "S", no nickName and userId "x:y", the result is
		// "S:y".
		String showName = "";
		if(TextUtils.isEmpty(shopName)) {
			 //默认显示成帐号
			showName = nickName;
			if(TextUtils.isEmpty(showName)) {
				//帐号显示短尼克
				showName = AccountUtils.getShortUserID(userId);
			}
		}else {
			if(TextUtils.isEmpty(nickName) || nickName.equals(AccountUtils.getShortUserID(userId))) {
				if(hasColon()) {
					showName = shopName+":"+stripColonPrefix(userId);
				}else {
					showName = shopName;
				}
			}else {
				showName = nickName;
			}
		}
		
		return showName;
	}
	
	/**
	 * 判断LoginId中是否含有冒号:
	 * @return
	 */
	private boolean hasColon() {
		return !TextUtils.isEmpty(userId) && userId.indexOf(":")!=-1;
	}
	
	/**
	 * 删除冒号之前的字符，没有冒号原样返回
	 * @param ownerName
	 * @return
	 */
	private String stripColonPrefix(String ownerName) {
		// Null or empty input is returned as given, and only the first colon counts, so "a:b:c"
		// becomes "b:c".
		if(!TextUtils.isEmpty(ownerName)) {
			int idx = ownerName.indexOf(":");
			if(idx!=-1) {
				ownerName = ownerName.substring(idx+1);
			}
		}
		return ownerName;
	}

	@Override
	public long getLastUpdateProfile() {
		return lastUpdateProfile;
	}

	@Override
	public void setLastUpdateProfile(long lastUpdateProfile) {
		this.lastUpdateProfile = lastUpdateProfile;
	}

	@Override
	public String getUserName() {
		return nickName;
	}

	@Override
	public String getShopName() {
		return shopName;
	}
	
	@Override
	public Object clone() {
		ContactProfile item=null;
		try {
			// Object.clone makes a shallow copy, and since all fields are strings or primitives
			// the copy shares no mutable state. The catch cannot trigger because this class
			// implements Cloneable.
			item = (ContactProfile) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		return item;
	}
	@Override
	public String getAvatarPath() {
		return avatarPath;
	}
	

	@Override
	public int getOnlineStatus() {
		return this.onlineStatus;
	}	

	@Override
	public boolean isProfileExists() {
		return hadHead == 1;
	}
	
	@Override
	public boolean isNeedRequestServer() {
		return false;
	}

	@Override
	public String getShowName() {
		return buildShowName();
	}

	@Override
	public boolean isBlocked() {
		return false;
	}

	@Override
	public String getLid() {
		return userId;
	}

	@Override
	public String getAppKey() {
		return null;
	}

	@Override
	public boolean isSeller() {
		// Identity codes 2, 21, 22 and 23 count as a seller; the default 0, before any update or
		// row read, does not.
		return userIdentity ==22 || userIdentity ==2 || userIdentity ==21 || userIdentity ==23;
	}

	@Override
	public String getUserId() {
		// Drops the first eight characters of the stored ID, so a 10-character ID keeps its last
		// 2. An ID shorter than eight throws StringIndexOutOfBoundsException. getLid returns the
		// full ID.
		return userId != null ? userId.substring(8) : null;
	}
	
}
