/*
 * Describes a set type by the schema of its elements, held in one final field.
 */
package com.alibaba.cloud.channel.data.schema;

/**
 * 集合, 元素类型为 elementSchema
 */
public class SetSchema implements Schema {

    public final Schema elementSchema;

    public SetSchema(Schema elementSchema) {
        this.elementSchema = elementSchema;
    }
}
