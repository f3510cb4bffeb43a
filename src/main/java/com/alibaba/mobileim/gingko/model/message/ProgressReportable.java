package com.alibaba.mobileim.gingko.model.message;

/**
 * A message whose sending reports progress to the caller (MessageSender2).
 */
public interface ProgressReportable {
}
