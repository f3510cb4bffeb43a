package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackData;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks the IM server for a token of the given kind (WXType.WXAppTokenType) for the logged-in
 * account.
 */
public class ImReqGetToken extends PackData {
	public static final int CMD_ID = 0x01000061;

	private byte type_;
	private String domain_;

	public void setType(byte type) {
		type_ = type;
	}

	public void setDomain(String domain) {
		domain_ = domain;
	}

	@Override
	protected void pack(DataOutputStream out) throws IOException {
		// The type takes one byte, before the domain. A null domain is sent as length -1.
		out.writeByte(type_);
		writeString(out, domain_);
	}
}
