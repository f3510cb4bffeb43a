package com.alibaba.mobileim.aop;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.ui.common.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The chat screen's points an app may change: items it adds to the reply bar's panel (maps of
 * ChattingReplayBar.ItemImage, ItemText and ItemId) and what their taps do, and how a page linked
 * from a message opens. By default there are no extra items and a page opens in the browser.
 */
public abstract class AspectChattingFragment extends BaseFragment {

	/**
	 * Null, not an empty list, stands for no extra items.
	 */
	public ArrayList<HashMap<String, Object>> getReplyBarItems(YWConversation conversation) {
		return null;
	}

	public void onReplyBarItemClick(ReplyBarItem item, YWConversation conversation) {
	}

	/**
	 * The default ignores isTaobaoPage and leaves url to whatever app handles ACTION_VIEW.
	 */
	public void openH5Page(String url, boolean isTaobaoPage) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			// no app views the page
		}
	}

	/** True when the page in webView needs the user logged in first. */
	public boolean needLogin(WebView webView) {
		// By default no page asks for a login.
		return false;
	}
}
