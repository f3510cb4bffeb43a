/*
 * Drives the chat screen end to end through UiTestSupport. A peer's messages are delivered before
 * the activity is built; then the test types, taps and picks pictures as a user would, and reads
 * what the peer gets through received. The first test chains its steps on one activity, so each
 * step starts from the text box as the step before left it. The second test checks that goods
 * links among the peer's messages become picture cards, kept in BitmapCache slot 2 and keyed by
 * the message text, and that an item the server does not know stays plain text.
 */
package com.alibaba.mobileim.ui.chat;

import static com.alibaba.mobileim.ui.UiTestSupport.await;
import static com.alibaba.mobileim.ui.UiTestSupport.idle;
import static com.alibaba.mobileim.ui.UiTestSupport.received;
import static com.alibaba.mobileim.ui.UiTestSupport.row;
import static com.alibaba.mobileim.ui.UiTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.mobileim.ImTestSupport.Peer;
import com.alibaba.mobileim.ui.UiTestSupport;
import com.alibaba.mobileim.utility.BitmapCache;
import com.calrefen.online.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChattingActivityTest {

	@Test
	public void chatShowsMessagesSendsTextSmileyAndPictureAndSwitchesToTheRecordButton() throws Exception {
		Peer leo = new Peer("leo", "leo-pw");
		// Draining the peer's queue first means the later received calls see only messages sent
		// from this chat.
		leo.poll();
		ChattingActivity chat = UiTestSupport.openChat("nina", leo, "leo", "Welcome to Leo's Larder");
		await(() -> row(chat, "Welcome to Leo's Larder") != null);

		// text with a smiley picked from the panel
		EditText input = (EditText) chat.findViewById(R.id.chat_inputtext);
		input.setText("Hello Leo ");
		// With the cursor at the end, the smiley code is appended rather than inserted mid-text,
		// which gives the exact string asserted below.
		input.setSelection(input.length());
		chat.findViewById(R.id.face_button).performClick();
		idle(200);
		ViewGroup smileys = (ViewGroup) chat.findViewById(R.id.smily_scroller);
		// The panel nests its smileys three levels deep, so the first leaf is the first smiley,
		// tapped at (1, 1) inside its bounds.
		tap(((ViewGroup) ((ViewGroup) smileys.getChildAt(0)).getChildAt(0)).getChildAt(0), 1, 1);
		assertEquals("Hello Leo /:001", input.getText().toString());
		chat.findViewById(R.id.chat_send).performClick();
		assertEquals("Hello Leo /:001", received(leo));
		// Sending clears the box, so the delete check below starts from text it sets itself.
		assertEquals("", input.getText().toString());
		// a held delete stops when the press is cancelled, not only on lift
		input.setText("Jam jar");
		input.setSelection(7);
		View delete = chat.findViewById(R.id.deleteButton);
		long now = SystemClock.uptimeMillis();
		// The press opens with a down event, so the button sees a held touch before the long click
		// starts repeating.
		delete.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		delete.performLongClick();
		idle(30);
		delete.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		idle(200);
		// Seven characters became five: two went before the cancel and none in the 200 ms idle
		// after it, so the cancel alone stopped the repeat.
		assertEquals("Jam j", input.getText().toString());
		// her own message on her side, leo's on his
		assertEquals(View.VISIBLE, row(chat, "Hello Leo").findViewById(R.id.right_content_layout).getVisibility());
		assertEquals(View.VISIBLE, row(chat, "Welcome to Leo").findViewById(R.id.left_content_layout).getVisibility());
		// blank text is refused
		input.setText("  \n ");
		// Spaces and a newline count as blank, so this send is answered with the empty-message
		// toast.
		chat.findViewById(R.id.chat_send).performClick();
		idle(100);
		assertEquals(chat.getString(R.string.aliwx_msg_empty), ShadowToast.getTextOfLatestToast());

		// the record button in place of the text box, and back
		chat.findViewById(R.id.reply_bar_record).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_record).getVisibility());
		assertEquals(View.GONE, input.getVisibility());
		chat.findViewById(R.id.reply_bar_record).performClick();
		assertEquals(View.VISIBLE, input.getVisibility());

		// a picture from the album, confirmed in the viewer, is uploaded and sent as its url
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "jam.png");
		// A 64 x 48 solid bitmap, written as PNG into the app cache, gives the album pick a real
		// file to hand back.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff2e7d32);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
		chat.findViewById(R.id.reply_bar_expand).performClick();
		idle(200);
		GridView grid = (GridView) chat.findViewById(R.id.reply_gridview);
		// Item 1 of the expanded grid is expected to start an album pick for result, which the
		// next started activity shows.
		grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Returning the file URI as the pick's result makes the chat open its picture viewer.
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The viewer is confirmed only once its confirm button exists and its image has a
		// drawable.
		await(() -> chat.findViewById(R.id.confirm) != null
				&& ((ImageView) chat.findViewById(R.id.image)).getDrawable() != null);
		chat.findViewById(R.id.confirm).performClick();
		String url = received(leo);
		// The peer gets the uploaded picture's URL, not the local file path.
		assertTrue(url, url.contains("/upload/"));
	}

	@Test
	public void goodsLinkShowsTheItemsCardWithItsPicture() throws Exception {
		String honey = "Our honey: http://shop.example/item.htm?id=1001";
		String gone = "Sold out: http://shop.example/item.htm?id=999";
		Peer leo = new Peer("leo", "leo-pw");
		ChattingActivity chat = UiTestSupport.openChat("nina", leo, "leo", honey, gone);
		// The card is drawn asynchronously, and its cache entry under the first message's text is
		// how the test knows it is ready.
		await(() -> BitmapCache.getInstance(2).get(honey) != null);
		Bitmap card = BitmapCache.getInstance(2).get(honey);
		// the card drawn from the item's info and picture
		assertEquals(170, card.getWidth());
		assertEquals(120, card.getHeight());
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		// Row 0 is the first message, and getView builds a fresh row, so the row reflects the
		// cached card.
		View row = list.getAdapter().getView(0, null, list);
		ImageView shown = (ImageView) row.findViewById(R.id.left_gif);
		assertEquals(View.VISIBLE, shown.getVisibility());
		// The row shows the very Bitmap instance kept in the cache.
		assertEquals(card, ((BitmapDrawable) shown.getDrawable()).getBitmap());
		// an item the server doesn't know stays a text link
		idle(1000);
		assertNull(BitmapCache.getInstance(2).get(gone));
		assertNotNull(row(chat, gone));
	}
}
