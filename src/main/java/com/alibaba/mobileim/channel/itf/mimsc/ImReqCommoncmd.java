package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.PackData;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A request the IM server hands on to one of its services (cmdType 1: the cloud message store),
 * the scene type naming the operation and reqData holding its parameters.
 */
public class ImReqCommoncmd extends PackData {
	/**
	 * ImRspCommoncmd carries the same id, which pairs the answer with this request.
	 */
	public static final int CMD_ID = 0x01000071;

	private int cmdType_;
	private int sceneType_;
	private String reqData_;

	public void setCmdType(int cmdType) {
		cmdType_ = cmdType;
	}

	public void setSceneType(int sceneType) {
		sceneType_ = sceneType;
	}

	public void setReqData(String reqData) {
		reqData_ = reqData;
	}

	@Override
	protected void pack(DataOutputStream out) throws IOException {
		out.writeInt(cmdType_);
		out.writeInt(sceneType_);
		writeString(out, reqData_);
	}
}
