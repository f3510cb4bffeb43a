/*
 * Base for database-backed models, holding the table row's primary key.
 */
package com.alibaba.mobileim.gingko.model.database;

public class BaseModel {
    //表对应的主键
    protected int rowId;
}
