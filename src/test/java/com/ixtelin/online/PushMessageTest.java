/*
 * Starts MainActivity, hands a message to PushManager.deliverMessage, which must report it
 * delivered, and waits until the message text is the latest toast.
 */
package com.ixtelin.online;

import static org.junit.Assert.assertTrue;

import com.baidu.android.pushservice.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A pushed message reaches the open screen, which shows its text. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    @Test
    public void pushStartedByTheMainScreenShowsTheMessage() {
        // The main screen is set up first, as it is what starts push here.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(PushManager.deliverMessage("今晚八点整点秒杀"));
        AppTestSupport.idleUntil(() -> "今晚八点整点秒杀".equals(ShadowToast.getTextOfLatestToast()));
    }
}
