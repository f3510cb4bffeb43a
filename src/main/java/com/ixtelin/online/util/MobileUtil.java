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
	/**
	 * Thin wrapper that passes each call through to the system TelephonyManager without caching
	 * any values.
	 */
	private TelephonyManager telephonyManager;
	private Context context;
	
	public MobileUtil(Context context) {
		this.context = context;
		this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getDeviceId2() {
		return this.telephonyManager.getDeviceId();
	}

	/**
	 * Drops the first three characters of the line number, for example "+8613800000000" becomes
	 * "13800000000". A number of three characters or fewer, or a missing one, returns null.
	 */
	public String getLine1Number2() {
		String line1Number = this.telephonyManager.getLine1Number();
		if (line1Number != null && line1Number.length() > 3) {
			line1Number = line1Number.substring(3);
		} else {
			line1Number = null;
		}
		return line1Number;
	}

	public String getSimSerialNumber2() {
		return this.telephonyManager.getSimSerialNumber();
	}

	public String getSubscriberId2() {
		return this.telephonyManager.getSubscriberId();
	}

	public String getNetworkOperatorName2() {
		return this.telephonyManager.getNetworkOperatorName();
	}

	public String getVoiceMailAlphaTag2() {
		return this.telephonyManager.getVoiceMailAlphaTag();
	}

	public String getVoiceMailNumber2() {
		return this.telephonyManager.getVoiceMailNumber();
	}

	public String getSimCountryIso2() {
		return this.telephonyManager.getSimCountryIso();
	}

	public String getDeviceSoftwareVersion2() {
		return this.telephonyManager.getDeviceSoftwareVersion();
	}

	public String getNetworkCountryIso2() {
		return this.telephonyManager.getNetworkCountryIso();
	}

	public String getNetworkOperator2() {
		return this.telephonyManager.getNetworkOperator();
	}

	public int getNetworkType2() {
		return this.telephonyManager.getNetworkType();
	}

	public int getPhoneType2() {
		return this.telephonyManager.getPhoneType();
	}

	public String getSimOperator2() {
		return this.telephonyManager.getSimOperator();
	}

	public String getSimOperatorName2() {
		return this.telephonyManager.getSimOperatorName();
	}

	public int getSimState2() {
		return this.telephonyManager.getSimState();
	}

	public boolean hasIccCard2() {
		return this.telephonyManager.hasIccCard();
	}

	public boolean isNetworkRoaming2() {
		return this.telephonyManager.isNetworkRoaming();
	}

	public List<NeighboringCellInfo> getNeighboringCellInfo2() {
		return this.telephonyManager.getNeighboringCellInfo();
	}

	public int getDataActivity2() {
		return this.telephonyManager.getDataActivity();
	}

	/**
	 * Builds the text by calling every getter, so it queries the telephony service many times and
	 * needs the same permissions those calls need.
	 */
	@Override
	public String toString() {
		return "MobileUtil [getDeviceId()=" + getDeviceId2() + ", getLine1Number()=" + getLine1Number2()
				+ ", getSimSerialNumber()=" + getSimSerialNumber2() + ", getSubscriberId()=" + getSubscriberId2()
				+ ", getNetworkOperatorName()=" + getNetworkOperatorName2() + ", getVoiceMailAlphaTag()="
				+ getVoiceMailAlphaTag2() + ", getVoiceMailNumber()=" + getVoiceMailNumber2() + ", getSimCountryIso()="
				+ getSimCountryIso2() + ", getDeviceSoftwareVersion()=" + getDeviceSoftwareVersion2()
				+ ", getNetworkCountryIso()=" + getNetworkCountryIso2() + ", getNetworkOperator()="
				+ getNetworkOperator2() + ", getNetworkType()=" + getNetworkType2() + ", getPhoneType()="
				+ getPhoneType2() + ", getSimOperator()=" + getSimOperator2() + ", getSimOperatorName()="
				+ getSimOperatorName2() + ", getSimState()=" + getSimState2() + ", hasIccCard()=" + hasIccCard2()
				+ ", isNetworkRoaming()=" + isNetworkRoaming2() + ", getNeighboringCellInfo()="
				+ getNeighboringCellInfo2() + ", getDataActivity()=" + getDataActivity2() + "]";
	}
}
