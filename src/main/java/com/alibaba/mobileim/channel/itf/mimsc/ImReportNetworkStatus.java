/*
 * Holds a network-status report (a user id, a device type byte and a status string) that the
 * native packData turns into a binary packet.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.BinaryPacket;

public class ImReportNetworkStatus implements BinaryPacket {
	public static final int CMD_ID = 0x01000090; // 16777360;

	@Override
	public int unpackData(byte[] in) {
		return 0;
	}

	private String uid_;
	private byte devtype_;
	private String status_;

	public ImReportNetworkStatus(String _uid, byte _devtype, String _status) {
		uid_ = _uid;
		devtype_ = _devtype;
		status_ = _status;
	}

	public native byte[] packData();
	
}
