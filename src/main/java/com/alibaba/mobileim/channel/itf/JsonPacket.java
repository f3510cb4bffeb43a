package com.alibaba.mobileim.channel.itf;

/**
 * A packet read from the JSON text the server sends. Packets name the read parse or fromJson;
 * each implements one of the two, and either name reaches it. Both return 0 on success.
 */
public interface JsonPacket {

	/**
	 * Each implementer must override one of the two. With neither, the two calls recurse without
	 * end.
	 */
	default int parse(String json) {
		return fromJson(json);
	}

	default int fromJson(String json) {
		return parse(json);
	}
}
