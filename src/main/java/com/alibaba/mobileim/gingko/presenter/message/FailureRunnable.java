/*
 * Posted by SendCallback.onSuccess when the result lacks exactly one element, and reports this to
 * the caller as an error with code 0.
 */
package com.alibaba.mobileim.gingko.presenter.message;

class FailureRunnable implements Runnable {
  final MessageSender2.SendCallback sendCallback;

  FailureRunnable(MessageSender2.SendCallback sendCallback) {
    this.sendCallback = sendCallback;
  }

  @Override
  public void run() {
    if (sendCallback.callback != null) {
      sendCallback.callback.onError(0, "");
    }
  }
}
