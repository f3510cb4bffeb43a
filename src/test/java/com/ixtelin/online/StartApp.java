package com.ixtelin.online;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (not part of the test run): starts the stand-in servers, launches the
 * app from its manifest's launcher, runs the looper and timers, and follows each activity started
 * until the main screen shows, printing each screen's visible texts. It launches twice, as a first
 * run (through the guide, whose last page it taps on) and a later one, and saves the main screen
 * as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in servers at " + AppTestSupport.start());
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = null;
        // Two launches in one test: the first goes through the guide, and the second, with the
        // first run already recorded, through the splash.
        for (String run : new String[] { "first run", "later run" }) {
            System.out.println("== " + run);
            main = follow(launcher);
        }
        File png = new File("target/start.png");
        save(main, png);
        System.out.println("saved " + png.getAbsolutePath());
    }

    private static Activity follow(Intent intent) throws Exception {
        // Each pass builds the activity the previous one started, until MainActivity is reached.
        while (true) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowActivity shadow = shadowOf(activity);
            // One-element arrays, so the lambda can update them.
            String[] shown = { null };
            int[] settled = { 0 };
            // until it starts the next activity, or a second after it waits for the user
            AppTestSupport.idleUntil(() -> {
                String texts = texts(activity);
                if (!texts.equals(shown[0])) {
                    System.out.println(type.getSimpleName() + ": " + texts);
                    shown[0] = texts;
                }
                // Stops on a started activity, or after more than 50 polls during which the screen
                // waits for the user.
                return shadow.peekNextStartedActivity() != null
                        || (waitsForUser(activity) && ++settled[0] > 50);
            });
            // Main is returned without looking for a next activity.
            if (activity instanceof MainActivity) {
                return activity;
            }
            if (activity instanceof GuideActivity) {
                // as the user: page to the last guide page and tap its button
                ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
                // The last page's index is count - 1; with 4 guide pages, that is 3.
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                // The button exists only once the last page has been created.
                AppTestSupport.idleUntil(() -> pager.findViewById(R.id.button) != null);
                System.out.println("GuideActivity, last page: " + texts(activity));
                pager.findViewById(R.id.button).performClick();
            }
            // Every screen other than main must start another activity within the wait; otherwise
            // intent is null and the next pass fails on getComponent().
            intent = shadow.getNextStartedActivity();
        }
    }

    /** The guide, or the main screen once it has loaded its categories or shows its empty layout. */
    private static boolean waitsForUser(Activity activity) {
        // && binds tighter than ||, so the guide alone is enough, while main must also show its
        // categories or its empty layout.
        return activity instanceof GuideActivity || activity instanceof MainActivity
                && (((ViewPager) activity.findViewById(R.id.vp_materials)).getAdapter() != null
                        || activity.findViewById(R.id.layout_empty).isShown());
    }

    /** The texts shown on the activity's window and on a dialog over it. */
    private static String texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may belong to an earlier activity; ownedBy keeps only this activity's
        // dialog.
        if (dialog != null && dialog.isShowing() && ownedBy(dialog, activity)) {
            texts.add("dialog:");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return String.join(" | ", texts);
    }

    private static boolean ownedBy(Dialog dialog, Activity activity) {
        Context context = dialog.getContext();
        // Unwraps ContextWrappers (for example a dialog's theme wrapper) until it reaches the
        // activity or a context that is not a wrapper.
        while (context != activity && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity;
    }

    private static void collect(View view, List<String> texts) {
        // isShown also checks ancestors, so a hidden subtree is skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines are flattened so each screen prints on one line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed 480×800 size; measure and layout must run before draw, or the views would draw
        // at zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
