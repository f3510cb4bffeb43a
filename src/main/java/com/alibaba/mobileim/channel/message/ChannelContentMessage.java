package com.alibaba.mobileim.channel.message;

/**
 * A message with any of the media fields: image, image by hash, or voice.
 */
public interface ChannelContentMessage extends Md5ImageMessage, AudioMessage {
}
