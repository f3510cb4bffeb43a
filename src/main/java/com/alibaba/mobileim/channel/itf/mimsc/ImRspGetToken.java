package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackData;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The IM server's answer to ImReqGetToken; the token is JSON text with uniqkey, token and expire
 * (seconds).
 */
public class ImRspGetToken extends PackData {
	public static final int CMD_ID = ImReqGetToken.CMD_ID;

	private int retcode_;
	private byte type_;
	private String token_;

	public int getRetcode() {
		return retcode_;
	}

	public byte getType() {
		return type_;
	}

	public String getToken() {
		return token_;
	}

	@Override
	protected void unpack(DataInputStream in) throws IOException {
		// Layout: int retcode, byte type, then the token text. WebTokenProvider reads that text as
		// JSON, and a null token makes its parse fail.
		retcode_ = in.readInt();
		type_ = in.readByte();
		token_ = readString(in);
	}
}
