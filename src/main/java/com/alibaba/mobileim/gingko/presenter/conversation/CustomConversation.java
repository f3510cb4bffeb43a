package com.alibaba.mobileim.gingko.presenter.conversation;

import android.content.Context;

import com.alibaba.mobileim.gingko.model.conversation.Conversation;
import com.alibaba.mobileim.gingko.presenter.settings.LoginPresenter;

/**
 * A conversation of the app's own (type Custom): its content and time are the app's, and its
 * messages stay local.
 */
public class CustomConversation extends ConversationImpl {

	public CustomConversation(LoginPresenter account, PresenterCallback view, Conversation conversation,
			Context context) {
		// updateCustomConversation changes content and time only for conversations of this class.
		super(account, view, conversation, context);
	}
}
