/*
 * A plain notice record; PushNotificationManager reads title, content, action, notifyTime,
 * vibrate, tip and msgId.
 */
package com.alibaba.tcms.notice;

/**
 * 服务器指定的通知
 */
public class NoticeVO {
    public String appId;
    public long msgId;
    public int ack;
    public String eventId;
    public String title;
    public String content;
    public String action;
    public String iconUrl;
    public long notifyTime;
    public boolean vibrate;
    public boolean tip;
}
