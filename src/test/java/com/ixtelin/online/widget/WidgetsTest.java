/*
 * Exercises custom widgets directly, with no screen of the app around them. Each test builds its
 * view on a plain set-up activity and fixes its size with layOut. It feeds synthetic touches
 * through touch and advances the paused main looper with idle, so posted and delayed work runs.
 * The tests cover the doodle's cropped bitmap, the flip animation's progress and end, the scroll
 * view's header toggle, the count-up text, the bottom dialog, swiped cards and the paging image's
 * drag reports.
 */
package com.ixtelin.online.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtelin.online.R;
import com.ixtelin.online.data.Subscribe;
import com.ixtelin.online.widget.cardview.DiscoverContainerView;
import com.ixtelin.online.widget.cardview.PageItem;
import com.ixtelin.online.widget.cardview.PagingImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's widgets that no screen test runs, each through its own touch, scroll or timing rule. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own set-up activity as
     * context and window.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * EXACTLY specs force the given size whatever the content is. Laying out at the origin makes
     * touch coordinates equal view coordinates.
     */
    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Uses the same down time and event time, and meta state 0; events go straight to
     * dispatchTouchEvent, so the view's own touch handling runs.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Moves the looper clock forward by ms, running every message that falls due in that span,
     * delayed ones included.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void doodleKeepsTheStrokeAndCropsToThePaintedArea() {
        DoodleSurfaceView doodle = new DoodleSurfaceView(activity);
        layOut(doodle, 200, 200);
        touch(doodle, MotionEvent.ACTION_DOWN, 20, 20);
        touch(doodle, MotionEvent.ACTION_MOVE, 60, 60);
        touch(doodle, MotionEvent.ACTION_MOVE, 100, 40);
        touch(doodle, MotionEvent.ACTION_UP, 100, 40);

        Bitmap drawing = doodle.getMyBitmap();
        // painted x 20..100, y 20..60: 5 px padding, the origin 3 px up and left
        assertEquals(85, drawing.getWidth());
        assertEquals(45, drawing.getHeight());
        // (40,40) lies on the first segment, from (20,20) to (60,60). With the crop's origin at 17
        // it lands at (23,23) in the bitmap.
        assertEquals(Color.RED, drawing.getPixel(40 - 17, 40 - 17));
        // The bottom-left pixel of the crop is away from every stroke, so it stays transparent.
        assertEquals(Color.TRANSPARENT, drawing.getPixel(0, 44));
    }

    @Test
    public void flipReportsItsProgressAndEndsAfter800Ms() {
        // (Robolectric's android.graphics.Camera leaves the matrix as it is, so the turn itself
        // can't be seen here.)
        FlipAnimation flip = new FlipAnimation(50, 20, FlipAnimation.ROTATE_DEFAULT);
        float[] progress = new float[1];
        flip.setProgressListener(t -> progress[0] = t);
        // Sizes must be given before getTransformation is called; here the view and its parent are
        // both 100x40.
        flip.initialize(100, 40, 100, 40);
        // A start time of 0 makes each time passed below the elapsed ms, so 400 is halfway through
        // 800 and gives 0.5.
        flip.setStartTime(0);
        Transformation transformation = new Transformation();
        flip.getTransformation(400, transformation);
        assertEquals(0.5f, progress[0], 0.01f);
        assertFalse(flip.hasEnded());
        // At 800 ms the normalized time reaches 1, so the animation ends and the listener's last
        // value is exactly 1.
        flip.getTransformation(800, transformation);
        assertTrue(flip.hasEnded());
        assertEquals(1f, progress[0], 0f);
    }

    @Test
    public void headerShowsOnceScrolledPastTheAnchor() {
        HeaderScrollView scroll = new HeaderScrollView(activity, null);
        LinearLayout content = new LinearLayout(activity);
        View anchor = new View(activity);
        content.addView(anchor, new LinearLayout.LayoutParams(100, 100));
        content.addView(new View(activity), new LinearLayout.LayoutParams(100, 900));
        // The content is 1000 px tall: a 100 px anchor on top and 900 px of filler. The viewport
        // is 300 px, so both scrolls below are possible.
        scroll.addView(content, new ViewGroup.LayoutParams(200, 1000));
        View header = new View(activity);
        header.setVisibility(View.GONE);
        scroll.bindViews(anchor, header);
        layOut(scroll, 200, 300);

        // 150 is beyond the anchor's 100 px height, so the header shows; 50 is within it, so the
        // header is hidden again.
        scroll.scrollTo(0, 150);
        assertEquals(View.VISIBLE, header.getVisibility());
        scroll.scrollTo(0, 50);
        assertEquals(View.GONE, header.getVisibility());
    }

    @Test
    public void countUpRunsFromZeroToTheValueInAboutASecond() {
        CountUpTextView count = new CountUpTextView(activity);
        // Attaches the view to the activity's window before any messages are sent.
        activity.setContentView(count);
        count.setValue(12.5);
        // Sends this message straight to the view's handler; per the checks below, counting starts
        // from it.
        count.handler.obtainMessage(2, 1, 0).sendToTarget();
        idle(500);
        double halfway = Double.parseDouble(count.getText().toString());
        // After 500 ms the value must lie between 3 and 9 of the 12.5 target, a loose window
        // around halfway.
        assertTrue(halfway > 3 && halfway < 9);
        idle(1000);
        // 1500 ms in total is past the run, so the text settles on the value with two decimals.
        assertEquals("12.50", count.getText().toString());
    }

    @Test
    public void bottomDialogSpansTheDisplayAndReportsItsCancel() {
        AlertDialogHelper helper = new AlertDialogHelper(activity);
        boolean[] cancelled = new boolean[1];
        helper.setCancelListener(dialog -> cancelled[0] = true);
        Dialog dialog = helper.createDialog(new TextView(activity));
        helper.show();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM, attributes.gravity);
        // The dialog's width matches the display's width in pixels.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), attributes.width);

        dialog.cancel();
        // Dialog cancel listeners run through a message, so the looper is idled before the flag is
        // checked.
        idle(0);
        assertTrue(cancelled[0]);
    }

    @Test
    public void swipedCardFliesOffAndItsShopGoesToTheBackOfTheQueue() {
        DiscoverContainerView cards = new DiscoverContainerView(activity, null);
        ConcurrentLinkedQueue<Subscribe> queue = new ConcurrentLinkedQueue<Subscribe>();
        for (String name : new String[] { "A", "B", "C", "D" }) {
            Subscribe shop = new Subscribe();
            shop.setName(name);
            queue.add(shop);
        }
        cards.setDataList(queue);
        cards.setmRealSize(4);
        cards.display(activity);
        activity.setContentView(cards);
        layOut(cards, 400, 600);
        // The card at child index 2 is the top card, showing the first shop.
        assertEquals("A", name(cards.getChildAt(2)));

        // A drag of 150 px to the right at constant height, then release.
        touch(cards, MotionEvent.ACTION_DOWN, 100, 300);
        touch(cards, MotionEvent.ACTION_MOVE, 150, 300);
        touch(cards, MotionEvent.ACTION_MOVE, 250, 300);
        touch(cards, MotionEvent.ACTION_UP, 250, 300);
        // Lets the fly-off finish so the card stack is rebuilt.
        idle(500);
        // After the swipe three cards remain: B on top and D at the bottom. The queue's head, read
        // by peek, is A.
        assertEquals(3, cards.getChildCount());
        assertEquals("B", name(cards.getChildAt(2)));
        assertEquals("D", name(cards.getChildAt(0)));
        assertEquals("A", queue.peek().getName());
    }

    private static String name(View card) {
        return ((TextView) card.findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void pagingImageFollowsTheFingerAndReportsThePage() {
        PagingImageView image = new PagingImageView(activity);
        layOut(image, 100, 100);
        List<String> pages = new ArrayList<String>();
        image.setOnPageChangeListener(new PagingImageView.OnPageChangeListener() {
            // Records each scroll report as "position:offset".
            @Override public void onPageScrolled(PagingImageView view, int position, float offset, int offsetPx) {
                pages.add(position + ":" + offset);
            }

            @Override public void onPageSelected(PageItem item, int oldPosition) {
            }

            @Override public void onPageChanged(PageItem item, int startingPosition, int oldPosition) {
            }

            @Override public void onPageRemoved(PageItem item, int index, int pageSize) {
            }
        });
        // Down at 90, then a move to 60, a 30 px drag or 0.3 of the 100 px width. A move to 10 is
        // 80 px, or 0.8. The repeated move at 10 reports 0.8 again.
        touch(image, MotionEvent.ACTION_DOWN, 90, 50);
        touch(image, MotionEvent.ACTION_MOVE, 60, 50);
        touch(image, MotionEvent.ACTION_MOVE, 10, 50);
        touch(image, MotionEvent.ACTION_MOVE, 10, 50);
        // The content scrolled 90 − 10 = 80 px, following the finger.
        assertEquals(80, image.getScrollX());
        assertEquals("[0:0.0, 0:0.3, 0:0.8, 0:0.8]", pages.toString());
    }
}
