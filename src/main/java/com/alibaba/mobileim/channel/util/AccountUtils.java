package com.alibaba.mobileim.channel.util;

import android.text.TextUtils;

/**
 * Account ids carry an eight-letter site prefix: "cnhhupan" (IM), "cntaobao" (shop site),
 * "cnpublic" (public accounts). The IM and shop ids of one user differ only in the prefix. A child
 * account is written "main:child".
 */
public class AccountUtils {

	private static final String HUPAN = "cnhhupan";
	private static final String TAOBAO = "cntaobao";
	private static final String PUBLIC = "cnpublic";
	/**
	 * All three prefixes are eight characters long.
	 */
	private static final int PREFIX_LENGTH = 8;

	public static boolean isCnhHupanUserId(String id) {
		return id != null && id.startsWith(HUPAN);
	}

	public static boolean isCnTaobaoUserId(String id) {
		return id != null && id.startsWith(TAOBAO);
	}

	public static boolean isCnPublicUserId(String id) {
		return id != null && id.startsWith(PUBLIC);
	}

	/** True for an id with a site prefix P2P chat is open to (IM or shop site). */
	public static boolean isSupportP2PImAccount(String id) {
		return isCnhHupanUserId(id) || isCnTaobaoUserId(id);
	}

	public static String hupanIdToTbId(String id) {
		// "cnhhupanabc" becomes "cntaobaoabc". Other ids, and null, come back unchanged.
		return isCnhHupanUserId(id) ? TAOBAO + id.substring(PREFIX_LENGTH) : id;
	}

	public static String tbIdToHupanId(String id) {
		return isCnTaobaoUserId(id) ? HUPAN + id.substring(PREFIX_LENGTH) : id;
	}

	/** The id without its site prefix. */
	public static String getShortUserID(String id) {
		if (isCnhHupanUserId(id) || isCnTaobaoUserId(id) || isCnPublicUserId(id)) {
			// "cnpublicxyz" gives "xyz". An id with no known prefix, or null, is returned as is.
			return id.substring(PREFIX_LENGTH);
		}
		return id;
	}

	/** True when both name the same user, whichever site prefix each carries. */
	public static boolean equalAccount(String id1, String id2) {
		// Null or empty ids never match, not even two empty ones.
		if (TextUtils.isEmpty(id1) || TextUtils.isEmpty(id2)) {
			return false;
		}
		// Case is ignored after the prefix: "cnhhupanAbc" matches "cntaobaoabc". Prefixes
		// themselves are matched case-sensitively.
		return getShortUserID(id1).equalsIgnoreCase(getShortUserID(id2));
	}

	/** The main account of "main:child", or the id itself. */
	public static String getMainAccouintId(String id) {
		if (id == null) {
			return null;
		}
		// Splits at the first colon: "a:b:c" has main "a".
		int index = id.indexOf(':');
		return index < 0 ? id : id.substring(0, index);
	}

	/** The child part of "main:child", or the id itself. */
	public static String getChildAccountId(String id) {
		if (id == null) {
			return null;
		}
		int index = id.indexOf(':');
		// "a:b:c" has child "b:c". An id without a colon is its own child.
		return index < 0 ? id : id.substring(index + 1);
	}
}
