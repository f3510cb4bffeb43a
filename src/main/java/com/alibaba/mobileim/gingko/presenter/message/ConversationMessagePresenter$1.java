package com.alibaba.mobileim.gingko.presenter.message;

import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * Hands the presenter's current message list to the callback; does nothing when no callback is
 * given.
 */
class ConversationMessagePresenter$1 implements Runnable
{
  final ConversationMessagePresenter presenter;
  final IWxCallback callback;

  ConversationMessagePresenter$1(ConversationMessagePresenter presenter, IWxCallback callback)
  {
    this.presenter = presenter;
    this.callback = callback;
  }

  @Override
  public void run() {
    if (this.callback != null)
      this.callback.onSuccess(new Object[] { this.presenter.messages });
  }
}
