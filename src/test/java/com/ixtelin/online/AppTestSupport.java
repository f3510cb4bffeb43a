package com.ixtelin.online;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
     * Signs a seeded user of the shop stand-in in as the app keeps it (config_user_info): the
     * user's record with a token the stand-in gave.
     */
    public static void signIn(int userId) {
        com.google.gson.JsonObject user = null;
        for (com.google.gson.JsonElement e : standin.ShopServer.state().getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("id").getAsInt() == userId) {
                user = e.getAsJsonObject().deepCopy();
            }
        }
        user.addProperty("token", standin.ShopServer.signIn(userId));
        new com.ixtelin.online.util.PreferenceWrapper(org.robolectric.RuntimeEnvironment.getApplication(),
                "config_user_info").putString("config_user", user.toString());
    }
}
