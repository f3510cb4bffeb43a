package com.alibaba.mobileim.gingko.presenter.message;

import com.alibaba.mobileim.conversation.YWMessage;

import java.util.Comparator;

class ConversationMessagePresenter$3
  implements Comparator
{
  final ConversationMessagePresenter presenter;

  ConversationMessagePresenter$3(ConversationMessagePresenter presenter)
  {
    this.presenter = presenter;
  }

  @Override
  public int compare(Object first, Object second) {
    return compareMessages((YWMessage)first, (YWMessage)second);
  }

  /**
   * Ascending by time; on equal times the lower msgId comes first, and equal time and id give -1,
   * never 0.
   */
  public int compareMessages(YWMessage first, YWMessage second)
  {
    int i = 1;
    if (first.getTime() <= second.getTime()) {
      if (first.getTime() < second.getTime())
        i = -1;
      else if (first.getTime() == second.getTime()) {
        if (first.getMsgId() <= second.getMsgId())
          i = -1;
      }
      else
        i = 0;
    }
    return i;
  }
}
