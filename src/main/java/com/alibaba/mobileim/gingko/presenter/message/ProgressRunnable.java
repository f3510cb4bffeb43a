/*
 * Carries one throttled progress value from SendCallback.onProgress onto the main thread and
 * passes it to the caller's callback when one exists.
 */
package com.alibaba.mobileim.gingko.presenter.message;

class ProgressRunnable implements Runnable {
  final MessageSender2.SendCallback sendCallback;
  final int progress;

  ProgressRunnable(MessageSender2.SendCallback sendCallback, int progress) {
    this.sendCallback = sendCallback;
    this.progress = progress;
  }

  @Override
  public void run() {
    if (sendCallback.callback != null) {
      sendCallback.callback.onProgress(progress);
    }
  }
}
