package com.ixtelin.online;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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

    /** Adds a user with this phone and password to the shop's state; its id. */
    public static int newUser(String phone, String password) {
        JsonArray users = ShopServer.state().getAsJsonArray("users");
        int id = 0;
        for (JsonElement e : users) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", ++id);
        user.addProperty("phone", phone);
        user.addProperty("password", password);
        user.addProperty("nickname", "用户" + id);
        user.addProperty("email", "");
        users.add(user);
        return id;
    }

    /**
     * Signs the user of this id in as the app's login does: the server keeps the new token on the
     * user, and the app stores the user with it.
     */
    public static void signIn(int userId) {
        JsonObject user = ShopServer.find(ShopServer.state().getAsJsonArray("users"), userId);
        user.addProperty("token", ShopServer.signIn(userId));
        new PreferenceWrapper(RuntimeEnvironment.getApplication(), "config_user_info")
                .putString("config_user", user.toString());
    }
}
