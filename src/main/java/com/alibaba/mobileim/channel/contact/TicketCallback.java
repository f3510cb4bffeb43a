/*
 * Wraps a callback so that a raw String response reaches it as a TicketList built by TicketParser.
 * Only a parse result of 0 counts as success, and errors and progress are forwarded when the
 * wrapped callback is non-null.
 */
package com.alibaba.mobileim.channel.contact;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class TicketCallback implements IWxCallback{
	
	private IWxCallback callback;
	
	public TicketCallback(IWxCallback callback) {
		super();
		this.callback = callback;
	}

	@Override
	public void onSuccess(Object... result) {
		// Anything but one String, or a parse that does not return 0, becomes onError(11, "").
		if(null != result && result.length==1 && result[0] instanceof String){
			TicketParser parser = new TicketParser();
			if(0 == parser.parse((String)result[0])){
				TicketList ticketList = parser.getTickets();
				if(null != callback){
					callback.onSuccess(ticketList);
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
