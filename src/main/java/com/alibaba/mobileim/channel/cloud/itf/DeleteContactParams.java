package com.alibaba.mobileim.channel.cloud.itf;

import com.alibaba.fastjson.JSONArray;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Removes contacts from the recent list: by HTTP as a comma list (contactIds), over the IM channel
 * as an array (contacts).
 */
public class DeleteContactParams extends CloudParam {
	private JSONArray contactIdArray;

	public void setContactIds(String contactIds) {
		put("contactIds", contactIds);
	}

	public void setContactIdArray(JSONArray contactIdArray) {
		this.contactIdArray = contactIdArray;
	}

	@Override
	public String toTcpRequest() {
		// This starts from the common fields and swaps the comma list for the array. The HTTP form
		// (toParams) still carries contactIds.
		JSONObject obj = new JSONObject(params);
		obj.remove("contactIds");
		try {
			// The fastjson array is converted to an org.json one through its JSON text.
			// setContactIdArray must have been called first, or this throws NullPointerException.
			obj.put("contacts", new org.json.JSONArray(contactIdArray.toJSONString()));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return obj.toString();
	}
}
