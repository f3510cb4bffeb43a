/*
 * Parses a tribe list reply into a list of TribeInfo objects, one per element of the tribes array.
 * Each object takes its name, icon, recvFlag, tid and sign from that element. The list is created
 * on the first parse and cleared and refilled on later ones.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.itf.JsonPacket;
import com.alibaba.mobileim.channel.util.WxLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TribeListPacket implements JsonPacket {
	private ArrayList<TribeInfo> tribes;
	private int lastModified;
	/**
	 * Null until a fromJson call gets past the array and lastModified reads.
	 */
	public ArrayList<TribeInfo> getTribes(){
		return tribes;
	}

	@Override
	public int fromJson(String json) {
		// Set to 0 only after the whole array parses; a failure midway leaves -1 and a partly
		// filled list.
		int status = -1;
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray array = obj.getJSONArray("tribes");
			lastModified = obj.getInt("lastModified");
			if(tribes == null){
				tribes = new ArrayList<TribeInfo>();
			}else{
				tribes.clear();
			}
			int len = array.length();
			for(int i = 0; i < len; ++i){
				 // Each element needs all five keys, and recvFlag must be an int and tid a long,
				 // or the parse stops at that element.
				 JSONObject object = (JSONObject) array.get(i);
				 TribeInfo info = new TribeInfo();
				 info.setName(object.getString("name"));
				 info.setIcon(object.getString("icon"));
				 info.setRecvFlag(object.getInt("recvFlag"));
				 info.setTid(object.getLong("tid"));
				 info.setSign(object.getString("sign"));
				 tribes.add(info);
			}
			status = 0;
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		return status;
	}

}
