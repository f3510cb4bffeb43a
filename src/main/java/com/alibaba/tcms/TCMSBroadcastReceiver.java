/*
 * Receives broadcasts from the push channel and about package changes, and routes each one first
 * by intent action and then by the XPush message type. NOTICE_TYPE payloads are parsed as JSON and
 * given to a MessageDispatcher on a new thread, which calls back into convert2Obj, processPushData
 * or processPushTypeMessage. DATA_TYPE payloads go straight to processPushData. Status, connection
 * and client-ID messages reach the PushListener from PushListenerHolder or the LifecycleListeners
 * in ListenerRegistry, and package removal or replacement reaches the ClientListeners. The client
 * ID is kept in the default SharedPreferences under push_client_id_key, and most message branches
 * record an analytics event before acting.
 */
package com.alibaba.tcms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.tcms.listeners.ClientListener;
import com.alibaba.tcms.listeners.LifecycleListener;
import com.alibaba.tcms.listeners.ListenerRegistry;
import com.alibaba.tcms.notice.NoticeVO;
import com.alibaba.tcms.track.EventTrackManager;
import com.alibaba.tcms.utils.PushLog;
import com.alibaba.tcms.utils.SDKUtils;

import java.util.Collection;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息接收器
 */
public class TCMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * Also used by MessageDispatcher for its log lines.
     */
    protected static final String TAG = TCMSBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        String actionName = intent.getAction();
        // A broadcast with no action is dropped here; without this check the equals calls below
        // would fail on a null action.
        if (TextUtils.isEmpty(actionName)) {
            return;
        }

        // Read once per broadcast and passed as the last argument of every commitEvent in this
        // method.
        String mAppkey = SDKUtils.getAppMeta(context, "appkey");
        Properties eventProperties = new Properties();
        if (actionName.equals("com.alibaba.tcms.TCMSRECEIVER")) {

            // Payload, type and message ID are all read from the intent through XPushManager
            // before the type is checked.
            String xpushData = XPushManager.getInstance().getMessage(intent);
            String xpushType = XPushManager.getInstance().getMessageType(intent);
            long msgId = XPushManager.getInstance().getMessageId(intent);

            // An empty type stops processing, and a type that matches no branch below falls
            // through to the final return without any action.
            if (TextUtils.isEmpty(xpushType)) {
                PushLog.i(TAG, "receive type is empty!");
                return;
            } else if (xpushType.equals("NOTICE_TYPE")) {
                // 服务器指定的通知 由SDK统一管理
                PushLog.d(TAG, "begin---NOTICE_TYPE---data:" + xpushData);
                if (TextUtils.isEmpty(xpushData)) {
                    PushLog.i(TAG, "data is empty!");
                    return;
                }

                int jsonType;
                String data_key = null;
                String eventId = null;
                Integer ack = null;
                try {
                    JSONObject jsonObject = new JSONObject(xpushData);
                    // "type" is required: a missing or non-integer value throws JSONException,
                    // which is logged and drops the message. "data", "ack" and "eventid" are
                    // optional and stay null. For example, {"type":1,"data":"...","ack":1} gives
                    // jsonType 1, ack 1 and a null eventId.
                    jsonType = jsonObject.getInt("type");
                    if (jsonObject.has("data")) {
                        data_key = jsonObject.getString("data");
                    }

                    if (jsonObject.has("ack"))
                        ack = jsonObject.getInt("ack");

                    if (jsonObject.has("eventid"))
                        eventId = jsonObject.getString("eventid");
                } catch (JSONException e) {
                    PushLog.e(TAG, e);
                    return;
                }

                // 数据统计 通知到达
                eventProperties.clear();
                eventProperties.setProperty("appname", context.getPackageName());
                // The arrival event is recorded on the receiver's thread before dispatch; its ack
                // flag is true only when ack is present and positive.
                EventTrackManager
                        .getEventTrack()
                        .commitEvent("3",
                                null, "" + msgId, eventId, null, eventProperties,
                                (ack != null && ack > 0), mAppkey);
                // Notification and callback work move to a separate thread, and the dispatcher
                // receives only the inner data string, not the whole payload.
                new Thread(
                        new MessageDispatcher(
                                this, jsonType, context, msgId, eventId, ack, mAppkey, data_key))
                        .start();
            } else if (xpushType.equals("DATA_TYPE")) {
                // 透传消息 由SDK转发至receiver统一处理
                PushLog.d(TAG, "begin---DATA_TYPE---data:" + xpushData);
                if (TextUtils.isEmpty(xpushData)) {
                    PushLog.i(TAG, "data is empty!");
                    return;
                }

                // For DATA_TYPE, the event ID and ack come from intent extras, not from the
                // payload. ack defaults to 0 when the extra is absent, which makes the flag false.
                String event_id = intent.getStringExtra("xpush_event_id");
                int ack = intent.getIntExtra("xpush_ack", 0);

                // 数据统计 通知处理
                eventProperties.clear();
                eventProperties.setProperty("appname", context.getPackageName());
                EventTrackManager
                        .getEventTrack()
                        .commitEvent("4",
                                null, "" + msgId, event_id, null, eventProperties,
                                (ack > 0), mAppkey);

                // The payload is handed over unparsed, exactly as received.
                processPushData(context, xpushData);
            } else if (xpushType.equals("URL_VIEW_TYPE")) {
                // 通过浏览器打开指定URL
                PushLog.d(TAG, "begin---URL_VIEW_TYPE---data:" + xpushData);

                if (TextUtils.isEmpty(xpushData)) {
                    PushLog.i(TAG, "data is empty!");
                    return;
                }

                String event_id = intent.getStringExtra("xpush_event_id");
                int ack = intent.getIntExtra("xpush_ack", 0);

                // 数据统计 通知处理
                EventTrackManager
                        .getEventTrack()
                        .commitEvent("4",
                                null, "" + msgId, event_id, null, null,
                                (ack > 0), mAppkey);
                // The payload is parsed as a URI for a VIEW intent. FLAG_ACTIVITY_NEW_TASK is
                // required because a receiver's context is not an Activity.
                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(xpushData));
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(viewIntent);

            } else if (xpushType.equals("XPUSH_NOTICE_CLEAR")) {
                // 通知清除 仅做数据统计
                PushLog.d(TAG, "begin---XPUSH_NOTICE_CLEAR");

                String xpush_app_name = intent.getStringExtra("xpush_app_name");
                // The clear event is counted only when the broadcast names this app's own package;
                // clears for other packages are ignored.
                if (!TextUtils.isEmpty(xpush_app_name) && context.getPackageName().equals(xpush_app_name)) {
                    String xpush_event_id = intent.getStringExtra("xpush_event_id");
                    int xpush_ack = intent.getIntExtra("xpush_ack", 0);
                    // 数据统计 通知处理
                    EventTrackManager
                            .getEventTrack()
                            .commitEvent(
                                    "18",
                                    null,
                                    "" + msgId,
                                    xpush_event_id,
                                    null,
                                    null,
                                    (xpush_ack > 0),
                                    mAppkey);
                }

            } else if (xpushType.equals("com.alibaba.tcms.status.DISABLE")) {
                // xpush服务停用
                PushLog.d(TAG, "begin---com.alibaba.tcms.status.DISABLE");
                // Reports the stopped service to the PushListener, if one is registered.
                notifyServiceDisable();
            } else if (xpushType.equals("com.alibaba.tcms.status.ENABLE")) {
                // xpush服务启用
                PushLog.d(TAG, "begin---com.alibaba.tcms.status.ENABLE");
                // Reports the running service and also starts a client-ID lookup.
                notifyServiceEnable();
            } else if (xpushType.equals("com.alibaba.tcms.channel.CONNECTIONED")) {
                // xpush链接成功
                String channelKey = intent.getStringExtra("push_channel_key");
                PushLog.d(TAG, "begin---com.alibaba.tcms.channel.CONNECTIONED---with channel key:" + channelKey);
                // An empty key does nothing. "ALL" calls onForeground on every registered
                // lifecycle listener; any other key calls only the listener registered under that
                // key.
                if (!TextUtils.isEmpty(channelKey)) {
                    Map<String, LifecycleListener> listeners = ListenerRegistry.getInstance().getLifecycleListeners();
                    if ("ALL".equals(channelKey)) {
                        Collection<LifecycleListener> lcs = listeners.values();
                        // Both the values collection and each entry are null-checked, so a
                        // registry holding null listeners is tolerated.
                        if (lcs != null && !lcs.isEmpty()) {
                            for (LifecycleListener listener : lcs) {
                                if (listener != null) {
                                    listener.onForeground();
                                }
                            }
                        }
                    } else {
                        LifecycleListener listener = listeners.get(channelKey);
                        if (listener != null) {
                            listener.onForeground();
                        }
                    }
                }
            } else if (xpushType.equals("com.alibaba.tcms.channel.CONNECTIONFAILS")) {
                // xpush链接失败
                String channelKey = intent.getStringExtra("push_channel_key");
                PushLog.d(TAG, "begin---com.alibaba.tcms.channel.CONNECTIONFAILS---with channel key:" + channelKey);
                // Mirrors the connected branch with onBackground: "ALL" reaches every listener,
                // another key reaches one, and an empty key reaches none.
                if (!TextUtils.isEmpty(channelKey)) {
                    Map<String, LifecycleListener> listeners = ListenerRegistry.getInstance().getLifecycleListeners();
                    if ("ALL".equals(channelKey)) {
                        Collection<LifecycleListener> lcs = listeners.values();
                        if (lcs != null && !lcs.isEmpty()) {
                            for (LifecycleListener listener : lcs) {
                                if (listener != null) {
                                    listener.onBackground();
                                }
                            }
                        }
                    } else {
                        LifecycleListener listener = listeners.get(channelKey);
                        if (listener != null) {
                            listener.onBackground();
                        }
                    }
                }
            } else if (xpushType.equals("com.alibaba.tcms.DEVICE_INVALID")) {
                // xpush devid不存在
                PushLog.d(TAG, "begin---com.alibaba.tcms.DEVICE_INVALID");
                // 需清除本地持有的devId和clientId
                PersistManager.getInstance().putString(context.getApplicationContext(), "push_device_id_key_v1", "");
                // The device ID and client ID are set to empty strings rather than removed. commit
                // writes synchronously, so both are cleared before notifyDeviceIdInvalid runs, and
                // that method has an empty body in this class.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
                editor.putString("push_client_id_key", "");
                editor.commit();
                notifyDeviceIdInvalid();
            } else if (xpushType.equals("com.alibaba.tcms.CLIENTID_UPDATE")) {
                // xpush clientID更新
                PushLog.d(TAG, "begin---com.alibaba.tcms.CLIENTID_UPDATE---clientID:" + xpushData);
                if (TextUtils.isEmpty(xpushData)) {
                    PushLog.i(TAG, "data is empty!");
                    return;
                }
                // The ID is stored here even with no listener registered, because
                // notifyClientIdUpdate writes the same key again only when a listener exists.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
                editor.putString("push_client_id_key", xpushData);
                editor.commit();

                // 数据统计
                EventTrackManager
                        .getEventTrack()
                        .commitEvent("19",
                                null, "" + msgId, null, null, null, true, mAppkey);
                // The update event is recorded with a fixed true ack flag before listeners are
                // told.
                notifyClientIdUpdate(context, xpushData);
            }

        } else if (actionName.equals(Intent.ACTION_PACKAGE_FULLY_REMOVED)) {
            // 应用卸载 清理所有本地通道信息
            String data = intent.getDataString();
            PushLog.i(TAG, "remove app:" + data);
            if (!TextUtils.isEmpty(data)) {
                // Strips the scheme from the data string, so "package:com.example.app" becomes
                // "com.example.app".
                String appName = data.replace("package:", "");
                if (!TextUtils.isEmpty(appName)) {
                    Collection<ClientListener> listeners = ListenerRegistry.getInstance().getClientListeners();
                    if (listeners != null && !listeners.isEmpty()) {
                        for (ClientListener listener : listeners) {
                            // Each registered ClientListener is told, via onDetach, that the
                            // removed package has gone.
                            listener.onDetach(context, appName);
                        }
                    }
                }
            }
        } else if (actionName.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            // 应用被替换 通知各客户端监听器
            String data = intent.getDataString();
            PushLog.i(TAG, "replaced app:" + data);
            if (!TextUtils.isEmpty(data)) {
                // A replaced package is reported to each ClientListener through onAttach.
                String appName = data.replace("package:", "");
                Collection<ClientListener> listeners = ListenerRegistry.getInstance().getClientListeners();
                if (listeners != null && !listeners.isEmpty()) {
                    for (ClientListener listener : listeners) {
                        listener.onAttach(context, appName);
                    }
                }
            }
        }
        return;
    }

    /**
     * 转换为NOTICE对象
     */
    final NoticeVO convert2Obj(String jsonString) {
        // Only "content" is required: malformed JSON or a missing content field returns null.
        // Every other field is optional and keeps the NoticeVO default when absent.
        try {
            JSONObject object = new JSONObject(jsonString);
            NoticeVO noticeObj = new NoticeVO();
            noticeObj.content = object.getString("content");
            if (object.has("title")) {
                noticeObj.title = object.getString("title");
            }
            if (object.has("action")) {
                noticeObj.action = object.getString("action");
            }
            if (object.has("icon")) {
                noticeObj.iconUrl = object.getString("icon");
            }
            if (object.has("notifyTime")) {
                noticeObj.notifyTime = object.getLong("notifyTime");
            }
            if (object.has("vibrate")) {
                // Any non-zero integer means true, so 2 gives true and 0 gives false; "tong" sets
                // tip the same way.
                noticeObj.vibrate = (object.getInt("vibrate") == 0) ? false
                        : true;
            }
            if (object.has("tong")) {
                noticeObj.tip = (object.getInt("tong") == 0) ? false : true;
            }
            return noticeObj;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Called from onReceive on the receiver's thread for DATA_TYPE and from MessageDispatcher on a
     * worker thread for type 0, so the listener may run on either thread.
     */
    protected void processPushData(Context context, String data) {
        Log.i(TAG, "begin---onCustomPushData---");
        PushListener pushListener = PushListenerHolder.getInstance().getPushListener();
        if (pushListener != null) {
            pushListener.onCustomPushData(context, data);
        } else {
            Log.i(TAG, "push listener is empty. pls check!");
        }
    }

    /**
     * Reports true first and then fetches the client ID on a new thread, so the ID reaches
     * onClientIdUpdate later and off the receiver's thread.
     */
    protected void notifyServiceEnable() {
        PushLog.d(TAG, "notifyServiceEnable------");
        PushListener pushListener = PushListenerHolder.getInstance().getPushListener();
        if (pushListener != null) {
            pushListener.onServiceStatus(true);
            new Thread(new ClientIdFetcher(this, pushListener)).start();
        } else {
            PushLog.d(TAG, "notifyServiceDisable listener is empty");
        }
    }

    /**
     * Reports false only; no client-ID lookup follows.
     */
    protected void notifyServiceDisable() {
        PushLog.d(TAG, "notifyServiceDisable------");
        PushListener pushListener = PushListenerHolder.getInstance().getPushListener();
        if (pushListener != null) {
            pushListener.onServiceStatus(false);
        } else {
            PushLog.d(TAG, "notifyServiceDisable listener is empty");
        }
    }

    protected void notifyDeviceIdInvalid() {

    }

    /**
     * Writes the preference and calls the listener only when a listener exists and the ID is
     * non-empty. This write uses the given context rather than the application context.
     */
    protected void notifyClientIdUpdate(Context context, String clientId) {
        PushListener pushListener = PushListenerHolder.getInstance().getPushListener();
        if (pushListener != null && !TextUtils.isEmpty(clientId)) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("push_client_id_key", clientId);
            editor.commit();
            pushListener.onClientIdUpdate(clientId);
        }
    }

    /**
     * Receives the NOTICE_TYPE types that MessageDispatcher does not handle itself. With no
     * PushTypeListener registered, the message is dropped silently.
     */
    protected void processPushTypeMessage(
            Context context,
            int type, String data) {
        PushTypeListener pushListener = PushTypeHolder.getInstance().getPushTypeListener();
        if (pushListener != null) {
            pushListener.onPushTypeMessage(context, type, data);
        }
    }

}
