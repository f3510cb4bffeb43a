/*
 * Chooses which participant a conversation sends to, preferring contacts whose online status is 0.
 * The model's user id list doubles as a recency order: updateLatestMessage moves each latest
 * author other than this account to its end, and received messages make that author the target.
 * The constructor and setTargetId read that order from the end, then fall back to authors of
 * loaded messages and finally to the conversation id.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.message.ChannelMessage;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.conversation.Conversation;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.settings.LoginPresenter;

import java.util.Iterator;

public class OnlineTargetP2PConversation extends TribeConversation implements SwitchableP2PPresenter {
   /**
    * Set by switchTargetId when the new target differs from the conversation id; nothing here
    * resets it.
    */
   private boolean targetChanged;

   public OnlineTargetP2PConversation(LoginPresenter account, PresenterCallback presenterCallback, Conversation conversation, Context context) {
      super(account, presenterCallback, conversation, context);
      String[] userIds = conversation.getUserIds();
      // Starts from the most recent author; with no user ids the target stays the conversation id
      // set by the parent constructor.
      if(userIds != null && userIds.length > 0) {
         String lastUserId = userIds[userIds.length - 1];
         this.setTargetId(lastUserId);
      }

   }

   @Override
   public void setTargetId(String newTargetId) {
      // Empty ids and the account's own id are ignored, leaving the current target untouched.
      if(!TextUtils.isEmpty(newTargetId)) {
         if(!TextUtils.equals(newTargetId, this.account.getUserId())) {
            IWxContact contact = this.mContact.getContact(newTargetId);
            if(contact != null && contact.getOnlineStatus() == 0) {
               this.assignTargetId(newTargetId);
            } else {
               // Scans newest to oldest, skipping the requested id and the conversation id: with
               // ["a","b","c"] and "c" not at status 0, "b" is tried before "a".
               String[] userIds = this.mConversationModel.getUserIds();
               if(userIds != null) {
                  for(int index = userIds.length - 1; index >= 0; --index) {
                     String userId = userIds[index];
                     if(!TextUtils.equals(newTargetId, userId) && !TextUtils.equals(this.mConversationModel.getConversationId(), userId)) {
                        IWxContact userContact = this.mContact.getContact(userId);
                        if(userContact != null && userContact.getOnlineStatus() == 0) {
                           this.assignTargetId(userId);
                           return;
                        }
                     }
                  }
               }

               // Next come authors of the loaded messages, in iterator order, excluding this
               // account, the requested id and the conversation id.
               Iterator iterator = this.mChannel.getConfig().iterator();

               while(true) {
                  while(iterator.hasNext()) {
                     ChannelMessage message = (ChannelMessage)((YWMessage)iterator.next());
                     if(!AccountUtils.equalAccount(message.getAuthorId(), this.account.getUserId()) && !TextUtils.equals(message.getAuthorId(), newTargetId) && !TextUtils.equals(message.getAuthorId(), this.mConversationModel.getConversationId())) {
                        IWxContact authorContact = this.mContact.getContact(message.getAuthorId());
                        if(authorContact != null && authorContact.getOnlineStatus() == 0) {
                           this.assignTargetId(message.getAuthorId());
                           return;
                        }
                     }
                  }

                  // No candidate had status 0, so the conversation id becomes the target; the
                  // outer loop only ever runs once.
                  this.assignTargetId(this.mConversationModel.getConversationId());
                  break;
               }
            }
         }
      }

   }

   /**
    * Writes the target directly, bypassing every check in setTargetId.
    */
   private void assignTargetId(String newTargetId) {
      this.targetId = newTargetId;
   }

   @Override
   protected ChannelMessage updateLatestMessage(int messageCount, boolean isReceived, int startIndex, int endIndex) {
      // The parent's result is returned unchanged; only the user id order and the target change
      // here.
      ChannelMessage result = super.updateLatestMessage(messageCount, isReceived, startIndex, endIndex);
      ChannelMessage lastMessage = (ChannelMessage)this.mChannel.getChannel();
      if(lastMessage != null && !AccountUtils.equalAccount(this.account.getUserId(), lastMessage.getAuthorId())) {
         String authorId = lastMessage.getAuthorId();
         String[] userIds = this.mConversationModel.getUserIds();
         if(userIds != null && userIds.length != 0) {
            // Moves the latest author to the end of the user id list.
            if(!TextUtils.equals(userIds[userIds.length - 1], authorId)) {
               // Shifts every entry after the author one slot left and puts the author last,
               // changing the array in place: ["a","b","c"] with author "a" becomes ["b","c","a"].
               boolean found = false;
               int length = userIds.length;

               for(int index = 0; index < length; ++index) {
                  String userId = userIds[index];
                  if(!found && TextUtils.equals(userId, authorId)) {
                     found = true;
                  }

                  if(found) {
                     int nextIndex = index + 1;
                     if(nextIndex < length) {
                        userIds[index] = userIds[nextIndex];
                     } else {
                        userIds[index] = authorId;
                     }
                  }
               }

               if(!found) {
                  // An author not yet listed is appended: ["a","b"] plus "x" becomes
                  // ["a","b","x"].
                  String[] extendedIds = new String[userIds.length + 1];
                  extendedIds[userIds.length] = authorId;
                  int oldLength = userIds.length;

                  for(int copyIndex = 0; copyIndex < oldLength; ++copyIndex) {
                     extendedIds[copyIndex] = userIds[copyIndex];
                  }

                  this.mConversationModel.setUserIds(extendedIds);
               } else {
                  this.mConversationModel.setUserIds(userIds);
               }
            }
         } else {
            this.mConversationModel.setUserIds(new String[]{authorId});
         }

         // Only received batches with at least one message retarget the conversation to that
         // author.
         if(isReceived && messageCount > 0 && !TextUtils.equals(authorId, this.account.getUserId())) {
            this.assignTargetId(authorId);
         }
      }

      return result;
   }

   @Override
   public boolean isSynced() {
      // Always true, unlike the parent, which checks for the P2P type.
      return true;
   }

   protected void switchTargetId(String newTargetId) {
      this.targetId = newTargetId;
      if(!TextUtils.equals(this.mConversationModel.getConversationId(), newTargetId)) {
         this.targetChanged = true;
      }

   }
}
