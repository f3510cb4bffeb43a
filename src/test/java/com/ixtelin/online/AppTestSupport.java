package com.ixtelin.online;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Shared setup for the app's tests: the stand-in servers, and running the main looper while the
 * app's background threads (HTTP client, image loader, timers) post their answers to it.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the stand-in servers once; call it before anything loads SystemInfo. */
    public static String start() {
        return StandInServer.start();
    }

    /** Lets the HTTP client's 3 s cache of GET replies run out, so a GET reaches the server again. */
    public static void waitOutHttpCache() throws InterruptedException {
        Thread.sleep(3100);
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until the condition holds, while
     * background threads answer; fails after 10 s.
     */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 500) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Drags a pull-to-refresh view by hand far enough to refresh: up from the end of its list
     * (scrolled there first) or down from its start.
     */
    public static void pull(PullToRefreshBase<?> view, boolean fromEnd) {
        AbsListView list = view.getRefreshableView();
        list.setSelection(fromEnd ? list.getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        float from = fromEnd ? 400 : 100;
        float to = fromEnd ? 100 : 400;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
        for (int i = 1; i <= 3; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, from + (to - from) * i / 3, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, to, 0));
    }
}
