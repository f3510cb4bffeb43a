/*
 * A JSON event whose equality and hash both come from its serialized text, so the two stay
 * consistent.
 */
package com.i.a.f;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条事件记录; 内容相同的两条记录相等, 以便从本地存储中删除已上传的记录
 */
public class EventRecord extends JSONObject {

    public EventRecord(String json) throws JSONException {
        super(json);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EventRecord && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
