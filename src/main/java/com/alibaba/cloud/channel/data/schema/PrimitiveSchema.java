/*
 * Enumerates the fixed scalar types a schema can name directly.
 */
package com.alibaba.cloud.channel.data.schema;

/**
 * 基本类型
 */
public enum PrimitiveSchema implements Schema {
    BOOL, BYTE, CHAR, I16, I32, I64, DOUBLE, STRING
}
