/*
 * Describes a list type by the schema of its elements, held in one final field.
 */
package com.alibaba.cloud.channel.data.schema;

/**
 * 列表, 元素类型为 elementSchema
 */
public class ListSchema implements Schema {

    public final Schema elementSchema;

    public ListSchema(Schema elementSchema) {
        this.elementSchema = elementSchema;
    }
}
