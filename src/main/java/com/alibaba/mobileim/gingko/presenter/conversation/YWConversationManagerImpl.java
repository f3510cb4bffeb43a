/*
 * Adapts ConversationPresenter to the screens' manager API. Lookup methods only find and may
 * return null, while the create methods use presenter.getConversation, which makes a conversation
 * when none exists. Toggling the top flag and marking as read are passed straight through.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationCreater;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.gingko.presenter.settings.LoginPresenter;

/**
 * The IM screens' conversation manager, on the account's ConversationPresenter: tribe
 * conversations are "tribe" + tribe id, a user's is his id with the logged-in user's site prefix.
 */
public class YWConversationManagerImpl extends YWConversationManager implements YWConversationCreater {
	private final LoginPresenter account;
	private final ConversationPresenter presenter;

	public YWConversationManagerImpl(LoginPresenter account, ConversationPresenter presenter) {
		this.account = account;
		this.presenter = presenter;
	}

	/**
	 * Takes the first eight characters of the logged-in id, so "abcdefghxyz" and "bob" give
	 * "abcdefghbob". The logged-in id needs at least eight characters, or substring throws.
	 */
	private String userConversationId(String userId) {
		return account.getUserId().substring(0, 8) + userId;
	}

	@Override
	public YWConversation getConversation(long tribeId) {
		// Only finds: null when no conversation with "tribe" + tribeId exists yet.
		return presenter.findConversation("tribe" + tribeId);
	}

	@Override
	public YWConversation getConversationById(String conversationId) {
		return presenter.findConversation(conversationId);
	}

	@Override
	public YWConversationCreater getConversationCreater() {
		return this;
	}

	@Override
	public void markReaded(YWConversation conversation) {
		presenter.markReaded(conversation);
	}

	@Override
	public void setTopConversation(YWConversation conversation) {
		// Flips the current top flag; nobody is called back.
		presenter.setConversationTop(conversation, !conversation.isTop(), null);
	}

	@Override
	public YWConversation createTribeConversation(long tribeId) {
		return presenter.getConversation("tribe" + tribeId, YWConversationType.Tribe.getValue());
	}

	@Override
	public YWConversation createConversationIfNotExist(String userId) {
		// The prefix is always added to userId here.
		return presenter.getConversation(userConversationId(userId), YWConversationType.P2P.getValue());
	}

	@Override
	public YWConversation createConversationIfNotExist(IYWContact contact) {
		return createConversationIfNotExist(contact.getUserId());
	}

	@Override
	public YWConversation createConversation(EServiceContact contact) {
		// An existing conversation with the same id is returned as it is, whatever its type; only
		// a new one is made as a shop conversation.
		return presenter.getConversation(userConversationId(contact.getUserId()), YWConversationType.SHOP.getValue());
	}
}
