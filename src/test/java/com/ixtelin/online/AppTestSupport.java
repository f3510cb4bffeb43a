package com.ixtelin.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixtelin.online.util.PreferenceWrapper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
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
        // 3100 ms is 100 ms past the 3 s cache lifetime.
        Thread.sleep(3100);
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until the condition holds, while
     * background threads answer; fails after 10 s.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // The condition is checked before any wait, so one that already holds returns at once. 500
        // rounds of 20 ms give the 10 s limit.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 500) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                // A real sleep lets background threads make progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The main looper's clock then advances by the same 20 ms, so delayed posts come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Signs in, as Login does (the user and its token stored under "config_user_info"), a new
     * user of the shop stand-in who holds copies of seeded user 1's rows of the given tables, so
     * that a test changes only its own rows; returns the new user's id.
     */
    public static int signInNewUser(String... tables) {
        JsonObject user;
        // The shop state is read and changed under the ShopServer class lock, the same lock rows()
        // takes.
        synchronized (ShopServer.class) {
            JsonObject state = ShopServer.state();
            // A deep copy, so the new user shares no objects with seeded user 1.
            user = state.getAsJsonArray("users").get(0).getAsJsonObject().deepCopy();
            user.addProperty("id", nextId(state.getAsJsonArray("users")));
            state.getAsJsonArray("users").add(user);
            for (String table : tables) {
                JsonArray rows = state.getAsJsonArray(table);
                // The loop runs over a copy, so rows added here are not visited again. Each added
                // row is its own object.
                for (JsonElement e : rows.deepCopy()) {
                    JsonObject row = e.getAsJsonObject();
                    if (row.get("user_id").getAsInt() == 1) {
                        // The next id is worked out after every add, so ids stay distinct: with a
                        // highest id of 5, the copies get 6, then 7.
                        row.addProperty("id", nextId(rows));
                        row.add("user_id", user.get("id"));
                        rows.add(row);
                    }
                }
            }
        }
        // The token goes only on the copy stored in the app, not on the server's user.
        JsonObject stored = user.deepCopy();
        stored.addProperty("token", ShopServer.signIn(user.get("id").getAsInt()));
        new PreferenceWrapper(RuntimeEnvironment.getApplication(), "config_user_info")
                .putString("config_user", stored.toString());
        return user.get("id").getAsInt();
    }

    /**
     * Returns the highest id plus one; an empty array gives 1.
     */
    private static int nextId(JsonArray rows) {
        int id = 0;
        for (JsonElement e : rows) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        }
        return id + 1;
    }

    /** The user's rows of a shop stand-in table, in order. */
    public static List<JsonObject> rows(String table, int userId) {
        List<JsonObject> rows = new ArrayList<>();
        synchronized (ShopServer.class) {
            for (JsonElement e : ShopServer.state().getAsJsonArray(table)) {
                if (e.getAsJsonObject().get("user_id").getAsInt() == userId) {
                    rows.add(e.getAsJsonObject());
                }
            }
        }
        return rows;
    }

    /** Taps an item of the main screen's side menu: the screen it starts. */
    public static Intent openFromMainMenu(int itemId) {
        // A fresh main screen is built on every call.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(itemId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Opens the cart screen that a buy on the activity started and checks it shows one line, of
     * this goods, at this total; the cart's list.
     */
    public static ListView cartOpenedBy(Activity activity, String name, String total) {
        // The cart is opened by an activity the buy starts asynchronously.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        MyShoppingCart cart = Robolectric.buildActivity(MyShoppingCart.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        ListView list = cart.findViewById(R.id.gv_custommer_works);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(name, text(list.getAdapter().getView(0, null, list), R.id.shopping_cart_name));
        assertEquals(total, text(cart, R.id.tv_price));
        return list;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Adds a user with this phone and password to the shop's state; its id. */
    public static int newUser(String phone, String password) {
        JsonArray users = ShopServer.state().getAsJsonArray("users");
        int id = 0;
        for (JsonElement e : users) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject user = new JsonObject();
        // Takes the highest existing id plus one; with a highest id of 2, the new user is 3 with
        // nickname "用户3".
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
        // Unlike signInNewUser, the token is kept on the server's user object as well as in the
        // stored copy.
        user.addProperty("token", ShopServer.signIn(userId));
        new PreferenceWrapper(RuntimeEnvironment.getApplication(), "config_user_info")
                .putString("config_user", user.toString());
    }

    /** The HTML the app handed a WebView (Robolectric's WebView loads and shows nothing). */
    public static String webData(View webView) {
        return shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Drags a pull-to-refresh view by hand far enough to refresh: up from the end of its list
     * (scrolled there first) or down from its start.
     */
    public static void pull(PullToRefreshBase<?> view, boolean fromEnd) {
        AbsListView list = view.getRefreshableView();
        // A pull only starts at an edge of the list, so the list is moved to its last or first row
        // first.
        list.setSelection(fromEnd ? list.getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The drag covers 300 px: upward from 400 to 100 from the end, or downward from 100 to 400
        // from the start.
        float from = fromEnd ? 400 : 100;
        float to = fromEnd ? 100 : 400;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
        for (int i = 1; i <= 3; i++) {
            // Three moves 10 ms apart; from the end, y runs 300, 200, 100.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, from + (to - from) * i / 3, 0));
        }
        // The release comes 40 ms after the press, at the drag's end point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, to, 0));
    }
}
