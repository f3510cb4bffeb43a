/*
 * Reads a message biz JSON whose "biz" member is itself a JSON string. That inner text is parsed
 * into a NotifyInfo, which is then mapped onto a new NotifyPlugin. A failure at either level gives
 * null instead of a partial plugin.
 */
package com.alibaba.mobileim.channel.itf.notify;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.itf.mimsc.NotifyPlugin;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyInfoParser {

    /**
     * 解析出需要的字段
     */
    public static NotifyPlugin parseNotifyPlugin(String msgBiz) {
        NotifyPlugin plugin = null;
        try {
            JSONObject jb = new JSONObject(msgBiz);
            String biz = null;
            // Without a biz key, biz stays null, parseNotifyInfo returns null and no plugin is
            // built.
            if (jb.has("biz")) {
                biz = jb.getString("biz");
            }
            NotifyInfo info = parseNotifyInfo(biz);
            if (info != null) {
                plugin = new NotifyPlugin();
                plugin.setData(info.getData());
                // The inner type becomes the extra flag, fromappid becomes the app id and toappid
                // becomes the bind pid.
                plugin.setExtraFlag(info.getType());
                plugin.setMsgbody(info.getSummary());
                plugin.setAppId(info.getFromAppId());
                plugin.setBindPid(info.getToAppId());
                plugin.setSyncFlag("" + info.getFlag());
            }
        } catch (JSONException e) {
        }

        return plugin;
    }

    /**
     * Returns null for null or empty text, when the text is not a JSON object, or when any present
     * field has the wrong type; absent fields stay null or zero.
     */
    private static NotifyInfo parseNotifyInfo(String text) {
        NotifyInfo info = null;
        if (!TextUtils.isEmpty(text)) {
            info = new NotifyInfo();
        } else {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            if (json.has("summary")) {
                info.setSummary(json.getString("summary"));
            }
            if (json.has("type")) {
                info.setType(json.getInt("type"));
            }
            if (json.has("data")) {
                String data = json.getString("data");
                info.setData(data);
            }
            if (json.has("fromappid")) {
                info.setFromAppId(json.getInt("fromappid"));
            }
            if (json.has("toappid")) {
                info.setToAppId(json.getInt("toappid"));
            }
            if (json.has("flag")) {
                info.setFlag(json.getInt("flag"));
            }
        } catch (JSONException e) {
            info = null;
        }
        return info;
    }

}
