/*
 * Enumerates the kinds of value a resource call may return.
 */
package com.alibaba.cchannel.registry.enums;

/**
 * 返回值类型
 */
public enum Type {
    LIST, MAP, SET, STRING, BOOL, BYTE, CHAR, SHORT, LONG, DOUBLE, STRUCT
}
