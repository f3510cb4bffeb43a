package com.alibaba.mobileim.channel.itf.mimsc;

/**
 * The answer to a tribe request (RequestDispatcher.sendTribeCmd): the IM server's code and the
 * tribe service's JSON reply.
 */
public class ImRspTribe extends ImRspCommoncmd {

	/**
	 * Same text as getRsp, namely the tribe service's JSON reply.
	 */
	public String getRspData() {
		return getRsp();
	}
}
