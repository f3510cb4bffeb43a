/*
 * Wraps a TelephonyManager obtained from the given context and passes most calls straight through
 * to it, so each getter returns the manager's value at the time of the call. getLine1Number alone
 * reshapes its result, and toString calls every getter to build one summary string.
 */
package com.ixtelin.online.util;

import android.content.Context;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * 
 * 封装了TelephonyManager，提供关键属性的get方法。
 * 
 * 
 */
public class MobileUtil {
	private TelephonyManager telephonyManager;
	private Context context;
	
	public MobileUtil(Context context) {
		this.context = context;
		// The service lookup happens once here, and every getter reuses this manager.
		this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getDeviceId() {
		return this.telephonyManager.getDeviceId();
	}

	public String getLine1Number() {
		String line1Number = this.telephonyManager.getLine1Number();
		// Drops the first three characters, so "abcdef" becomes "def"; a null number, or one of
		// three characters or fewer, yields null.
		if (line1Number != null && line1Number.length() > 3) {
			line1Number = line1Number.substring(3);
		} else {
			line1Number = null;
		}
		return line1Number;
	}

	public String getSimSerialNumber() {
		return this.telephonyManager.getSimSerialNumber();
	}

	public String getSubscriberId() {
		return this.telephonyManager.getSubscriberId();
	}

	public String getNetworkOperatorName() {
		return this.telephonyManager.getNetworkOperatorName();
	}

	public String getVoiceMailAlphaTag() {
		return this.telephonyManager.getVoiceMailAlphaTag();
	}

	public String getVoiceMailNumber() {
		return this.telephonyManager.getVoiceMailNumber();
	}

	public String getSimCountryIso() {
		return this.telephonyManager.getSimCountryIso();
	}

	public String getDeviceSoftwareVersion() {
		return this.telephonyManager.getDeviceSoftwareVersion();
	}

	public String getNetworkCountryIso() {
		return this.telephonyManager.getNetworkCountryIso();
	}

	public String getNetworkOperator() {
		return this.telephonyManager.getNetworkOperator();
	}

	public int getNetworkType() {
		return this.telephonyManager.getNetworkType();
	}

	public int getPhoneType() {
		return this.telephonyManager.getPhoneType();
	}

	public String getSimOperator() {
		return this.telephonyManager.getSimOperator();
	}

	public String getSimOperatorName() {
		return this.telephonyManager.getSimOperatorName();
	}

	public int getSimState() {
		return this.telephonyManager.getSimState();
	}

	public boolean hasIccCard() {
		return this.telephonyManager.hasIccCard();
	}

	public boolean isNetworkRoaming() {
		return this.telephonyManager.isNetworkRoaming();
	}

	public List<NeighboringCellInfo> getNeighboringCellInfo() {
		return this.telephonyManager.getNeighboringCellInfo();
	}

	public int getDataActivity() {
		return this.telephonyManager.getDataActivity();
	}

	@Override
	public String toString() {
		// Every getter is called afresh, so building this string queries the manager for each
		// listed property, and the phone number appears in its trimmed form.
		return "MobileUtil [getDeviceId()=" + getDeviceId() + ", getLine1Number()=" + getLine1Number()
				+ ", getSimSerialNumber()=" + getSimSerialNumber() + ", getSubscriberId()=" + getSubscriberId()
				+ ", getNetworkOperatorName()=" + getNetworkOperatorName() + ", getVoiceMailAlphaTag()="
				+ getVoiceMailAlphaTag() + ", getVoiceMailNumber()=" + getVoiceMailNumber() + ", getSimCountryIso()="
				+ getSimCountryIso() + ", getDeviceSoftwareVersion()=" + getDeviceSoftwareVersion()
				+ ", getNetworkCountryIso()=" + getNetworkCountryIso() + ", getNetworkOperator()="
				+ getNetworkOperator() + ", getNetworkType()=" + getNetworkType() + ", getPhoneType()="
				+ getPhoneType() + ", getSimOperator()=" + getSimOperator() + ", getSimOperatorName()="
				+ getSimOperatorName() + ", getSimState()=" + getSimState() + ", hasIccCard()=" + hasIccCard()
				+ ", isNetworkRoaming()=" + isNetworkRoaming() + ", getNeighboringCellInfo()="
				+ getNeighboringCellInfo() + ", getDataActivity()=" + getDataActivity() + "]";
	}
}
