/*
 * Sends group, one-to-one and auto-reply messages through MessageSendHelper and RequestDispatcher.
 * Group and one-to-one sends wrap the caller's callback in a SendCallback. The SendCallback sets
 * the message's send state, times the send and records analytics. It then posts a Runnable to the
 * main-thread handler, so the caller is notified on the UI thread. One file record store is
 * created lazily and shared by every later send on this instance.
 */
package com.alibaba.mobileim.gingko.presenter.message;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.RequestDispatcher;
import com.alibaba.mobileim.channel.constant.WXConstant;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.filecache.UploadRecordStore;
import com.alibaba.mobileim.channel.helper.MessageSendHelper;
import com.alibaba.mobileim.channel.util.UTWrapper;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.ProgressReportable;
import com.alibaba.mobileim.gingko.model.upload.FileRecordManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSender2 implements MessageSender {

  /**
   * Bound to the main looper, so every outcome posted by SendCallback reaches the caller on the UI
   * thread, whichever thread the channel reports from.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  static final String TAG=MessageSender2.class.getSimpleName();
  private UploadRecordStore messageStore;


  /**
   * Builds the store only when none exists, keyed by the user id of the account passed on that
   * first call; later calls reuse it even if a different account is passed.
   */
  private void ensureMessageStore(ChannelSession account){
    if(messageStore==null) {
      Application context =IMChannel.getApplication();
      String userId=account.getUserId();
      messageStore = new FileRecordManager(context, userId);
    }
  }

  @Override
  public void sendMessage(ChannelSession account,long conversationHashCode,YWMessage msg, IWxCallback callback) {
    // Every YWMessage given here must be a Message, or the cast throws ClassCastException.
    Message message = (Message) msg;
    // Send type 2 makes SendCallback record its analytics under the group-chat page
    // "Page_TribeChat".
    SendCallback sendCallback = new SendCallback(message,2,callback);
    ensureMessageStore(account);
    MessageSendHelper.sendTribeMessage(account,messageStore, sendCallback, message, conversationHashCode,10);
  }

  @Override
  public void sendMessageToConversation(ChannelSession account,String conversationId,YWMessage msg, long conversationHashCode, IWxCallback callback) {

    Message message = (Message) msg;
    // Marked as sending before dispatch; SendCallback later sets it to sended on success, or back
    // to init on failure.
    message.setHasSend(YWMessageType.SendState.sending);
    SendCallback sendCallback = new SendCallback(message,1, callback);
    ensureMessageStore(account);
    // The hash code is narrowed to int here, so only its low 32 bits reach the helper.
    MessageSendHelper.sendP2PMessage(account,messageStore, sendCallback, message, conversationId, (int)conversationHashCode);

  }

  @Override
  public void sendMessageById(ChannelSession account, YWMessage msg, long conversationHashCode, IWxCallback callback) {

    Message message = (Message) msg;
    // Auto-reply requests are issued only when the app id differs from the OpenIM app id;
    // otherwise the call does nothing.
    if(IMChannel.getAppId()!= WXConstant.APPID.APPID_OPENIM){
      JSONObject contentJson = null;
      try {
        // The content must parse as a JSON object. optString and optJSONObject return empty or
        // null values for the keys serviceType, data, fromId and toId when they are missing,
        // rather than throwing.
        contentJson = new JSONObject(message.getContent());
        RequestDispatcher.getInstance().requestAutoReply(account, new AutoReplyCallback(this), contentJson.optString("serviceType"), contentJson.optJSONObject("data"), contentJson.optString("fromId"), contentJson.optString("toId"), (int) conversationHashCode);
      } catch (JSONException e) {
        // Content that is not valid JSON is only printed, so no auto-reply request is made.
        e.printStackTrace();
      }
    }

  }


  /**
   * Adapts one send to the caller's callback. It updates the message's send state and records
   * timing analytics, then relays each outcome through a Runnable posted on mainHandler.
   */
  class SendCallback implements IWxCallback{

    YWMessage message;
    IWxCallback callback;
    /**
     * Starting at -100 makes the first progress report always pass the throttle in onProgress.
     */
    protected int lastProgress=-100;
    private long sendType;//1表示P2P，2表示群聊；
    /**
     * Taken from elapsedRealtime, so the durations sent to analytics are unaffected by wall-clock
     * changes.
     */
    private long startTime;

    public SendCallback(YWMessage message,int sendType,IWxCallback callback){
      this.message=message;
      this.callback=callback;
      this.sendType = sendType;
      this.startTime = SystemClock.elapsedRealtime();

    }
    @Override
    public void onSuccess(Object... result) {

      if(message instanceof Message){
        Message message1=(Message)message;
        // Only a result with exactly one element counts as success. A null result or any other
        // length resets the state to init and posts FailureRunnable, with no analytics event.
        if(result!=null&&result.length==1) {
          message1.setHasSend(YWMessageType.SendState.sended);
          mainHandler.post(new SuccessRunnable(this));
          // Example: a send started at 1000 ms that succeeds at 1350 ms gives sendTime 350, which
          // is sent as the string "350".
          long sendTime = SystemClock.elapsedRealtime()- startTime;
          // Only subtypes 8, 0, 1, 2 and 4 are recorded. Any other subtype, or a send type other
          // than 1 or 2, still posts the success but records no analytics event.
          if (message1.getSubType() == 8) {
            if (sendType == 1L) {
              // Success events pass false and "1"; onError sends the same event ids with true and
              // "0".
              UTWrapper.commitCustomUTEvent("Page_P2PChat", 65106, false, "8", "1", String.valueOf(sendTime), null);
            } else if(sendType == 2L){
              UTWrapper.commitCustomUTEvent("Page_TribeChat", 65107, false,"8", "1", String.valueOf(sendTime), null);
            }
          }else if (message1.getSubType() == 0) {
            if (sendType == 1L) {
              UTWrapper.commitCustomUTEvent("Page_P2PChat", 65106, false,"0", "1", String.valueOf(sendTime), null);
            } else if(sendType == 2L){
              UTWrapper.commitCustomUTEvent("Page_TribeChat", 65107, false, "0", "1", String.valueOf(sendTime), null);
            }
          }else if (message1.getSubType() == 1) {
            if (sendType == 1L) {
              UTWrapper.commitCustomUTEvent("Page_P2PChat", 65106, false, "1", "1", String.valueOf(sendTime), null);
            } else if(sendType == 2L){
              UTWrapper.commitCustomUTEvent("Page_TribeChat", 65107, false,"1", "1", String.valueOf(sendTime), null);
            }
          } else if (message1.getSubType() == 2) {
            if (sendType == 1L) {
              UTWrapper.commitCustomUTEvent("Page_P2PChat", 65106, false,"2", "1", String.valueOf(sendTime), null);
            } else if(sendType == 2L){
              UTWrapper.commitCustomUTEvent("Page_TribeChat", 65107, false, "2", "1", String.valueOf(sendTime), null);
            }
          } else if (message1.getSubType() == 4) {
            if (sendType == 1L) {
              UTWrapper.commitCustomUTEvent("Page_P2PChat", 65106, false, "4", "1", String.valueOf(sendTime), null);
            } else if(sendType == 2L){
              UTWrapper.commitCustomUTEvent("Page_TribeChat", 65107, false, "4", "1", String.valueOf(sendTime), null);
            }
          }
        }else{
          message1.setHasSend(YWMessageType.SendState.init);
          mainHandler.post(new FailureRunnable(this));
        }
      }

    }

    @Override
    public void onProgress(int progress) {
      WxLog.d(TAG,"progress"+progress);
      // Only ProgressReportable messages report progress, and only when the value has risen by
      // more than 4 since the last posted value. Example: 0 is posted (0 - -100 = 100), 3 is
      // dropped (3 - 0 = 3), and 5 is posted (5 - 0 = 5), since lastProgress moves only when a
      // value is posted.
      if (message instanceof ProgressReportable && (progress - lastProgress) > 4) {
        lastProgress = progress;
        mainHandler.post(new ProgressRunnable(this, progress));
      }
    }

    @Override
    public void onError(int errCode, String info) {
      // Instances that are not a Message skip the state reset and analytics, but their error is
      // still relayed below.
      if (message instanceof Message) {
        Message message1 = (Message) message;
        message1.setHasSend(YWMessageType.SendState.init);
        long sendTime = SystemClock.elapsedRealtime() - startTime;
        if (message1.getSubType() == 8) {
          if (sendType == 1L) {
            UTWrapper.commitCustomUTEvent("Page_P2PChat", 65106, true, "8", "0", String.valueOf(sendTime), null);
          } else if (sendType == 2L) {
            UTWrapper.commitCustomUTEvent("Page_TribeChat", 65107, true, "8", "0", String.valueOf(sendTime), null);
          }
        } else if (message1.getSubType() == 0) {
          if (sendType == 1L) {
            UTWrapper.commitCustomUTEvent("Page_P2PChat", 65106, true, "0", "0", String.valueOf(sendTime), null);
          } else if (sendType == 2L) {
            UTWrapper.commitCustomUTEvent("Page_TribeChat", 65107, true, "0", "0", String.valueOf(sendTime), null);
          }
        } else if (message1.getSubType() == 1) {
          if (sendType == 1L) {
            UTWrapper.commitCustomUTEvent("Page_P2PChat", 65106, true, "1", "0", String.valueOf(sendTime), null);
          } else if (sendType == 2L) {
            UTWrapper.commitCustomUTEvent("Page_TribeChat", 65107, true, "1", "0", String.valueOf(sendTime), null);
          }
        } else if (message1.getSubType() == 2) {
          if (sendType == 1L) {
            UTWrapper.commitCustomUTEvent("Page_P2PChat", 65106, true, "2", "0", String.valueOf(sendTime), null);
          } else if (sendType == 2L) {
            UTWrapper.commitCustomUTEvent("Page_TribeChat", 65107, true, "2", "0", String.valueOf(sendTime), null);
          }
        } else if (message1.getSubType() == 4) {
          if (sendType == 1L) {
            UTWrapper.commitCustomUTEvent("Page_P2PChat", 65106, true, "4", "0", String.valueOf(sendTime), null);
          } else if (sendType == 2L) {
            UTWrapper.commitCustomUTEvent("Page_TribeChat", 65107, true, "4", "0", String.valueOf(sendTime), null);
          }
        }
      }
      // Posted on every error, so the caller always receives errCode and info unchanged on the
      // main thread.
      mainHandler.post(new ErrorRunnable(this, errCode,info));
    }
  }
}
