/*
 * Describes a struct type by wrapping the Thrift struct header that stands for it.
 */
package com.alibaba.cloud.channel.data.schema;

import org.apache.thrift.protocol.TStruct;

/**
 * 结构体, 以 thrift 的结构头描述
 */
public class StructSchema implements Schema {

    public final TStruct struct;

    public StructSchema(TStruct struct) {
        this.struct = struct;
    }
}
