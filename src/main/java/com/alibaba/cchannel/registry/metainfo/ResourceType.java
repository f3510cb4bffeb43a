package com.alibaba.cchannel.registry.metainfo;

/**
 * 资源种类: HTTP 接口或 HSF 服务
 */
public enum ResourceType {
    /**
     * Set separately from the subclass; nothing here ties HTTP to HttpResource.
     */
    HTTP, HSF
}
