/*
 * Runs the push channel against the local PushServer. Messages queued with PushServer.push are
 * fetched when ChannelService gets a wakeup command. They then go through TCMSBroadcastReceiver to
 * the PushListener set in setUp. A single Listener records what arrives, and await polls it while
 * idling the main looper, because delivery crosses threads. One test covers start-up, the client
 * id and recovery after the server drops its sessions; the other covers data, notice and
 * connection messages.
 */
package com.alibaba.tcms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.alibaba.cchannel.core.ChannelService;
import com.alibaba.tcms.listeners.LifecycleListener;
import com.alibaba.tcms.listeners.ListenerRegistry;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.PushServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushChannelTest {

    private final Listener listener = new Listener();

    @Before
    public void setUp() {
        // The server must be running before any wakeup, because each wakeup pulls queued messages
        // from it.
        StandInServer.start();
        PushListenerHolder.getInstance().setPushListener(listener);
        // as the manifest declares it (Robolectric registers no manifest receivers from the
        // packaged resources alone)
        RuntimeEnvironment.getApplication().registerReceiver(new TCMSBroadcastReceiver(),
                new IntentFilter("com.alibaba.tcms.TCMSRECEIVER"));
    }

    @Test
    public void channelInitialisesFetchesTheClientIdAndRenewsAnInvalidSessionOnce() throws Exception {
        PushServer.push(message("com.alibaba.tcms.status.ENABLE", null));
        wakeUp();
        // The enable status has to produce a client id from the server before later pushes are
        // checked.
        await(() -> listener.clientId != null);
        assertTrue(listener.enabled);
        assertTrue(listener.clientId.startsWith("client-"));

        // the server forgets every session: the pull is refused as INVALID_SID, and retried once
        // on a new session
        PushServer.dropSessions();
        // Only this push and one wakeup follow the dropped sessions, so the data arrives only if
        // the refused pull is retried.
        PushServer.push(message("DATA_TYPE", "after restart"));
        wakeUp();
        await(() -> listener.data.contains("after restart"));
    }

    @Test
    public void pushedMessagesReachTheListenersRegisteredForThem() throws Exception {
        final boolean[] foreground = new boolean[1];
        ListenerRegistry.getInstance().addLifecycleListener(new LifecycleListener() {
            @Override public void onBackground() {
            }

            @Override public void onForeground() {
                foreground[0] = true;
            }
        });
        PushServer.push(message("DATA_TYPE", "plain data"));
        // The notice payload is itself JSON, and the listener is expected to get just its data
        // field.
        PushServer.push(message("NOTICE_TYPE", "{\"type\":0,\"data\":\"notice data\"}"));
        JsonObject connected = message("com.alibaba.tcms.channel.CONNECTIONED", null);
        // A connected message with channel key ALL is expected to trigger the lifecycle listener's
        // foreground callback.
        connected.addProperty("push_channel_key", "ALL");
        PushServer.push(connected);
        wakeUp();
        await(() -> listener.data.contains("plain data") && listener.data.contains("notice data") && foreground[0]);
    }

    private static JsonObject message(String type, String data) {
        // Every message names the TCMS receiver action; xpush_data is left out when data is null,
        // as it is for status messages.
        JsonObject message = new JsonObject();
        message.addProperty("action", "com.alibaba.tcms.TCMSRECEIVER");
        message.addProperty("xpush_type", type);
        message.addProperty("xpush_msg_id", 7);
        if (data != null) {
            message.addProperty("xpush_data", data);
        }
        return message;
    }

    private static void wakeUp() {
        Intent wakeup = new Intent().putExtra("action_type", "action_wakeup");
        // Each call builds a new ChannelService and starts it with the wakeup command as start id
        // 1.
        Robolectric.buildService(ChannelService.class, wakeup).create().startCommand(0, 1);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Runs at most 500 rounds of a main-looper idle plus a 20 ms sleep, about 10 s, after
        // which the final assert reports a condition that is still false.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    private static class Listener implements PushListener {
        /**
         * Push callbacks write these fields and await reads them, and the volatile fields and
         * copy-on-write list let the polling thread see those writes.
         */
        final List<String> data = new CopyOnWriteArrayList<String>();
        volatile boolean enabled;
        volatile String clientId;

        @Override public void onCustomPushData(Context context, String data) {
            this.data.add(data);
        }

        @Override public void onServiceStatus(boolean enabled) {
            this.enabled = enabled;
        }

        @Override public void onClientIdUpdate(String clientId) {
            this.clientId = clientId;
        }
    }
}
