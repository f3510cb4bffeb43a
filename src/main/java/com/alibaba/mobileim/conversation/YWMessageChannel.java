package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.gingko.model.message.Message;

/**
 * Makes the messages the chat sends: text (sub type 0), picture (1: its original file, and its
 * thumbnail as the preview), voice (2) and GIF smiley (4), each with a new message id.
 */
public class YWMessageChannel {

	private static Message create(int subType, String content) {
		Message message = new Message();
		// Every message gets a fresh id from WXUtil.getUUID, even when the content repeats.
		message.setMsgId(WXUtil.getUUID());
		message.setSubType(subType);
		message.setContent(content);
		return message;
	}

	public static YWMessage createTextMessage(String text) {
		return create(0, text);
	}

	public static YWMessage createTBGifMessage(String url) {
		return create(4, url);
	}

	/** playTime in seconds, size in bytes, type the file's format (e.g. "amr"). */
	public static YWMessage createAudioMessage(String path, int playTime, int size, String type) {
		// For a voice the content is the audio file's path. Play time, size and format are set
		// beside it.
		Message message = create(2, path);
		message.setPlayTime(playTime);
		message.setFileSize(size);
		message.setMimeType(type);
		return message;
	}

	/** The original picture at oriPath (width x height, size bytes, type e.g. "jpg"), previewed by compPath. */
	public static YWMessage createImageMessag(String oriPath, String compPath, int width, int height, int size,
			String type) {
		// The original path becomes the content and the thumbnail becomes the preview url, so the
		// two must not be swapped.
		Message message = create(1, oriPath);
		message.setPreviewUrl(compPath);
		message.setWidth(width);
		message.setHeight(height);
		message.setFileSize(size);
		message.setMimeType(type);
		return message;
	}
}
