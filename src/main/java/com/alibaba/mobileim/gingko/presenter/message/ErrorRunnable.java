/*
 * Carries an error code and message from SendCallback.onError onto the main thread and passes them
 * unchanged to the caller's callback, if one was given.
 */
package com.alibaba.mobileim.gingko.presenter.message;

class ErrorRunnable implements Runnable {
  final MessageSender2.SendCallback sendCallback;
  final int code;
  final String errorMessage;

  ErrorRunnable(MessageSender2.SendCallback sendCallback, int code, String errorMessage) {
    this.sendCallback = sendCallback;
    this.code = code;
    this.errorMessage = errorMessage;
  }

  @Override
  public void run() {
    if (sendCallback.callback != null) {
      sendCallback.callback.onError(code, errorMessage);
    }
  }
}
