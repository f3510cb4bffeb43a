/*
 * Like ContactInfoCallback, but the single String response goes to ContactInfoParser, and on a 0
 * result the ShopInfo from getProfile is passed to the wrapped callback's onSuccess. Errors and
 * progress are forwarded as they are, and nothing is forwarded when the wrapped callback is null.
 */
package com.alibaba.mobileim.channel.contact;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class ShopInfoCallback implements IWxCallback{
	private IWxCallback callback;
	
	public ShopInfoCallback(IWxCallback callback) {
		super();
		this.callback = callback;
	}

	/* (non-Javadoc)
	 * @see com.alibaba.mobileim.channel.event.IWxCallback#onSuccess(java.lang.Object[])
	 */
	@Override
	public void onSuccess(Object... result) {
		// Anything else, including a nonzero parse result, reports onError(11, "").
		if(null != result && result.length==1 && result[0] instanceof String){
			ContactInfoParser parser = new ContactInfoParser();
			if(0 == parser.parse((String)result[0])){
				ShopInfo info = parser.getProfile();
				if(null != callback){
					callback.onSuccess(info);
				}
				return;
			}
		}
		onError(11, "");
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
