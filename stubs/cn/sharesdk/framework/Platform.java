// Plain stand-in for a ShareSDK platform (cn.sharesdk, a third-party sign-in and share service
// that can't be had). Sharing reaches no platform: the listener is told, on the main thread, that
// this platform completed the share, with the shared fields as the result. Asking for the user
// signs in the account in getDb(), which only a test's own call fills: without one the listener
// is told of an error.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
	/** The actions reported: reading the user, and sharing. */
	private static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_SHARE = 9;

	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	public static class ShareParams {
		final HashMap<String, Object> fields = new HashMap<String, Object>();

		public void setTitle(String title) {
			fields.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			fields.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			fields.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			fields.put("imageUrl", imageUrl);
		}

		public void setUrl(String url) {
			fields.put("url", url);
		}

		public void setSite(String site) {
			fields.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			fields.put("siteUrl", siteUrl);
		}

		/** The kind of content shared, e.g. 4 for a web page. */
		public void setShareType(int shareType) {
			fields.put("shareType", shareType);
		}
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public PlatformDb getDb() {
		return db;
	}

	/**
	 * Every share completes here. The listener never hears onError or onCancel, unlike ShareSDK,
	 * where a share can fail or the user can back out.
	 */
	public void share(ShareParams params) {
		complete(ACTION_SHARE, new HashMap<String, Object>(params.fields));
	}

	/** Reads the signed-in user; account (another user to read) is not looked at. */
	public void showUser(String account) {
		final PlatformActionListener listener = this.listener;
		if (db.getUserId() == null) {
			if (listener != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onError(Platform.this, ACTION_USER_INFOR,
								new IllegalStateException("no account signed in"));
					}
				});
			}
			return;
		}
		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put("id", db.getUserId());
		user.put("nickname", db.getUserName());
		complete(ACTION_USER_INFOR, user);
	}

	private void complete(final int action, final HashMap<String, Object> result) {
		final PlatformActionListener listener = this.listener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(Platform.this, action, result);
			}
		});
	}
}
