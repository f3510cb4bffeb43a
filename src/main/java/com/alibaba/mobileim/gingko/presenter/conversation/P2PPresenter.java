/*
 * Adds no members to ConversationItem; TribeConversation implements it as its one-to-one role.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

public interface P2PPresenter extends ConversationItem {
}
