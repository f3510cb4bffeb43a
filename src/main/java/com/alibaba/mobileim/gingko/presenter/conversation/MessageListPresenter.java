/*
 * Adds no members to ConversationItem; it only gives that contract a separate type.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

public interface MessageListPresenter extends ConversationItem {
}
