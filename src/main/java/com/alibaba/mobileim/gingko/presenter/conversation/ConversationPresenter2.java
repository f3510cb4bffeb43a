/*
 * Declares what an account's conversation list exposes: paging messages in, adding, finding,
 * pinning and removing conversations, reporting the unread total, and registering push and
 * conversation listeners. notifyConnection is the inbound hook through which a connection state
 * and an int status reach the list.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import com.alibaba.mobileim.IYWPushListener;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWCustomConversationUpdateModel;
import com.alibaba.mobileim.login.YWConnectionState;

import java.util.List;

public interface ConversationPresenter2 {
   boolean updateCustomConversation(YWCustomConversationUpdateModel updateModel);

   void loadMessages(int count, IWxCallback callback);

   /**
    * Takes the same count and callback as loadMessages plus two boolean options whose meaning is
    * left to the implementation.
    */
   void loadMessagesWithOptions(int count, boolean firstFlag, boolean secondFlag, IWxCallback callback);

   void addConversation(YWConversation conversation);

   void setConversationTop(YWConversation conversation, boolean top, IWxCallback callback);

   int getUnreadCount();

   void addPushListener(IYWPushListener listener);

   void addConversationListener(IYWConversationListener listener);

   void removePushListener(IYWPushListener listener);

   void removeConversationListener(IYWConversationListener listener);

   void removeConversation(YWConversation conversation);

   YWConversation findConversation(String conversationId);

   List<YWConversation> getConversations();

   YWConversation getConversation(String conversationId, int type);

   void clearConversations();

   void refresh();

   /** The account's connection changed (LoginPresenter tells it). */
   void notifyConnection(YWConnectionState state, int status);
}
