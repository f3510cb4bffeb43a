/*
 * Stores one int status through a setter; only code in this package or in subclasses can construct
 * it.
 */
package com.alibaba.mobileim.channel.contact;

public class StatusHolder{
	private int status;
	protected StatusHolder(){
		
	}
	public void setStatus(int status){
		this.status = status;
	}
}
