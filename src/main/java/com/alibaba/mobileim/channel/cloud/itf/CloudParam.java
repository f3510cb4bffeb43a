package com.alibaba.mobileim.channel.cloud.itf;

import com.alibaba.mobileim.channel.util.WXUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Parameters of a cloud request. Over HTTP they go as form fields (toParams), over the IM channel
 * as one JSON object (toPacket). Tokens never travel themselves: the cloud and q tokens are sent
 * as md5(token + timestamp + uid), which the server checks against the tokens it issued.
 */
public class CloudParam {
	/**
	 * Insertion order is kept, so fields go out in the order they were set. Setting a key again
	 * replaces its value in its first place.
	 */
	protected final Map<String, Object> params = new LinkedHashMap<String, Object>();

	protected void put(String key, Object value) {
		params.put(key, value);
	}

	private static String sign(String token, long timestamp, String uid) {
		// A null token is signed as an empty string, not "null". E.g. token "t", timestamp 5 and
		// uid "u" sign "t5u".
		return WXUtil.getMD5Value((token == null ? "" : token) + timestamp + uid);
	}

	public void setUid(String uid) {
		put("uid", uid);
	}

	/**
	 * This is another name for the uid field. Whichever of setUid, setTbId or setMessageId runs
	 * last wins.
	 */
	public void setTbId(String tbId) {
		setUid(tbId);
	}

	public void setMessageId(String uid) {
		setUid(uid);
	}

	/** The request time in seconds. */
	public void setTimestamp(long timestamp) {
		put("timestamp", timestamp);
	}

	/**
	 * This writes the same timestamp field as setTimestamp. LatestContactParams overrides only
	 * setTimestamp.
	 */
	public void setTime(long time) {
		put("timestamp", time);
	}

	public void setUniqKey(String uniqKey) {
		put("uniqkey", uniqKey);
	}

	/**
	 * The hash is built from the timestamp and uid given here. Pass the same values as the
	 * timestamp and uid fields.
	 */
	public void setToken(String token, long timestamp, String uid) {
		put("token", sign(token, timestamp, uid));
	}

	public void setAuth(String token, long timestamp, String uid) {
		setToken(token, timestamp, uid);
	}

	public void setQToken(String qToken, long timestamp, String uid) {
		put("qtoken", sign(qToken, timestamp, uid));
	}

	public void setCount(int count) {
		put("count", count);
	}

	public Map<String, String> toParams() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			// Every value is sent as its String.valueOf text, so a null value becomes "null".
			map.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return map;
	}

	public Map<String, String> toHttpParams() {
		return toParams();
	}

	public Map<String, String> getPostBody() {
		return toParams();
	}

	public String toPacket() {
		return new JSONObject(params).toString();
	}

	public String toTcpRequest() {
		return toPacket();
	}

	public String toCloudParams() {
		return toPacket();
	}

	public String getSignedParams() {
		return toPacket();
	}
}
