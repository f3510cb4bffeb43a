/*
 * Holds one resource parameter as a name and a type given as free text rather than the Type enum.
 */
package com.alibaba.cchannel.registry.metainfo;

/**
 * 资源的参数: 名称与类型
 */
public class Param {

    private String name;

    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
