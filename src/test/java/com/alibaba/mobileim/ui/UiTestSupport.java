package com.alibaba.mobileim.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.ImTestSupport;
import com.alibaba.mobileim.ImTestSupport.Peer;
import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.ui.chat.ChattingActivity;
import com.alibaba.sdk.android.AlibabaSDK;
import com.calrefen.online.R;
import com.taobao.tae.sdk.api.IOpenWxUiApi;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Opens the IM screens as the app does, and acts on them as a user would. */
public final class UiTestSupport {

	/**
	 * Signs user in (the IM account logs in), lets peer send him messages (each stored before the
	 * next: a text, or a picture for a part "picture:" + url) and opens the chat with peer through
	 * the UI service.
	 */
	public static ChattingActivity openChat(String user, Peer peer, String peerId, String... texts) throws Exception {
		// External storage must be mounted and report free space; ImageViewerTest saves a picture
		// there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		ImTestSupport.login(user);
		for (int i = 0; i < texts.length; i++) {
			// Each message is awaited before the next is sent, so the unread count rises by one
			// per message and their order is kept.
			final int unread = i + 1;
			// "picture:" has 8 characters, so substring(8) leaves the url. A part is ["P", url] or
			// ["T", text].
			String[] part = texts[i].startsWith("picture:") ? new String[] { "P", texts[i].substring(8) }
					: new String[] { "T", texts[i] };
			peer.call(4097, new JSONObject().put("to", "cntaobao" + user).put("msg", new JSONArray().put(new JSONArray(part))));
			await(() -> WXAPI.getInstance().getConversationManager().getConversationById("cnhhupan" + peerId) != null
					&& WXAPI.getInstance().getConversationManager().getConversationById("cnhhupan" + peerId)
							.getUnreadCount() == unread);
		}
		// Gives pending main-looper work a simulated second before the chat opens.
		idle(1000);
		Intent intent = AlibabaSDK.getService(IOpenWxUiApi.class).getChattingActivityIntent(peerId);
		ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
		layout(chat);
		return chat;
	}

	/** Lays the activity's views out on a 480 x 800 screen. */
	public static void layout(android.app.Activity activity) {
		View root = activity.getWindow().getDecorView();
		// Exact specs give every view a real size although no window is shown.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** Runs the main looper a while (ms). */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The row of the chat's list showing text (null when none does). */
	public static View row(ChattingActivity chat, String text) {
		// Laid out first so rows are built at the list's current width. Each row is a new view (no
		// convertView), not the one on screen.
		layout(chat);
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (find(row, text) != null) {
				return row;
			}
		}
		return null;
	}

	/**
	 * Depth-first search for the first visible TextView containing text. Hidden views and all
	 * their children are skipped.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE
				&& ((TextView) view).getText().toString().contains(text)) {
			return view;
		}
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger put down at (x, y) on view and lifted. */
	public static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and up share one down time and are 50 ms apart, so the view sees a single short
		// tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Runs the looper until condition holds. */
	public static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		ImTestSupport.await(condition);
	}

	/** The text or url of the first message peer gets next. */
	public static String received(Peer peer) throws Exception {
		final JSONArray[] got = new JSONArray[1];
		// poll is repeated until a batch is non-empty. Only its first message is read, and later
		// ones in that batch are lost.
		await(() -> (got[0] = peer.poll()).length() > 0);
		return got[0].getJSONObject(0).getJSONArray("msg").getJSONArray(0).getString(1);
	}
}
