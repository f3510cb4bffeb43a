/*
 * Tests several app helpers in isolation under Robolectric. Native graphics mode is on, so bitmaps
 * hold real pixels that can be read back. The tests cover bitmap sampling and corner rounding,
 * preferences written by resource id, display metrics under a fixed qualifier, sizing a ListView
 * to its rows, and logcat recording into a dated file. Each test stands alone and shares only the
 * test application as its context.
 */
package com.ixtelin.online.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ixtelin.online.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The app's utilities that no screen test runs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {

    /**
     * The test application, used as the context for the preferences, the list and the recorder.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void picturesAreSampledDownAndTheirCornersCut() {
        Bitmap wide = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        Bitmap sampled = BitmapUtil.compressAndSample(wide);
        // A 1000x600 picture comes back as 250x150, a quarter on each side.
        assertEquals(250, sampled.getWidth());
        assertEquals(150, sampled.getHeight());

        // Rounds only the top corners of a 400x200 crop with radius 20. The top corner pixels turn
        // transparent, the bottom-left one stays opaque and the centre stays blue.
        Bitmap rounded = RoundedCornerUtil.roundBitmap(RoundedCornerUtil.CORNER_TOP, Bitmap.createBitmap(wide, 0, 0, 400, 200), 20);
        assertEquals(400, rounded.getWidth());
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
        assertEquals(0, Color.alpha(rounded.getPixel(399, 0)));
        assertEquals(255, Color.alpha(rounded.getPixel(0, 199)));
        assertTrue(Color.blue(rounded.getPixel(200, 100)) > 200);
    }

    @Test
    public void prefsKeyedByAResourceAreTheSameAsKeyedByItsText() {
        PrefsHelper.putIntResource(app, R.string.app_name, 3);
        // The value written under the resource id is read back by the resource's text, both
        // through the helper and straight from the preference file named by sharedpreference_name
        // (mode 0 is private).
        assertEquals(3, PrefsHelper.getInt3(app, app.getString(R.string.app_name)));
        assertEquals(3, app.getSharedPreferences(app.getString(R.string.sharedpreference_name), 0)
                .getInt(app.getString(R.string.app_name), 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void displayInfoReadsTheScreen() {
        DisplayInfo info = new DisplayInfo(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(1080, info.getWidth());
        assertEquals(3f, info.getDensity(), 0f);
        assertEquals(480, info.getDensityDpi());
    }

    @Test
    public void listHeightFitsAllItsRows() {
        ListView list = new ListView(app);
        // The helper writes the height into these layout params, so they have to be set; the
        // starting height of 10 shows it is overwritten.
        list.setLayoutParams(new ViewGroup.LayoutParams(100, 10));
        list.setDividerHeight(2);
        list.setAdapter(new BaseAdapter() {
            @Override public int getCount() {
                return 3;
            }

            @Override public Object getItem(int position) {
                return position;
            }

            @Override public long getItemId(int position) {
                return position;
            }

            @Override public View getView(int position, View view, ViewGroup parent) {
                View row = view != null ? view : new View(app);
                row.setMinimumHeight(50);
                return row;
            }
        });
        ListViewUtil.setListViewHeightToContent(list);
        // Three rows of 50 px plus two 2 px dividers between them gives 154.
        assertEquals(3 * 50 + 2 * 2, list.getLayoutParams().height);
    }

    @Test
    public void logcatRecordingWritesToTheDaysFileInTheLogFolder() {
        LogcatRecorder recorder = LogcatRecorder.getInstance(app);
        recorder.startRecording();
        recorder.stopRecording();
        // The file name is "Wlan" + yyyyMMdd + ".log" under the "Log" folder; Locale.US keeps the
        // date digits in ASCII.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        assertTrue(new File(FileUtils.getDirPath(app, "Log"), "Wlan" + day + ".log").exists());
    }
}
