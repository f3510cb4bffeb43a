/*
 * Turns a raw String response into a ShopInfo built by ContactInfoParser2 for the wrapped
 * callback, calling onSuccess only when parse returns 0. Errors and progress pass straight through
 * when the wrapped callback is non-null.
 */
package com.alibaba.mobileim.channel.contact;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class ContactInfoCallback implements IWxCallback{

	private IWxCallback callback;
	public ContactInfoCallback(IWxCallback callback) {
		super();
		this.callback = callback;
	}
	@Override
	public void onSuccess(Object... result) {
		// Anything but a single String, or a nonzero parse result, falls through to onError(11,
		// "").
		if(null != result && result.length==1 && result[0] instanceof String){
			ContactInfoParser2 parser = new ContactInfoParser2();
			if(0 == parser.parse((String)result[0])){
				ShopInfo info = parser.getShopInfo();
				if(null != callback){
					callback.onSuccess(info);
				}
				return;
			}
		}
		onError(11, "");
	}

	@Override
	public void onError(int code, String info) {
		if(null != callback){
			callback.onError(code, info);
		}
	}

	@Override
	public void onProgress(int progress) {
		if(null != callback){
			callback.onProgress(progress);
		}
	}

}
