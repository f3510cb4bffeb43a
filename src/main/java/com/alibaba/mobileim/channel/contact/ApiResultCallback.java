/*
 * Adapts a raw response callback into one that receives an ApiResult. onSuccess parses a single
 * String argument as a JSON object, copies its code and msg into a new ApiResult and hands that to
 * the wrapped callback. Other input becomes an onError call. Errors and progress are forwarded as
 * they are, and nothing is forwarded when the wrapped callback is null.
 */
package com.alibaba.mobileim.channel.contact;

import com.alibaba.mobileim.channel.event.IWxCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResultCallback implements IWxCallback{
	private IWxCallback callback;	
	public ApiResultCallback(IWxCallback callback) {
		super();
		this.callback = callback;
	}
	/* (non-Javadoc)
	 * @see com.alibaba.mobileim.channel.event.IWxCallback#onSuccess(java.lang.Object[])
	 */
	@Override
	public void onSuccess(Object... result) {
		// No argument, several arguments or a non-String argument all end in onError(11, "").
		if(null != result && result.length==1 && result[0] instanceof String){
			String resobj = (String)result[0];
			ApiResult ret = new ApiResult();
			try {
				JSONObject jsonObj = new JSONObject(resobj);
				// Absent keys keep the defaults, so a body of {} yields code 0 and msg null; the
				// code value itself is not checked before onSuccess.
				if(jsonObj.has("code")){
					ret.code = jsonObj.getInt("code");
				}
				if(jsonObj.has("msg")){
					ret.msg = jsonObj.getString("msg");
				}
				if(null != callback){
					callback.onSuccess(ret);
				}
			} catch (JSONException e) {
				// Malformed JSON or a non-numeric code reports 400 with the parser's message.
				onError(400, e.getMessage());
			}
		} else {
			onError(11, "");
		}
	}

	/* (non-Javadoc)
	 * @see com.alibaba.mobileim.channel.event.IWxCallback#onError(int, java.lang.String)
	 */
	@Override
	public void onError(int code, String info) {
		if(null != callback){
			callback.onError(code, info);
		}

	}

	/* (non-Javadoc)
	 * @see com.alibaba.mobileim.channel.event.IWxCallback#onProgress(int)
	 */
	@Override
	public void onProgress(int progress) {
		if(null != callback){
			callback.onProgress(progress);
		}
	}

}
