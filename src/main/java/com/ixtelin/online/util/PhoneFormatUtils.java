package com.ixtelin.online.util;

import android.os.Environment;

import java.util.regex.Pattern;

/**
 * Phone number and e-mail checks, and the storage root the log file goes under.
 */
public class PhoneFormatUtils {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * Keeps only the digits and drops a leading 86 country code, so "+86 138-0013-8000" gives
	 * "13800138000". Null stays null.
	 */
	public static String formatMobile(String number) {
		if (number == null) {
			return null;
		}
		String digits = number.replaceAll("\\D", "");
		// Only a 13-digit string loses its prefix, so an 11-digit number that starts with 86 is
		// kept whole.
		if (digits.length() == 13 && digits.startsWith("86")) {
			digits = digits.substring(2);
		}
		return digits;
	}

	/**
	 * An 11-digit mainland mobile number starting with 13 to 19.
	 */
	public static boolean isMobile(String number) {
		// Only leading and trailing spaces are ignored; inner spaces or dashes fail, so
		// formatMobile the number first.
		return number != null && MOBILE.matcher(number.trim()).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * The external storage root, or null when no storage is mounted.
	 */
	public static String getSdCardPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}
}
