/*
 * Runs as a sticky Android service. On creation it obtains the shared RPC client, primes the
 * singletons the push library uses and registers its wake-up listener. It then forwards each
 * lifecycle callback to every registered listener. A wake-up sends an asynchronous "pull" request
 * and turns each returned JSON message into a broadcast limited to this package.
 */
package com.alibaba.cchannel.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.cchannel.push.receiver.ChannelWakeupListener;
import com.alibaba.cchannel.rpc.DefaultRPCServiceClient;
import com.alibaba.cchannel.rpc.ServiceInvokeException;
import com.alibaba.cchannel.rpc.ServiceRequest;
import com.alibaba.cchannel.rpc.ServiceRequestCallback;
import com.alibaba.cchannel.rpc.ServiceResponse;
import com.alibaba.tcms.ConnectionManager;
import com.alibaba.tcms.WakeLockManager;
import com.alibaba.util.NativeStoreProxy;
import com.alibaba.util.PhoneState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云通道服务: 唤醒时经 RPC 从推送服务器取回待投递的消息, 按消息中的 action 以广播投递给本应用,
 * 其余字段作为 extras.
 */
public class ChannelService extends Service {

    /**
     * Listeners receive onCreate, onStartCommand and onDestroy in the order they were added.
     */
    private final List<ServiceListener> listeners = new ArrayList<ServiceListener>();

    private DefaultRPCServiceClient rpcClient;

    @Override public void onCreate() {
        super.onCreate();
        // The client is set before the listeners' onCreate runs, so wakeup already works if a
        // listener calls it during creation.
        rpcClient = DefaultRPCServiceClient.getInstance(this);
        // the push library's calls into Java (JNIUtil) work with the service's context
        WakeLockManager.getInstance(this);
        ConnectionManager.getInstance().init(this);
        PhoneState.getInstance().init(this);
        NativeStoreProxy.init(this);
        listeners.add(new ChannelWakeupListener(this, this));
        for (ServiceListener listener : listeners) {
            listener.onCreate();
        }
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        for (ServiceListener listener : listeners) {
            listener.onStartCommand(intent, flags, startId);
        }
        // START_STICKY asks the system to recreate the service after it is killed, and the restart
        // can pass a null intent that listeners must accept.
        return START_STICKY;
    }

    @Override public void onDestroy() {
        for (ServiceListener listener : listeners) {
            listener.onDestroy();
        }
        // Listeners are torn down before the base class, while the service is still live.
        super.onDestroy();
    }

    @Override public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is only ever started.
        return null;
    }

    /**
     * 连接推送服务器并投递待收的消息
     */
    public void wakeup() {
        // The call returns at once and results arrive through the callback; network and other
        // failures are only logged.
        rpcClient.call(new ServiceRequest("pull", new byte[0]), new ServiceRequestCallback() {
            @Override public void networkException() {
                Log.w("CCP", "network unavailable, messages stay on the server");
            }

            @Override public void onFailed(ServiceInvokeException e) {
                Log.e("CCP", "fail to pull messages", e);
            }

            @Override public void onSuccess(ServiceResponse response) {
                try {
                    // The response data must be a JSON array of message objects; text that is not
                    // such an array ends in the JSONException branch.
                    deliver(new JSONArray(response.getData()));
                } catch (JSONException e) {
                    Log.e("CCP", "bad messages:" + response.getData(), e);
                }
            }
        });
    }

    /**
     * Broadcasts one intent per message in array order; a message without an action, or one that
     * is not an object, throws and stops delivery of the rest, while earlier ones stay sent.
     */
    private void deliver(JSONArray messages) throws JSONException {
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            Intent intent = new Intent(message.getString("action"));
            // Limiting the intent to this app's package keeps the broadcast from reaching other
            // apps.
            intent.setPackage(getPackageName());
            for (Iterator<String> keys = message.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = message.get(key);
                // Example: {"action":"a.PUSH","id":7,"text":"hi"} gives action a.PUSH, an int
                // extra id=7 and a String extra text="hi"; booleans, doubles and nested JSON
                // become their String form.
                if (value instanceof Integer) {
                    intent.putExtra(key, (Integer) value);
                } else if (value instanceof Long) {
                    intent.putExtra(key, (Long) value);
                } else if (!"action".equals(key)) {
                    intent.putExtra(key, String.valueOf(value));
                }
            }
            sendBroadcast(intent);
        }
    }
}
