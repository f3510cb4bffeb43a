package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackData;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The answer to ImReqCommoncmd: the IM server's own code and the service's reply text.
 */
public class ImRspCommoncmd extends PackData {
	public static final int CMD_ID = ImReqCommoncmd.CMD_ID;

	private int retcode_;
	private String rsp_;

	public int getRetcode() {
		return retcode_;
	}

	public String getRsp() {
		return rsp_;
	}

	@Override
	protected void unpack(DataInputStream in) throws IOException {
		// Read in the server's order: retcode, then rsp. retcode is the IM server's code, distinct
		// from any code inside rsp.
		retcode_ = in.readInt();
		rsp_ = readString(in);
	}
}
