package com.alibaba.mobileim.gingko.presenter.message;

import android.os.AsyncTask;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.message.Message;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Loads messages from start off the main thread, then adds them to the presenter on the main
 * thread.
 */
class ConversationMessagePresenter$2 extends AsyncTask<Void, Void, Integer>
{
  final ConversationMessagePresenter presenter;
  final IWxCallback callback;
  final int start;
  final boolean throttle;
  private List<Message> messages = new LinkedList();

  ConversationMessagePresenter$2(ConversationMessagePresenter presenter, IWxCallback callback, int start, boolean throttle) {
    this.presenter = presenter;
    this.callback = callback;
    this.start = start;
    this.throttle = throttle;
  }

  @Override
  protected void onPreExecute() {
    if (this.callback != null) {
      // Progress 0 is reported before loading begins.
      this.callback.onProgress(0);
    }
    super.onPreExecute();
  }

  protected Integer loadMessages(Void[] params) {
    long startTime = System.currentTimeMillis();

    this.messages = this.presenter.loadMessages(this.start);

    long elapsed = System.currentTimeMillis() - startTime;

    // With throttle set, a load under 700 ms sleeps as long again: a 300 ms load waits 300 ms
    // more, about 600 ms in all.
    boolean loadedQuickly = elapsed < 700L;
    if (loadedQuickly)
      try {
        if (this.throttle)
          Thread.sleep(elapsed);
      }
      catch (InterruptedException e) {
        e.printStackTrace();
      }
    return Integer.valueOf(this.messages.size());
  }

  protected void onLoaded(Integer result)
  {
    long l = 0L;

    Iterator iterator = this.messages.iterator();

    while (iterator.hasNext()) {
      YWMessage message = (YWMessage)iterator.next();
      // Each divider depends on the previous message, whose value is carried in l, starting from
      // 0.
      l = this.presenter.applyTimeDivider((Message)message, l);
    }

    // The loaded messages go in front of those already held.
    this.presenter.messages.addAll(0, this.messages);
    for (MessageSender.ChangeListener listener : this.presenter.listeners)
    {
      listener.isReady();
    }

    if (this.callback != null)
      this.callback.onSuccess(new Object[] { this.presenter.messages });
  }

  @Override
  protected Integer doInBackground(Void[] params)
  {
    return loadMessages(params);
  }

  @Override
  protected void onPostExecute(Integer result) {
    onLoaded(result);

    super.onPostExecute(result);
  }
}
