/*
 * Drives the chat screen's image viewers under Robolectric. The first test zooms a camera photo
 * through ZoomControls and plays an album GIF whose frames alternate. The second presses back
 * while the photo's load is held back. The third pages through a conversation's three pictures,
 * double-tap zooms one, sees one fail to download and saves one. Each test opens a chat in which a
 * Peer sends messages. The helpers read the horizontal scale from the image matrix and the bitmap
 * a view shows.
 */
package com.alibaba.mobileim.ui.imageviewer;

import static com.alibaba.mobileim.ui.UiTestSupport.await;
import static com.alibaba.mobileim.ui.UiTestSupport.idle;
import static com.alibaba.mobileim.ui.UiTestSupport.layout;
import static com.alibaba.mobileim.ui.UiTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.alibaba.mobileim.ImTestSupport.Peer;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.GifView;
import com.alibaba.mobileim.ui.UiTestSupport;
import com.alibaba.mobileim.ui.chat.ChattingActivity;
import com.alibaba.mobileim.ui.chat.ImageDetailFragment;
import com.calrefen.online.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageViewerTest {
	/** A GIF of two 1 x 1 frames, red then green, 100 ms each. */
	static final int[] GIF = { 'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0x81, 0, 0, 0, 0, 0, 255, 0, 0, 0, 255, 0, 0, 0,
			255, 0x21, 0xf9, 4, 0, 10, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4c, 1, 0, 0x21, 0xf9, 4, 0, 10,
			0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x54, 1, 0, 0x3b };

	/**
	 * getValues fills the nine matrix entries in row order, and MSCALE_X is the horizontal scale
	 * factor, which is 1 for an unscaled image.
	 */
	static float scale(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** The camera's picture (the camera app itself can't run here). */
	static File photo() throws Exception {
		// The picture is an 800 x 600 bitmap of one colour, saved as a JPEG at quality 90 in the
		// app's cache directory.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		Bitmap taken = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		taken.eraseColor(0xff3949ab);
		taken.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(photo));
		return photo;
	}

	static Bitmap shown(ImageView view) {
		// Returns null while the view has no drawable or one that is not a BitmapDrawable, so
		// await conditions can poll it until a bitmap appears.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	@Test
	public void photoShowsAndZoomsAndGifPlays() throws Exception {
		Peer leo = new Peer("leo", "leo-pw");
		ChattingActivity chat = UiTestSupport.openChat("nina", leo, "leo", "Show me");
		File photo = photo();
		chat.showImageViewerFragment(3, ImageViewerFragment.ACTION_SHOW_PHOTO, photo.getPath());
		// The test waits for both the view and its bitmap, because the image is set only once its
		// load completes.
		await(() -> chat.findViewById(R.id.image) != null && shown((ImageView) chat.findViewById(R.id.image)) != null);
		ImageView image = (ImageView) chat.findViewById(R.id.image);
		// fitted is the scale the viewer chose to fit the photo; the zoom step is measured
		// relative to it.
		float fitted = scale(image);
		ZoomControls zoom = (ZoomControls) chat.findViewById(R.id.zoom);
		assertEquals(View.VISIBLE, zoom.getVisibility());
		// One click on ZoomControls' second child is expected to multiply the scale by 1.25, for
		// example from 0.8 to 1.0.
		zoom.getChildAt(1).performClick();
		assertEquals(fitted * 1.25f, scale(image), 0.001f);
		chat.findViewById(R.id.back).performClick();
		idle(100);
		// After back, the viewer's confirm button is gone from the activity.
		assertEquals(null, chat.findViewById(R.id.confirm));

		// a GIF from the album plays its frames
		File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wink.gif");
		FileOutputStream out = new FileOutputStream(gif);
		// write(int) keeps only the low 8 bits, so each table entry, such as 255 or 0x81, lands in
		// the file as one byte.
		for (int b : GIF) {
			out.write(b);
		}
		out.close();
		chat.showImageViewerFragment(4, ImageViewerFragment.ACTION_SHOW_ALBUM, Uri.fromFile(gif));
		await(() -> chat.findViewById(R.id.movieLayout) != null
				&& chat.findViewById(R.id.movieLayout).getVisibility() == View.VISIBLE);
		GifView movie = (GifView) chat.findViewById(R.id.movieView);
		// Playback may be on either frame when the test first looks, so it accepts red or green
		// and, after one 100 ms frame delay, expects the other colour.
		int before = shown(movie).getPixel(0, 0);
		assertTrue(before == 0xffff0000 || before == 0xff00ff00);
		idle(100);
		assertEquals(before == 0xffff0000 ? 0xff00ff00 : 0xffff0000, shown(movie).getPixel(0, 0));
	}

	@Test
	public void backWhileThePhotoLoadsLeavesTheChatRunning() throws Exception {
		Peer leo = new Peer("leo", "leo-pw");
		ChattingActivity chat = UiTestSupport.openChat("nina", leo, "leo", "Show me");
		File photo = photo();
		// the photo loads only once the viewer is gone
		PausedExecutorService loader = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(loader);
		chat.showImageViewerFragment(3, ImageViewerFragment.ACTION_SHOW_PHOTO, photo.getPath());
		idle(100);
		// The viewer is open with its confirm button while the load is still queued.
		assertTrue(chat.findViewById(R.id.confirm) != null);
		chat.onBackPressed();
		idle(100);
		assertEquals(null, chat.findViewById(R.id.confirm));
		// The load completes only now, after back; the chat must go on running and must not show
		// the image.
		loader.runAll();
		idle(100);
		// The late load is expected to leave no image view in the chat.
		assertEquals(null, chat.findViewById(R.id.image));
	}

	/** The viewer's page of the chat's message at position. */
	static View page(ListView chat, int position) {
		// The list item's message id is matched against each live ImageDetailFragment's image id;
		// null means no page exists for that message yet.
		long id = ((YWMessage) chat.getAdapter().getItem(position)).getMsgId();
		for (ImageDetailFragment fragment : ImageDetailFragment.getInstanceList()) {
			if (fragment.getImageId() == id) {
				return fragment.getView();
			}
		}
		return null;
	}

	@Test
	public void conversationsPicturesShowZoomAndSave() throws Exception {
		Peer leo = new Peer("leo", "leo-pw");
		// The pictures are fetched from a base URL read from a system property; lost.gif is the
		// one expected to fail.
		String images = System.getProperty("youme.image.url");
		ChattingActivity chat = UiTestSupport.openChat("nina", leo, "leo", "picture:" + images + "/jar.png",
				"picture:" + images + "/comb.png", "picture:" + images + "/lost.gif");
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		await(() -> list.getAdapter().getCount() == 3);
		// Clicks the middle row, position 1; the counter shows "2/3" because it counts from 1.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		idle(100);
		layout(chat);
		await(() -> "2/3".equals(((TextView) chat.findViewById(R.id.multi_image_textview)).getText().toString()));
		// All three pages exist before the test looks one up by message id.
		await(() -> ImageDetailFragment.getInstanceList().size() == 3);
		final ImageView current = (ImageView) page(list, 1).findViewById(R.id.image_detail_view);
		// The scale type becomes MATRIX once the picture is loaded and fitted, so the scale read
		// after this is meaningful.
		await(() -> current.getScaleType() == ImageView.ScaleType.MATRIX);
		assertEquals(240, shown(current).getWidth());
		// a double tap zooms to three times
		tap(current, 100, 100);
		tap(current, 100, 100);
		assertEquals(3f, scale(current), 0.001f);
		// a picture the server doesn't have shows the failure
		await(() -> page(list, 2).findViewById(R.id.image_detail_download_fail_view).getVisibility() == View.VISIBLE);

		// The title button saves the current picture; success shows the saved toast and puts a
		// file in the public pictures directory.
		chat.findViewById(R.id.aliwx_title_button).performClick();
		idle(100);
		assertEquals(chat.getString(R.string.aliwx_image_saved), ShadowToast.getTextOfLatestToast());
		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		assertTrue(saved.length > 0);
		// The title's back button closes the viewer, so its pager leaves the activity.
		chat.findViewById(R.id.title_back).performClick();
		idle(100);
		assertEquals(null, chat.findViewById(R.id.multi_image_viewpager));
	}
}
