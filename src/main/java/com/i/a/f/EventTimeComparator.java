/*
 * Orders event objects ascending by a long read from each with optLong, so getEvents returns the
 * smallest value first; an object without that value counts as -1 and sorts before any
 * non-negative one.
 */
package com.i.a.f;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * 按时间来比较两个事件
 */
class EventTimeComparator implements Comparator<JSONObject> {

    final EventUploader uploader;

    EventTimeComparator(EventUploader uploader) {
        this.uploader = uploader;
    }
    
    @Override
    public int compare(JSONObject object1,JSONObject object2) {
        return compareTimes(object1, object2);
    }

    public int compareTimes(JSONObject lhs, JSONObject rhs) {
        Long time1 = lhs.optLong("", -1);
        Long time2 = rhs.optLong("", -1);
        return time1.compareTo(time2);
    }
}
