/*
 * Extends ConversationItem with the tribe id; ContactConversation returns its model's.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

public interface TribePresenter extends ConversationItem {
   long getTribeId();
}
