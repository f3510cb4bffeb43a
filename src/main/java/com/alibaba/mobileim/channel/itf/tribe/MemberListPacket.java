/*
 * Serializes a member-list query made of a tribe id and a lastModified value, and rebuilds the
 * member list from a reply's members array. The lastModified field is shared by both directions:
 * fromJson overwrites it with the reply's value, so a later toJson sends what the server last
 * returned. getMembers returns null until a fromJson call gets past the array and lastModified
 * reads.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.itf.JsonPacket;
import com.alibaba.mobileim.channel.util.WxLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberListPacket implements JsonPacket {
	private long tid;
	private int lastModified;
	private ArrayList<GroupMember> members;
	public ArrayList<GroupMember> getMembers(){
		return members;
	}
	public void setTid(long t){
		tid = t;
	}
	public void setLastModified(int l){
		lastModified = l;
	}
	public String toJson(){
		JSONObject obj = new JSONObject();
		String ret = null;
		try {
			obj.put("tid", tid);
			obj.put("lastModified", lastModified);
			ret = obj.toString();
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		return ret;
	}

	@Override
	public int fromJson(String json) {
		// Stays -1 unless every read below succeeds; 0 means the whole array was parsed.
		int status = -1;
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray array = obj.getJSONArray("members");
			lastModified = obj.getInt("lastModified");
			// The same list object is reused, so a list obtained earlier from getMembers is
			// cleared and refilled in place.
			if(members == null){
				members = new ArrayList<GroupMember>();
			}else{
				members.clear();
			}
			int len = array.length();
			for(int i = 0; i < len; ++i){
				 // Each element needs nick, uid and role. If one is missing, the exception ends
				 // the loop and the list keeps only the members added before it.
				 JSONObject object = (JSONObject) array.get(i);
				 GroupMember info = new GroupMember();
				 info.setNick(object.getString("nick"));
				 info.setUid(object.getString("uid"));
				 info.setRole(object.getString("role"));
				 members.add(info);
			}
			status = 0;
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		return status;
	}

}
