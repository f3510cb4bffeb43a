/*
 * Mutable holder for a notification's summary, type, data, source and target app ids and flag.
 * NotifyInfoParser fills it field by field from a biz JSON string and then copies it into a
 * NotifyPlugin.
 */
package com.alibaba.mobileim.channel.itf.notify;

public class NotifyInfo {

    private String summary;
    private int type;
    private String data;
    private int fromAppId;
    private int toAppId;
    /**
     * Passed on to the plugin in its decimal string form, e.g. 3 becomes "3".
     */
    private int flag;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getFromAppId() {
        return fromAppId;
    }

    public void setFromAppId(int fromAppId) {
        this.fromAppId = fromAppId;
    }

    public int getToAppId() {
        return toAppId;
    }

    public void setToAppId(int toAppId) {
        this.toAppId = toAppId;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

}
