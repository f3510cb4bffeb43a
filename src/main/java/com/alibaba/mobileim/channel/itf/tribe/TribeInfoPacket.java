/*
 * Serializes a tribe-detail query from the held TribeInfo's tid and lastModified, and fills a
 * TribeInfo from a detail reply. fromJson updates the object passed to setTribe in place, so the
 * caller's reference sees the new values. It creates a new TribeInfo only when none was set.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.itf.JsonPacket;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeInfoPacket implements JsonPacket {
	private TribeInfo tribe;
	public TribeInfo getTribe(){
		return tribe;
	}
	public void setTribe(TribeInfo t){
		tribe = t;
	}
	
	/**
	 * setTribe must be called first, because tribe is read here without a null check.
	 */
	public String toJson(){
		JSONObject obj = new JSONObject();
		String ret = null;
		try {
			obj.put("tid", tribe.getTid());
			obj.put("lastModified", tribe.getLastModified());
			ret = obj.toString();
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		return ret;
	}

	@Override
	public int fromJson(String json) {
		// Stays -1 on any missing or mistyped field. Setters that ran before the failure have
		// already changed the TribeInfo.
		int status = -1;
		try {
			JSONObject obj = new JSONObject(json);
			if(tribe == null){
				tribe = new TribeInfo();
			}
			tribe.setTid(obj.getLong("tid"));
			tribe.setName(obj.getString("name"));
			tribe.setIcon(obj.getString("icon"));
			tribe.setBulletin(obj.getString("bulletin"));
			tribe.setStatus(obj.getInt("status"));
			tribe.setMemberCount(obj.getInt("memberCount"));
			status = 0;
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		return status;
	}

}
