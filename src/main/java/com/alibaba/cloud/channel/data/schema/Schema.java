package com.alibaba.cloud.channel.data.schema;

/**
 * 数据类型描述
 */
public interface Schema {
}
