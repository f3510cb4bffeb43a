/*
 * Lists the two HTTP verbs an HTTP resource can be called with.
 */
package com.alibaba.cchannel.registry.metainfo;

public enum HttpMethod {
    GET, POST
}
