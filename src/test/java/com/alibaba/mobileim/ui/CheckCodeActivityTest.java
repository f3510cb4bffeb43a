/*
 * Checks the check-code screen that a chat opens when a sent message is held. The test sends from
 * a chat until it starts CheckCodeActivity for a result, builds that activity from the same
 * intent, and taps the picture. It first taps a spot that fails, then asks for a new picture, then
 * taps the colours named by the two tags. A passed check returns RESULT_OK, and when the chat
 * receives it the held message is sent again. A check with no known session shows the failure text
 * and returns RESULT_CANCELED.
 */
package com.alibaba.mobileim.ui;

import static com.alibaba.mobileim.ui.UiTestSupport.await;
import static com.alibaba.mobileim.ui.UiTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.ImTestSupport;
import com.alibaba.mobileim.ImTestSupport.Peer;
import com.alibaba.mobileim.ui.chat.ChattingActivity;
import com.calrefen.online.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckCodeActivityTest {

	/**
	 * Returns null until the image view holds a bitmap, which lets callers poll for a picture or
	 * for a new one.
	 */
	static Bitmap picture(CheckCodeActivity check) {
		ImageView image = (ImageView) check.findViewById(R.id.check_image);
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
	}

	/** Taps the picture where it shows colour (the stand-in draws each word's colour as a square). */
	static void tapColour(CheckCodeActivity check, int colour) {
		// Scans rows top to bottom and each row left to right, comparing only the RGB bits, and
		// taps 5 pixels past the first match. The tap is scaled from bitmap to view coordinates:
		// with a bitmap 100 wide, a view 300 wide and x=10, it taps at 15*300/100 = 45.
		Bitmap bitmap = picture(check);
		View image = check.findViewById(R.id.check_image);
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if ((bitmap.getPixel(x, y) & 0xffffff) == colour) {
					tap(image, (x + 5) * image.getWidth() / bitmap.getWidth(), (y + 5) * image.getHeight() / bitmap.getHeight());
					return;
				}
			}
		}
		throw new AssertionError("no such colour");
	}

	/**
	 * Strips the curly quotes from the tag's text and returns the colour at the name's index in
	 * the four-character name string.
	 */
	static int colourOf(TextView tag) {
		String name = tag.getText().toString().replaceAll("[\u201c\u201d]", "");
		return new int[] { 0xe53935, 0x1e88e5, 0x43a047, 0xfdd835 }["红蓝绿黄".indexOf(name)];
	}

	@Test
	public void heldMessageGoesOnceTheCheckCodeIsPassed() throws Exception {
		Peer leo = new Peer("leo", "leo-pw");
		ChattingActivity chat = UiTestSupport.openChat("mia", leo, "leo", "Hi Mia");
		// Empties leo's inbox so the later check sees only the resent message.
		leo.poll();
		EditText input = (EditText) chat.findViewById(R.id.chat_inputtext);
		input.setText("Thanks");
		chat.findViewById(R.id.chat_send).performClick();
		final ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
		// The assignment inside the lambda keeps the started request for use below.
		await(() -> (request[0] = shadowOf(chat).getNextStartedActivityForResult()) != null);
		assertEquals(CheckCodeActivity.class.getName(), request[0].intent.getComponent().getClassName());

		// The activity is built from the chat's own intent, so it carries the session the chat
		// asked for.
		CheckCodeActivity check = Robolectric.buildActivity(CheckCodeActivity.class, request[0].intent).setup().get();
		// Laying out gives the image view a size, which tapColour needs to scale its coordinates.
		UiTestSupport.layout(check);
		await(() -> picture(check) != null);
		TextView tag1 = (TextView) check.findViewById(R.id.check_code_tag1);
		TextView tag2 = (TextView) check.findViewById(R.id.check_code_tag2);
		assertEquals(View.GONE, check.findViewById(R.id.check_code_fail).getVisibility());

		// a tap on no word is refused: a new picture with the failure shown
		Bitmap first = picture(check);
		// 0xeeeeee is none of the four word colours, so the tap misses every word.
		tapColour(check, 0xeeeeee);
		await(() -> picture(check) != first);
		assertEquals(View.VISIBLE, check.findViewById(R.id.check_code_fail).getVisibility());
		// another picture on request
		Bitmap second = picture(check);
		check.findViewById(R.id.change_button).performClick();
		await(() -> picture(check) != second);
		assertEquals(View.GONE, check.findViewById(R.id.check_code_fail).getVisibility());

		// The tag's text colour changes once its word has been tapped correctly, which the next
		// wait relies on.
		int black = tag1.getCurrentTextColor();
		tapColour(check, colourOf(tag1));
		await(() -> tag1.getCurrentTextColor() != black);
		tapColour(check, colourOf(tag2));
		await(() -> check.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());

		// the chat sends the held message again
		shadowOf(chat).receiveResult(request[0].intent, Activity.RESULT_OK, null);
		assertEquals("Thanks", UiTestSupport.received(leo));
	}

	@Test
	public void aCheckOfNoSessionShowsTheFailureAndCancels() throws Exception {
		ImTestSupport.login("nina");
		// Session id "none" is one the server does not know, and request code 25 is passed through
		// in the intent.
		Intent intent = new Intent().putExtra(CheckCodeFragment.EXTRA_SESSION_ID, "none")
				.putExtra(CheckCodeFragment.REQUEST_CODE, 25);
		CheckCodeActivity check = Robolectric.buildActivity(CheckCodeActivity.class, intent).setup().get();
		TextView tag1 = (TextView) check.findViewById(R.id.check_code_tag1);
		await(() -> check.getString(R.string.aliwx_checkcode_fail).equals(tag1.getText().toString()));
		// With no picture to tap, the click area stays hidden and only cancelling is left.
		assertEquals(View.GONE, check.findViewById(R.id.check_code_click).getVisibility());
		check.findViewById(R.id.cancel_button).performClick();
		await(() -> check.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(check).getResultCode());
	}
}
