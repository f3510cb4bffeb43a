/*
 * Exercises JNIUtil.callJavaFunc, the entry the push library calls to get Java-side services by
 * command number. Each call fills a CallJavaNode with inputs and reads the result back from its
 * ra1, rl1 or rcode field. ChannelService is created first so the commands have a running push
 * service.
 */
package com.alibaba.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import com.alibaba.cchannel.core.ChannelService;

import java.math.BigInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

/** The push library's calls into Java (JNIUtil.callJavaFunc), once the push service runs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JNIUtilTest {

    /**
     * Fills the node's inputs, runs the command and returns the same node, so the caller can read
     * whichever result field that command sets.
     */
    private static CallJavaNode call(int cmd, byte[] a1, byte[] a2, String s1, long l1) {
        CallJavaNode node = new CallJavaNode();
        node.cmd = cmd;
        node.a1 = a1;
        node.a2 = a2;
        node.s1 = s1;
        node.l1 = l1;
        JNIUtil.callJavaFunc(node);
        return node;
    }

    @Test
    public void digestCipherStoreWakeLockAndScreenState() {
        Robolectric.buildService(ChannelService.class).create();

        // Command 1 digests its first byte array, and the 16-byte result is printed as 32 hex
        // digits; %032x puts back the leading zeros that BigInteger drops.
        byte[] md5 = call(1, "abc".getBytes(), null, null, 0).ra1;
        assertEquals("900150983cd24fb0d6963f7d28e17f72", String.format("%032x", new BigInteger(1, md5)));
        byte[] key = "0123456789abcdef".getBytes();
        // Commands 3 and 4 seal and open a message with the same 16-byte key, and only the round
        // trip is checked.
        byte[] sealed = call(3, key, "sixteen byte msg".getBytes(), null, 0).ra1;
        assertArrayEquals("sixteen byte msg".getBytes(), call(4, key, sealed, null, 0).ra1);

        // Command 10 stores a long under a name and command 11 reads it into rl1; an unknown name
        // gives -1.
        call(10, null, null, "heartbeat", 270);
        assertEquals(270, call(11, null, null, "heartbeat", -1).rl1);
        assertEquals(-1, call(11, null, null, "unknown", -1).rl1);

        // Commands 5 and 6 take and release a wake lock, seen through the latest lock the shadow
        // recorded.
        call(5, null, null, null, 0);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        call(6, null, null, null, 0);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Command 7 gives rcode 0 in the default screen state and 1 once the power manager reports
        // the screen off.
        assertEquals(0, call(7, null, null, null, 0).rcode);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        assertEquals(1, call(7, null, null, null, 0).rcode);
    }
}
