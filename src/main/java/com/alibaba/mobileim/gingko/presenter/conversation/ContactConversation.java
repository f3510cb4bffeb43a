/*
 * Holds one tribe conversation: the constructor builds a message presenter for the model's
 * conversation id, type and tribe id and subscribes the sender listener, sendMessage passes unsent
 * messages to the sender under the tribe id, and the body resolves the tribe. The tribe manager
 * taken from the account backs both notifyConversationChanged and that tribe lookup.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversationBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.conversation.Conversation;
import com.alibaba.mobileim.gingko.model.tribe.DefaultTribe;
import com.alibaba.mobileim.gingko.model.tribe.Tribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.presenter.message.ConversationMessagePresenter;
import com.alibaba.mobileim.gingko.presenter.settings.LoginPresenter;
import com.alibaba.mobileim.gingko.presenter.tribe.TribeManager;

public class ContactConversation extends ConversationImpl implements TribePresenter {
   TribeManager tribeManager;

   protected ContactConversation(LoginPresenter account, PresenterCallback presenterCallback, Conversation conversation, Context context) {
      super(account, presenterCallback, conversation, context);
      // Must stay before the next line: notifyConversationChanged reads tribeManager, and while it
      // is still null the presenter would always receive true as its last argument.
      this.tribeManager = account.getTribeManager();
      this.mChannel = new ConversationMessagePresenter(this.mContext, account, this.mConversationModel.getConversationId(), this.mConversationModel.getType(), this.mConversationModel.getTribeId(), !this.notifyConversationChanged());
      this.mChannel.addListener(this.mSenderListener);
      new Handler(Looper.getMainLooper());
   }

   @Override
   public void sendMessage(YWMessage message, long timeout, IWxCallback callback) {
      // A message already in the sended state is refused with code 100 and an empty text, and
      // nothing is sent.
      if(message.getHasSend() == YWMessageType.SendState.sended) {
         if(callback != null) {
            callback.onError(100, "");
         }

      } else {
         // The inherited handling runs first, then the sender dispatches the message to the
         // model's tribe id wrapped in a ConversationCallback.
         super.sendMessage(message, timeout, callback);
         this.mSender.sendMessage(this.account.getChannel(), this.mConversationModel.getTribeId(), message, new ConversationCallback(message, callback));
      }
   }

   @Override
   public long getTribeId() {
      return this.mConversationModel.getTribeId();
   }

   /**
    * True only when a manager exists, it knows this tribe id and that tribe is enabled.
    */
   public boolean notifyConversationChanged() {
      Tribe tribe = null;
      boolean enabled = false;
      if(this.tribeManager != null) {
         tribe = this.tribeManager.getTribe(this.getTribeId());
         if(tribe != null) {
            enabled = tribe.isEnabled();
         }
      }

      return enabled;
   }

   @Override
   public YWConversationBody getConversationBody() {
      return new ContactConversation.TribeConversationBody(this);
   }

   class TribeConversationBody extends YWTribeConversationBody {
      final ContactConversation conversation;

      TribeConversationBody(ContactConversation conversation) {
         this.conversation = conversation;
      }

      @Override
      public YWTribe getTribe() {
         // The id comes from the conversation id with every "tribe" substring removed, not from
         // the model's tribe id: "tribe12345" gives 12345, and a non-numeric remainder makes
         // Long.valueOf throw NumberFormatException.
         String tribeIdText = this.conversation.mConversationModel.getConversationId().replace("tribe", "");
         Tribe tribe = this.conversation.tribeManager.getTribe(Long.valueOf(tribeIdText).longValue());
         // An unknown tribe still yields a DefaultTribe carrying only the parsed id, so null is
         // never returned.
         if(tribe == null) {
            DefaultTribe defaultTribe = new DefaultTribe();
            tribe = defaultTribe;
            defaultTribe.setTribeId(Long.valueOf(tribeIdText).longValue());
         }

         return tribe;
      }
   }
}
