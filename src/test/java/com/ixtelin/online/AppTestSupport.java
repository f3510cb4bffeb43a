package com.ixtelin.online;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.ixtelin.online.util.PreferenceWrapper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.ShopServer;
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

    /** Signs a seeded user in as the app keeps it (config_user_info), with a token the shop's stand-in knows. */
    public static void signIn(int userId) {
        new PreferenceWrapper(RuntimeEnvironment.getApplication(), "config_user_info").putString("config_user",
                "{\"id\":" + userId + ",\"token\":\"" + ShopServer.signIn(userId) + "\"}");
    }

    /** The HTML the app handed a WebView (Robolectric's WebView loads and shows nothing). */
    public static String webData(View webView) {
        return shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
    }
}
