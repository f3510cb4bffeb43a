package com.alibaba.mobileim.gingko.presenter.contact.handler;

/**
 * What keeps the contacts that a tribe's member list names.
 */
public interface ContactHandler {
}
