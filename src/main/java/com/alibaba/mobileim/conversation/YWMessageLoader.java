package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.List;

/**
 * A conversation's messages, oldest first: loadMessage fills the list (it is returned at once and
 * filled as pages come), loadMoreMessage adds the page before it.
 */
public interface YWMessageLoader {

	/**
	 * The list comes back before it is filled. Read it again when the callback or a message
	 * listener fires.
	 */
	List<YWMessage> loadMessage(int messageCount, IWxCallback callback);

	void loadMoreMessage(int messageCount, IWxCallback callback);

	void updateMessageTODB(YWMessage message);

	void loadAllImageMessage(IWxCallback callback);

	void deleteMessage(YWMessage message);

	void deleteAllMessage();

	void addMessageListener(IYWMessageListener listener);

	void removeMessageListener(IYWMessageListener listener);
}
