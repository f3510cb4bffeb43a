/*
 * Runs on the main thread after a successful send and hands the sent message, as the single
 * result, to the caller's callback if present.
 */
package com.alibaba.mobileim.gingko.presenter.message;

class SuccessRunnable implements Runnable {
  final MessageSender2.SendCallback sendCallback;

  SuccessRunnable(MessageSender2.SendCallback sendCallback) {
    this.sendCallback = sendCallback;
  }

  @Override
  public void run() {
    if (sendCallback.callback != null) {
          sendCallback.callback.onSuccess(sendCallback.message);
    }
  }
}
