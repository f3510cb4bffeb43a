/*
 * The list of apps allowed to upload. The constructor loads the last saved comma-joined list at
 * once and starts a background thread that fetches the remote config. When that config has an
 * "apps" array, the thread replaces the list and saves it again.
 */
package com.i.a.d;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.i.a.f.RemoteConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 允许上传数据的应用列表: 先用上次保存的列表, 同时在后台取在线配置中的新列表
 */
public class AppListStore {

    private final SharedPreferences prefs;

    /**
     * volatile so the list swapped in by the refresh thread is seen by readers on other threads.
     */
    private volatile List<String> appList;

    public AppListStore(Context context) {
        this.prefs = context.getSharedPreferences("analytics_apps", Context.MODE_PRIVATE);
        String saved = prefs.getString("apps", "");
        // A saved "a,b" becomes [a, b]; an empty string gives an empty list and not [""].
        this.appList = saved.length() == 0 ? new ArrayList<String>() : Arrays.asList(saved.split(","));
        new Thread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }).start();
    }

    private void refresh() {
        JSONObject config = RemoteConfig.fetchConfig();
        JSONArray apps = config == null ? null : config.optJSONArray("apps");
        // A failed fetch or a config without "apps" keeps the saved list.
        if (apps == null) {
            return;
        }
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < apps.length(); i++) {
            // optString turns a null or missing entry into an empty string rather than skipping
            // it.
            list.add(apps.optString(i));
        }
        appList = list;
        prefs.edit().putString("apps", TextUtils.join(",", list)).commit();
    }

    public List<String> getAppList() {
        return appList;
    }
}
