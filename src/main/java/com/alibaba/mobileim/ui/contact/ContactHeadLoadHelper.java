package com.alibaba.mobileim.ui.contact;

import android.content.Context;

import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.YWContactManagerImpl;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.ResourceLoader;
import com.alibaba.mobileim.utility.WxImageCache;

/**
 * Shows the heads of the chat's contacts: a contact's avatar from its profile, the default head
 * until it comes or when there is none (a tribe's members are shown the same way).
 */
public class ContactHeadLoadHelper {
	/**
	 * One loader for the process, so every helper shares its request queue and image cache.
	 */
	private static ImageLoader loader;
	private final Context context;

	public ContactHeadLoadHelper(Context context) {
		this.context = context;
	}

	private static synchronized ImageLoader loader(Context context) {
		if (loader == null) {
			// Built on the application context, so the shared queue holds no activity.
			loader = new ImageLoader(Volley.newRequestQueue(context.getApplicationContext()),
					WxImageCache.findOrCreateCache(context, Constants.rootPath));
		}
		return loader;
	}

	/** Shows userId's head in view (isTribe: userId is a tribe, which shows the default head). */
	public void setHeadView(WXNetworkImageView view, String userId, boolean isTribe) {
		int head = ResourceLoader.getIdByName(context, "drawable", "aliwx_head_default");
		// The default head shows while loading and when loading fails.
		view.setDefaultImageResId(head);
		view.setErrorImageResId(head);
		IWxContact contact = isTribe ? null : new YWContactManagerImpl().getWXIMContact(userId);
		// The url is null for a tribe or when no contact is found.
		view.setImageUrl(contact == null ? null : contact.getAvatarPath(), loader(context));
	}
}
