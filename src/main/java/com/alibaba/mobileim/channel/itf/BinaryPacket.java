package com.alibaba.mobileim.channel.itf;

/**
 * A packet of the IM server's binary protocol.
 */
public interface BinaryPacket {

	/**
	 * The packet's body, in the form it takes on the wire.
	 */
	public byte[] packData();

	/** @return 0 when the bytes were read whole */
	public int unpackData(byte[] in);
}
