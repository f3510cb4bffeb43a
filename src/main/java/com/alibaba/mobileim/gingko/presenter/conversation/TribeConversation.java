/*
 * Sends one-to-one messages to a target id that starts as the conversation id and that subclasses
 * can change through setTargetId. sendMessage gates each message on its sub type, send state and
 * the contact's block flag before normalizing the target and handing it to the sender. The
 * constructor posts a registrar to the main handler that hooks a status listener onto the contact
 * presenter, and the body lazily builds an app contact from the conversation id.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.exception.WXRuntimeException;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.IMLog;
import com.alibaba.mobileim.contact.AppContact;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.YWConversationBody;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.gingko.model.conversation.Conversation;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.presenter.contact.ContactStatusCallback;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.settings.LoginPresenter;
import com.alibaba.mobileim.utility.AppIdUtils;

public class TribeConversation extends ConversationImpl implements P2PPresenter {
   protected String targetId;
   private String statusText;

   public TribeConversation(LoginPresenter account, PresenterCallback presenterCallback, Conversation conversation, Context context) {
      super(account, presenterCallback, conversation, context);
      this.targetId = conversation.getConversationId();
      // The registrar is posted rather than run directly, so the status listener is attached only
      // when the handler processes it.
      this.mMainHandler.post(new ContactRegistrar(this));
   }

   @Override
   public void sendMessage(YWMessage message, long timeout, IWxCallback callback) {
      // Sub type 'C' goes straight to sendMessageById, skipping the sent-state and block checks
      // below.
      if(message.getSubType() == 'C') {
         this.mSender.sendMessageById(this.account.getChannel(), message, timeout, callback);
      } else if(message.getHasSend() == YWMessageType.SendState.sended) {
         if(callback != null) {
            callback.onError(100, "");
         }

      } else {
         // A contact that is missing or blocked makes the send fail with code 101.
         IWxContact contact = this.mContact.getContact(this.mConversationModel.getConversationId());
         if(contact != null && !contact.isBlocked()) {
            super.sendMessage(message, timeout, callback);
            // An empty target fails with code 103; the message is reset to init and its record
            // updated only when a callback was given, and when IMChannel.DEBUG is set a
            // WXRuntimeException follows.
            if(TextUtils.isEmpty(this.targetId)) {
               if(callback != null) {
                  ((Message)message).setHasSend(YWMessageType.SendState.init);
                  callback.onError(103, "");
                  this.updateMessageRecord((Message)message);
               }

               if(IMChannel.DEBUG) {
                  throw new WXRuntimeException("mTarget id is empty");
               }
            } else {
               // The sender receives the normalized id, not the raw target.
               String normalizedId = this.normalizeTargetId(this.targetId);
               this.mSender.sendMessageToConversation(this.account.getChannel(), normalizedId, message, timeout, new SendCallback(message, callback));
            }

         } else {
            if(callback != null) {
               callback.onError(101, "");
            }

         }
      }
   }

   // Ids that are neither prefixed P2P accounts nor public user ids get the default prefix.
   private String normalizeTargetId(String userId) {
      String result = userId;
      // An empty or null id is returned as given; with IMChannel.DEBUG set an unrecognized id
      // throws instead of being prefixed, so "12345" becomes "cnhhupan12345" only without it.
      if(!TextUtils.isEmpty(userId)) {
         if(AccountUtils.isSupportP2PImAccount(userId)) {
            result = userId;
         } else if(AccountUtils.isCnPublicUserId(userId)) {
            result = userId;
         } else {
            if(IMChannel.DEBUG) {
               throw new WXRuntimeException("incorrect conversationId");
            }

            IMLog.log(2, "P2PConversation", "userid:" + userId);
            result = "cnhhupan" + userId;
         }
      }

      return result;
   }

   @Override
   public boolean isSynced() {
      boolean synced;
      if(this.mConversationModel.getType() == YWConversationType.P2P) {
         synced = true;
      } else {
         synced = false;
      }

      return synced;
   }

   protected void setTargetId(String newTargetId) {
      this.targetId = newTargetId;
   }

   @Override
   public String getConversationId() {
      return this.mConversationModel.getConversationId();
   }

   @Override
   public YWConversationBody getConversationBody() {
      return new TribeConversation.P2PConversationBody(this);
   }

   class TargetStatusListener implements ContactStatusCallback {
      final TribeConversation.ContactRegistrar registrar;

      TargetStatusListener(TribeConversation.ContactRegistrar registrar) {
         this.registrar = registrar;
      }

      @Override
      public void onStatusChanged(int status) {
         // Any status change, whatever its value, clears statusText to the empty string.
         TribeConversation.this.statusText = "";
      }
   }

   class ContactRegistrar implements Runnable {
      final TribeConversation conversation;

      ContactRegistrar(TribeConversation conversation) {
         this.conversation = conversation;
      }

      @Override
      public void run() {
         this.conversation.mContact.addStatusCallback(new TargetStatusListener(this));
      }
   }

   class P2PConversationBody extends YWP2PConversationBody {
      final TribeConversation conversation;
      private AppContact contact;

      P2PConversationBody(TribeConversation conversation) {
         this.conversation = conversation;
      }

      @Override
      public IYWContact getContact() {
         // Built once per body and cached; since getConversationBody makes a new body on each
         // call, each body does its own lookup.
         if(this.contact == null) {
            String conversationId = this.conversation.mConversationModel.getConversationId();
            // The first 8 characters are the prefix that selects the app key and the rest is the
            // user id: "cnhhupan12345" gives prefix "cnhhupan" and id "12345". Ids shorter than 8
            // characters make substring throw.
            String prefix = conversationId.substring(0, 8);
            AppContact appContact = (AppContact)YWContactFactory.createAPPContact(conversationId.substring(8), AppIdUtils.getAppKeyByPrefix(prefix));
            this.contact = appContact;
            this.contact.setPrefix(prefix);
         }

         return this.contact;
      }
   }

   private class SendCallback extends ConversationCallback {
      protected SendCallback(YWMessage message, IWxCallback callback) {
         super(message, callback);
      }

      @Override
      public void onProgress(int progress) {
         super.onProgress(progress);
      }
   }
}
