package com.alibaba.mobileim.ui.chat.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.YWContactManagerImpl;
import com.alibaba.mobileim.ui.chat.view.IChattingDetailView;

/**
 * The presenter of a chat screen of one conversation (P2P, shop or tribe), named after the tribe
 * or the contact.
 */
public class NormalChattingDetailPresenter extends ChattingDetailPresenter {

	public NormalChattingDetailPresenter(Activity context, Bundle bundle, View parentView, IChattingDetailView view) {
		super(context, bundle, parentView, view);
	}

	@Override
	public boolean initView() {
		// The name is only set when the base found the conversation; otherwise conversationName
		// keeps its earlier value.
		boolean found = super.initView();
		if (found) {
			// A tribe body whose tribe is null is named the contact way, by conversationId.
			if (mConversation.getConversationBody() instanceof YWTribeConversationBody
					&& ((YWTribeConversationBody) mConversation.getConversationBody()).getTribe() != null) {
				conversationName = ((YWTribeConversationBody) mConversation.getConversationBody()).getTribe()
						.getTribeName();
			} else {
				IWxContact contact = new YWContactManagerImpl().getWXIMContact(conversationId);
				// A contact not known here is named by its bare id.
				conversationName = contact == null ? conversationId : contact.getShowName();
			}
		}
		return found;
	}

	public YWConversation getConversation() {
		return mConversation;
	}

	public String getConversationName() {
		return conversationName;
	}

	/** The menu of the message at position (delete, resend, copy, receive again). */
	public void onItemLongClick(int position, View view) {
		// conversationName is null until initView has found the conversation.
		showOnItemLongClickDialog(position, conversationName, view);
	}
}
