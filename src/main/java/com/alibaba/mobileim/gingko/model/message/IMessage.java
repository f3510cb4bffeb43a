package com.alibaba.mobileim.gingko.model.message;

/**
 * A message kind of the IM model.
 */
public interface IMessage {
}
