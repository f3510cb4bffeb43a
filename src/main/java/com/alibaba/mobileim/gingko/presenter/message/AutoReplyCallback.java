/*
 * Receives the outcome of an auto-reply request made by MessageSender2.sendMessageById and only
 * writes it to the log under the sender's tag: success is logged, errors with code and info, and
 * progress is ignored.
 */
package com.alibaba.mobileim.gingko.presenter.message;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;

class AutoReplyCallback implements IWxCallback{
  AutoReplyCallback(MessageSender2 messageSender2) {
      this.sender =messageSender2;
  }
  final MessageSender2 sender;


  @Override
  public void onSuccess(Object... result) {
    WxLog.d(MessageSender2.TAG,"reqAutoReply success");
  }

  @Override
  public void onProgress(int temp) {

  }

  @Override
  public void onError(final int errCode, final String info) {
    WxLog.w(MessageSender2.TAG,"reqAutoReply error"+errCode+"  info:"+info);
  }
}
