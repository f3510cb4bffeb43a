/*
 * Adds no members; OnlineTargetP2PConversation implements it to mark a conversation whose target
 * switches.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

public interface SwitchableP2PPresenter extends P2PPresenter {
}
