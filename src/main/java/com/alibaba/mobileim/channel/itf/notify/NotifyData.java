/*
 * Holds values read from a BIZ object; strings default to empty and numbers to zero.
 */
package com.alibaba.mobileim.channel.itf.notify;

// 用来保存解析出的各种字段值
class NotifyData {
    int tmpId;
    String title = "";
    String summary = "";
    String bizType = "";
    String itemId = "";
    String action = "";
    int bizMode = 0;
    int expTime = 0;
    String icon = "";
    String body = "";

}
