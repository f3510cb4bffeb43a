package com.alibaba.mobileim.conversation;

/**
 * A voice message's body: getContent is the audio file's url; the play time is in seconds.
 */
public abstract class YWAudioMessageBody extends YWFileMessageBody {
	private static final long serialVersionUID = 1L;

	public abstract int getPlayTime();

	public abstract int getFileSize();

	public abstract void setHasRead(YWMessageType.ReadState readState);

	/**
	 * The read state is stored as its value, 0 for init or 1 for read.
	 */
	public abstract YWMessageType.ReadState getHasRead();
}
