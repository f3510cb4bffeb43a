/*
 * Describes a map type by two final schemas, one for its keys and one for its values.
 */
package com.alibaba.cloud.channel.data.schema;

/**
 * 映射, 键与值的类型
 */
public class MapSchema implements Schema {

    public final Schema keySchema;

    public final Schema valueSchema;

    public MapSchema(Schema keySchema, Schema valueSchema) {
        this.keySchema = keySchema;
        this.valueSchema = valueSchema;
    }
}
