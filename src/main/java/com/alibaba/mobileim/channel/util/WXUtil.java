package com.alibaba.mobileim.channel.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.message.MessageItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.CRC32;

public class WXUtil {

	private static final String TAG = "WXUtil";
	public static final String ACTION_UNREAD_COUNT = "com.alibaba.mobileim.UNREAD_COUNT";

	/** Lower-case hex MD5 of the UTF-8 text; "" for null. */
	public static String getMD5Value(String text) {
		if (text == null) {
			text = "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Masking keeps negative bytes to two digits (-1 gives "ff"), so the result is
				// always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Cannot happen where MD5 and UTF-8 are available.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** CRC32 of the file's bytes in decimal, or null when it can't be read. */
	public static String getCRC32(File file) {
		CRC32 crc = new CRC32();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				crc.update(buf, 0, n);
			}
			// An unsigned 32-bit value, from 0 to 4294967295.
			return String.valueOf(crc.getValue());
		} catch (IOException e) {
			WxLog.w(TAG, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** A positive id for a message the server gave none. */
	public static long getUUID() {
		// Clearing the sign bit means the id is never negative.
		return UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
	}

	public static String getErrorInfoFromException(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * A geo message's text is "longitude,latitude[,address]"; the two numbers go onto the message.
	 */
	public static void convertGeoMsg(String content, MessageItem message) {
		if (TextUtils.isEmpty(content)) {
			return;
		}
		// The limit of 3 keeps commas in the address: "120.1,30.2,A, B" gives "A, B" as the third
		// part.
		String[] parts = content.split(",", 3);
		if (parts.length >= 2) {
			try {
				message.setLongitude(Double.parseDouble(parts[0].trim()));
				message.setLatitude(Double.parseDouble(parts[1].trim()));
			} catch (NumberFormatException e) {
				WxLog.w(TAG, e);
			}
		}
	}

	/** Preview url of an image: the url plus "_<width>x<height>.jpg". */
	public static String cropImagePreUrl(String url, int width, int height) {
		// "img/a.png" at 100 by 80 gives "img/a.png_100x80.jpg".
		return url + "_" + width + "x" + height + ".jpg";
	}

	/** The file name a downloaded url is kept under: the url's MD5. */
	public static String getMD5FileName(String url) {
		return getMD5Value(url);
	}

	/** Tells the app the IM unread counts (ACTION_UNREAD_COUNT, extras "count" and "tipCount"). */
	public static void broadCastUnReadMsgCount(Context context, int count, int tipCount) {
		if (context != null) {
			// setPackage keeps the broadcast inside this app.
			context.sendBroadcast(new Intent(ACTION_UNREAD_COUNT).setPackage(context.getPackageName())
					.putExtra("count", count).putExtra("tipCount", tipCount));
		}
	}

	public static boolean isEmpty(String text) {
		return TextUtils.isEmpty(text);
	}

	/** True for a url or name ending in gif, or one whose suffix parameter is gif. */
	public static boolean isGif(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String lower = url.toLowerCase(Locale.US);
		// Case-insensitive: "A.GIF" matches, and so does any url containing "suffix=gif".
		return lower.endsWith("gif") || lower.contains("suffix=gif");
	}

	@SuppressWarnings("deprecation")
	public static boolean checkNetAvailable() {
		Context context = IMChannel.getAppContext();
		// With no app context yet, it reports no network.
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service or no active network both count as unavailable.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
