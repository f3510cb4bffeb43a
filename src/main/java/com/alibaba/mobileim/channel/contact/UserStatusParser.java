/*
 * Turns a semicolon-separated status response into a map from user id to StatusHolder. Each
 * entry's numeric index picks the id from the list given at construction.
 */
package com.alibaba.mobileim.channel.contact;

import com.alibaba.mobileim.channel.itf.JsonPacket;
import com.alibaba.mobileim.channel.util.WxLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 解析批量查询返回的用户在线状态
 */
public class UserStatusParser implements JsonPacket {

	private static final String TAG = UserStatusParser.class.getSimpleName();
	private List<String> userIds;
	private Map statuses = new HashMap();

	public UserStatusParser() {
	}

	/**
	 * parse calls userIds.size(), so this constructor must be the one used before parsing.
	 */
	UserStatusParser(List<String> userIds) {
		this.userIds = userIds;
	}

	public Map getStatuses() {
		return statuses;
	}

	/**
	 * 按分号拆分各条状态，每条状态中的下标对应查询的用户列表；无法解析的条目跳过
	 */
	@Override
	public int parse(String result) {
		if (null != result) {
			String[] unites = result.split(";");
			int iUserNum = userIds.size();
			for (String unite : unites) {
				int[] ar = parseStatusPair(unite);
				if (null != ar) {
					if (ar.length == 2) {
						// An index past the end of the list ends the parse with -1 and leaves the
						// entries already put in the map.
						if (ar[0] >= iUserNum) {
							return -1;
						}
						StatusHolder sh = new StatusHolder();
						String id = userIds.get(ar[0]);
						// A raw status of 1 is stored as 0, and any other value as 1.
						if (ar[1] == 1) {
							sh.setStatus(0);
						} else {
							sh.setStatus(1);
						}
						statuses.put(id, sh);
					}
				}
			}
			return 0;
		}
		return -1;
	}

	private int[] parseStatusPair(String statusPair) {
		if (null != statusPair) {
			int[] ar = new int[2];
			int left = statusPair.indexOf(']');
			int mid = statusPair.indexOf('=');
			// For a token made of any seven characters followed by 12]=1, ar becomes {12, 1}. If
			// ']' sits exactly at index 7, the index text is empty and the token is dropped.
			if ((left != -1) && (mid != -1) && (left >= 7)) {
				if (statusPair.length() > 7) {
					// 下标位于第7个字符与']'之间
					String idx = statusPair.substring(7, left);
					try {
						ar[0] = Integer.parseInt(idx);
					} catch (NumberFormatException e) {
						WxLog.w(TAG, e);
						return null;
					}

					// 状态位于'='之后
					String stus = statusPair.substring(mid + 1);
					try {
						ar[1] = Integer.parseInt(stus);
					} catch (NumberFormatException e) {
						WxLog.w(TAG, e);
						return null;
					}
					return ar;
				}
			}
		}
		return null;
	}
}
