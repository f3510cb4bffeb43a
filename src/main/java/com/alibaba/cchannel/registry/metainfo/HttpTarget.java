package com.alibaba.cchannel.registry.metainfo;

/**
 * HTTP 资源所在: 外部地址或内部服务
 */
public enum HttpTarget {
    /**
     * valueOf needs the exact upper-case names EXTERNAL or INTERNAL.
     */
    EXTERNAL, INTERNAL
}
