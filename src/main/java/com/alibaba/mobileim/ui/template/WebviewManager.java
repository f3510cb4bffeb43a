/*
 * Renders template messages whose content is a web page or an HTML snippet inside a hybrid web
 * view row. getView reuses a row only when its tag is this class's ViewHolder, and otherwise
 * inflates a new one. handleView then binds listeners and position tags and loads content by
 * template id through parseCommonView. When an avatar helper is given, it also places the row's
 * sides and time using the base class helpers. A loading view is shown before each load and hidden
 * by the custom web view client when the page finishes. Link opening and login checks go to the
 * chatting fragment when one was supplied.
 */
package com.alibaba.mobileim.ui.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.extra.xblink.webview.HybridWebViewClient;
import com.alibaba.mobileim.extra.xblink.webview.XBHybridWebView;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebviewManager extends SubMsgViewManager {

	/**
	 * Adds the web view and its loading indicator to the shared holder fields.
	 */
	static class ViewHolder extends BaseViewHolder{
		XBHybridWebView content;
		View progress;
	}

	private Context context;
	private final int MAX_VIEWCACHE = 80;
	/**
	 * Created only by the first constructor, and set to null by clear().
	 */
	private LinkedHashMap<String, MyView> viewCache;
	private Handler handler;
	private final int LOADOK = 1;
	private final int LOADING = 0;
	boolean hasCleared;

	AspectChattingFragment mFragment;
	private View.OnLongClickListener mContentLongClickListener;
	private View.OnClickListener mHeadClickListener;
	private View.OnClickListener mOnResendMsgClickListener;

	/**
	 * This constructor takes no fragment, head listener or resend listener. Heads and the
	 * send-state view get no click handlers, H5 page requests do nothing, and needLogin reports
	 * false.
	 */
	public WebviewManager(Context context, List<YWMessage> msgList, View.OnLongClickListener listener) {
		super(context, msgList);
		this.context = context;
		this.viewCache = new LinkedHashMap <String, MyView>();
		handler = new Handler();
		this.mContentLongClickListener = listener;
	}

	/**
	 * This constructor leaves viewCache and handler null, so clear() only stores null.
	 */
	public WebviewManager(AspectChattingFragment fragment, Context context,
						  List<YWMessage> msgList,
						  View.OnLongClickListener contentListener,
						  View.OnClickListener headListener,
						  View.OnClickListener resend) {
		super(context, msgList);
		this.context = context;
		this.mFragment = fragment;
		this.mContentLongClickListener = contentListener;
		this.mHeadClickListener = headListener;
		this.mOnResendMsgClickListener = resend;
	}

	/**
	 * Inflates the row, finds every holder field by resource name and attaches click listeners
	 * only when they were supplied. The holder set as the tag is what getView checks before
	 * reusing a row.
	 */
	public View createTemplateConvertView() {
		ViewHolder viewHolder = new ViewHolder();
		final View view = View.inflate(mContext,
				YWChannel.getIdByName("layout", "aliwx_template_webview_item"), null);
		viewHolder.contentLayout = view.findViewById(YWChannel.getIdByName("id", "content_layout"));
		viewHolder.content = (XBHybridWebView) view.findViewById(YWChannel.getIdByName("id", "webview"));
		viewHolder.time = (TextView)view.findViewById(YWChannel.getIdByName("id","show_time"));
		viewHolder.timeLine = (ImageView)view.findViewById(YWChannel.getIdByName("id","line"));
		viewHolder.leftHead = (WXNetworkImageView)view.findViewById(YWChannel.getIdByName("id","left_head"));
		viewHolder.rightHead = (WXNetworkImageView)view.findViewById(YWChannel.getIdByName("id","right_head"));
		viewHolder.sendStatus = view.findViewById(YWChannel.getIdByName("id","send_state"));
		viewHolder.sendStateProgress = view.findViewById(YWChannel.getIdByName("id","send_state_progress"));
		viewHolder.leftFrom = (TextView) view.findViewById(YWChannel.getIdByName("id", "left_from"));
		viewHolder.rightFrom = (TextView) view.findViewById(YWChannel.getIdByName("id", "right_from"));
		viewHolder.leftName = (TextView)view.findViewById(YWChannel.getIdByName("id", "left_name"));
		viewHolder.progress = view.findViewById(YWChannel.getIdByName("id", "plugin_msg_loading"));

		if(mHeadClickListener != null){
			viewHolder.leftHead.setOnClickListener(mHeadClickListener);
			viewHolder.rightHead.setOnClickListener(mHeadClickListener);
		}

		if(mOnResendMsgClickListener != null){
			viewHolder.sendStatus.setOnClickListener(mOnResendMsgClickListener);
		}


		view.setTag(viewHolder);
		return view;
	}

	public View getView(int index, View convertView,ViewGroup parent,ContactHeadLoadHelper contactHeadLoadHelper) {

		View child = convertView;
		// A null tag or a holder of another class fails the instanceof test, so rows from other
		// renderers are never reused here.
		if (child == null || (child != null && !(child.getTag() instanceof ViewHolder))) {
			child = createTemplateConvertView();
		}
		ViewHolder vh = (ViewHolder) child.getTag();

		if(vh == null){
			child = null;
		} else{
			handleView(child, index, contactHeadLoadHelper);
		}
		return child;
	}

	class MyView {
		Integer state;
		View view;
	}

	public boolean handleView(final View convertView, final int position,
							  ContactHeadLoadHelper contactHeadLoadHelper) {
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		// The time views are hidden first so they stay hidden when the method returns early. It
		// returns true on every path.
		holder.time.setVisibility(View.GONE);
		holder.timeLine.setVisibility(View.GONE);
		if(mMsgList ==null || position >= mMsgList.size() || holder == null) return true;
		YWMessage message = mMsgList.get(position);
		if (message == null || !(message instanceof TemplateMessage)) {
			return true;
		}
		holder.contentLayout.setOnLongClickListener(mContentLongClickListener);
		// The plain tag carries the position for the long-click listener. It coexists with the
		// keyed tag set on the web view in parseCommonView.
		holder.contentLayout.setTag(position);
		holder.content.setOnLongClickListener(mContentLongClickListener);
		holder.content.setTag(position);

		TemplateMessage tempmsg = (TemplateMessage) message;
		String fromStr = parseCommonView(holder, String.valueOf(tempmsg.getTmp()), tempmsg.getTmpid());

		// Without a helper, sides, avatars and time are not laid out, and the row keeps its
		// earlier layout.
		if (contactHeadLoadHelper != null) {
			String loginId = WXAPI.getInstance().getLoginUserId();
			changeLayoutLeftOrRight(contactHeadLoadHelper, holder, (TemplateMessage) message, loginId, fromStr);
			showMsgTime(position, holder.time,holder.timeLine);
		}
		return true;
	}

	/**
	 * Returns a non-empty "from" value for the source label, or null. Template 20001 treats "text"
	 * as a URL, loads it with loadUrl and shows the web view. Template 20002 treats "text" as HTML
	 * and loads it with a null base URL. Other ids load nothing. Malformed JSON is logged and
	 * yields null.
	 */
	private String parseCommonView(final ViewHolder holder, String templateContent,
								 int tmpid) {

		holder.progress.setVisibility(View.VISIBLE);
		// A new client and callback are installed on every bind, so they always act on the current
		// holder.
		holder.content.setWebViewClient(new CustomHybridWebViewClient(context));
		holder.content.setOpenH5PageCallback(new XBHybridWebView.OpenH5PageCallback() {
			@Override
			public void openH5Page(Context context, String url, boolean isTaobaoPage) {
				// open H5 page
				if (mFragment != null) {
					mFragment.openH5Page(url, isTaobaoPage);
				}
			}

			@Override
			public boolean needLogin(Context context, WebView webView) {
				// check need login
				return mFragment != null && mFragment.needLogin(webView);
			}
		});
		// The keyed tag lets the client, which only receives the WebView, find and hide this row's
		// loading view.
		holder.content.setTag(YWChannel.getIdByName("id", "pubplat_list_position"), holder.progress);

		String fromStr = null;
		if (tmpid == 20001) {
			if(templateContent != null) {
				try {
					JSONObject json = new JSONObject(templateContent);
					if (json != null) {
						if (json.has("text")) {
							String content = json.getString("text");
							holder.content.loadUrl(content);
							holder.content.setVisibility(View.VISIBLE);
						}
						if (json.has("from")) {
							fromStr = json.getString("from");
							if (!TextUtils.isEmpty(fromStr)) {
								return fromStr;
							}
						}
					}
				} catch (JSONException e) {
					WxLog.e("TextHtmlViewManager", e.getMessage(), e);
				}
			}
		} else if (tmpid == 20002) {
			if(templateContent != null) {

				try {
					JSONObject json = new JSONObject(templateContent);
					if (json != null) {
						if (json.has("text")) {
							String content = json.getString("text");
							holder.content.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
						}
						if (json.has("from")) {
							fromStr = json.getString("from");
							if (!TextUtils.isEmpty(fromStr)) {
								return fromStr;
							}
						}
					}
				} catch (JSONException e) {
					WxLog.e("TextHtmlViewManager", e.getMessage(), e);
				}
			}
		}
		return null;
	}



	/**
	 * After this call viewCache stays null.
	 */
	public void clear() {
		if(viewCache != null){
			viewCache.clear();	
		}
		viewCache = null;
	}

	private class CustomHybridWebViewClient extends HybridWebViewClient {

		public CustomHybridWebViewClient(Context context) {
			super(context);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url,favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
            // Reads the loading view stored by parseCommonView under the same key and hides it
            // once the page finishes.
            super.onPageFinished(view, url);
			((View) view.getTag(YWChannel.getIdByName("id", "pubplat_list_position"))).setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

	}
}
