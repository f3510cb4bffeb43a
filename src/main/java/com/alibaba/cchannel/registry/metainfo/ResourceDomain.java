/*
 * Groups resources into three domains, kept on each Resource as its domain field.
 */
package com.alibaba.cchannel.registry.metainfo;

/**
 * 资源所属的域
 */
public enum ResourceDomain {
    CHANNEL, PUSH, APP
}
