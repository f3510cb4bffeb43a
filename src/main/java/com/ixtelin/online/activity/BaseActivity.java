/*
 * Base class for the app's screens. It keeps the logged-in user both in fields and in a preference
 * store, and drives the custom action bar, a loading overlay and a single reusable loading dialog.
 * HTTP replies arrive through the inner ResponseCallback, which routes each body to onHttpSuccess
 * or onHttpError for subclasses to override. Action-bar taps come back through the small Action
 * classes and TitleClickListener into onNavigationAction. Dialog and error messages can also
 * arrive through shouldHandle, which works on the same loadingDialog field as the direct show and
 * dismiss methods.
 */
package com.ixtelin.online.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.trade.ItemService;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.ixtelin.online.Login;
import com.ixtelin.online.R;
import com.ixtelin.online.data.User;
import com.ixtelin.online.data.WxParam;
import com.ixtelin.online.event.Event;
import com.ixtelin.online.event.EventBus;
import com.ixtelin.online.push.PushConfig;
import com.ixtelin.online.util.HandlerRegistry;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.online.util.MainHandler;
import com.ixtelin.online.util.MessageCenter;
import com.ixtelin.online.util.MessageFilter;
import com.ixtelin.online.util.PreferenceWrapper;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.online.widget.CustomActionBar;
import com.ixtelin.online.widget.LoadingDialog;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.SimpleBean;
import com.ixtelin.service.util.SystemInfo;

public abstract class BaseActivity extends FragmentActivity implements EventBus.EventBusListener, MessageFilter {
	public static final String TAG = "AbstractFragmentActivity";

	/**
	 * Role codes for onNavigationAction: LEFT comes from the left-side actions, TITLE from
	 * TitleClickListener, and RIGHT from the right-side actions.
	 */
	public static final int ACTION_LEFT = 0;
	public static final int ACTION_TITLE = 1;
	public static final int ACTION_RIGHT = 2;

	private CustomActionBar actionBar;
	private TextView titleView;
	private HandlerRegistry registry;
	private LoadingDialog loadingDialog;
	/**
	 * Built when the field is initialised, so it is ready for setTitleIcon to attach; it sends
	 * title taps back to this activity as ACTION_TITLE.
	 */
	protected View.OnClickListener titleClickListener = new TitleClickListener(this);
	private View loadingLayout;
	private ImageView loadingImage;
	private AnimationDrawable loadingAnimation;
	protected MainHandler handler;
	/**
	 * userId tracks user.getId() and is 0 while no user is loaded; loadUserInfo, saveUser and
	 * clearUser keep the two fields in step.
	 */
	public int userId;
	public User user;
	public View contentLayout;

	/**
	 * Reads the UMENG_CHANNEL entry from the application's manifest meta-data. The default "yome"
	 * is kept when the info or its meta-data is absent, or when the package lookup throws.
	 */
	public String getChannelName(Context context) {
		String channelName = "yome";
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			if (info != null && info.metaData != null){
				channelName = "" + info.metaData.get("UMENG_CHANNEL");
			}else {
				channelName = "yome";
			}

			Log.d("Quill", "getChannelName channelName 11-- " + channelName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("Quill", "getChannelName channelName 22-- " + channelName);
			e.printStackTrace();
		}
		Log.d("Quill", "getChannelName channelName-- " + channelName);
		return channelName;
	}

	/**
	 * Makes a relative path absolute by putting SystemInfo.IMAGE_BASE_URL in front of the trimmed
	 * path. Blank values, and anything already starting with "http" (https included), come back
	 * unchanged; for example " img/a.png" becomes IMAGE_BASE_URL + "img/a.png".
	 */
	public String getImageUrl(String url) {
		if (!isBlank(url) && !url.startsWith("http")) {
			url = new StringBuilder(String.valueOf(SystemInfo.IMAGE_BASE_URL)).append(url.trim()).toString();
		}
		return url;
	}

	public String getDisplayName(String name, String nickName) {
		// Falls back to a fixed literal when both names are blank.
		return firstNonEmpty(name, nickName, "匿名");
	}

	/**
	 * Returns the first of name and nickName that is not blank by isBlank, otherwise defaultValue.
	 * For example ("  ", "nick", d) returns "nick", because a name made only of spaces counts as
	 * blank.
	 */
	public String firstNonEmpty(String name, String nickName, String defaultValue) {
		if (isBlank(name)) {
			if (!isBlank(nickName)) {
				defaultValue = nickName;
			}
		} else {
			defaultValue = name;
		}
		return defaultValue;
	}

	/**
	 * Restores the user from the JSON stored under "config_user" in the "config_user_info" store,
	 * which is the same key saveUser writes. An absent or empty value resets user to null and
	 * userId to 0.
	 */
	public void loadUserInfo() {
		PreferenceWrapper wrapper = new PreferenceWrapper(this, "config_user_info");
		String userInfo = wrapper.getString("config_user");
		LogUtil.info("getUserInfo userInfo present = "
				+ (userInfo != null && userInfo.length() > 0));
		if (userInfo != null && userInfo.length() > 0) {
			user = JSONUtils.fromJson(userInfo, User.class);
			LogUtil.info("getUserInfo mUser = " + user);
			userId = user.getId();
		} else {
			user = null;
			userId = 0;
		}
	}

	/**
	 * Caches the user and writes it as JSON to the store that loadUserInfo reads; userId changes
	 * only when the user is not null.
	 */
	public void saveUser(User user) {
		this.user = user;
		if (user != null) {
			userId = user.getId();
		}
		PreferenceWrapper wrapper = new PreferenceWrapper(this, "config_user_info");
		wrapper.putString("config_user", JSONUtils.toJson(user));
	}

	/**
	 * Empties the whole config_user_info store, not just the config_user key, then resets both
	 * cached fields.
	 */
	public void clearUser() {
		PreferenceWrapper wrapper = new PreferenceWrapper(this, "config_user_info");
		wrapper.clear();
		user = null;
		userId = 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.h.a.g.b(this);
		com.i.a.c.AnalyticsAgent.getInstance().recordSession(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.h.a.g.a(this);
	}

	protected void startPush() {
		// Push debug logging follows LogUtil.isDebug(), and PushConfig reads the API key from the
		// app's meta-data under "api_key".
		PushSettings.enableDebugMode(getApplicationContext(), LogUtil.isDebug());
		PushManager.startWork(getApplicationContext(), 0, PushConfig.getMetaValue(this, "api_key"));
	}

	protected void stopPush() {
		PushManager.stopWork(getApplicationContext());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handler must exist before initRegistry registers it, so these two calls keep this order;
		// subclasses rely on handler being set once super.onCreate returns.
		onAddImage();
		initRegistry();
	}

	private void onAddImage() {
		handler = new MainHandler(this);
	}

	private void initRegistry() {
		registry = new HandlerRegistry();
		registry.register(handler);
	}

	@Override
	public void finish() {
		// Pending handler messages and callbacks are dropped, and the handler is unregistered,
		// before the activity finishes; the null checks cover a finish that runs before onCreate.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (registry != null) {
			registry.unregister(handler);
		}
		super.finish();
	}

	/**
	 * Call this after setContentView. Until it finds layout_loading, the show and hide methods do
	 * nothing; once it finds it, those methods also expect layout_content and image_loadding to
	 * exist.
	 */
	public void initLoadingLayout() {
		loadingLayout = findViewById(R.id.layout_loading);
		loadingImage = (ImageView) findViewById(R.id.image_loadding);
		contentLayout = findViewById(R.id.layout_content);
		System.out.println("initLoadingLayout loadingLayout = " + loadingLayout);
	}

	public void showLoadingLayout() {
		System.out.println("showLoadingLayout loadingLayout = " + loadingLayout);
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			// The loading image's background must be an AnimationDrawable, and it is restarted on
			// every show.
			loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
			loadingAnimation.start();
		}
	}

	public void hideLoadingLayout() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Uses one LoadingDialog per activity, created on first use. A cancelable of -1 blocks closing
	 * by an outside touch, and any other value allows it. An empty message keeps the dialog's
	 * current text. Exceptions are caught and only printed.
	 */
	public void showLoadingDialog(String message, int cancelable) {
		try {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this);
			}
			if (!TextUtils.isEmpty(message)) {
				loadingDialog.setMessage(message);
			}
			if (cancelable == -1) {
				loadingDialog.setCanceledOnTouchOutside(false);
			} else {
				loadingDialog.setCanceledOnTouchOutside(true);
			}
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same dialog instance as showLoadingDialog, but switches it to message-only display
	 * through showMessageOnly.
	 */
	public void showDialogWithMessage(String message, boolean canceledOnTouchOutside) {
		try {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this);
			}
			loadingDialog.showMessageOnly(message);
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showNonCancelableDialog(String message) {
		// -1 is the value that showLoadingDialog treats as not closable by an outside touch.
		showLoadingDialog(message, -1);
	}

	/**
	 * The dialog the fragments show while loading; it may be closed by an outside touch.
	 */
	public void showLoadingDialog(String message) {
		showLoadingDialog(message, 0);
	}

	public void dismissLoadingDialog() {
		dismissDialog();
	}

	/**
	 * The field is set to null after dismissing, so the next show builds a new dialog; a dialog
	 * that exists but is not showing is kept. Failures while dismissing are swallowed.
	 */
	public void dismissDialog() {
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
		}
	}

	public boolean isDialogShowing() {
		if (loadingDialog != null) {
			return loadingDialog.isShowing();
		}
		return false;
	}

	/**
	 * Ties a request type and an optional parameter to one HTTP call, so the reply reaches this
	 * activity's onHttpSuccess or onHttpError with that context.
	 */
	public class ResponseCallback extends com.c.a.e.a.RequestCallBack<String> {
		int requestType;
		Object requestParam;

		public ResponseCallback(int requestType) {
			this(requestType, null);
		}

		public ResponseCallback(int requestType, Object requestParam) {
			super();
			this.requestType = requestType;
			this.requestParam = requestParam;
		}

		@Override
		public void d() {
			super.d();
			LogUtil.info("http onStart: ");
		}

		@Override
		public void a(long total, long current, boolean isUploading) {
			super.a(total, current, isUploading);
			if (isUploading) {
				LogUtil.info("http onLoading upload: " + current + "/" + total);
			} else {
				LogUtil.info("http onLoading reply: " + current + "/" + total);
			}
		}

		@Override
		public void a(com.c.a.d.c_2 exception, String message) {
			LogUtil.info("http onFailure: " + (exception != null ? Integer.valueOf(exception.a()) : null) + ":" + message);
			onHttpError(requestType);
			ToastUtils.show(BaseActivity.this, getString(R.string.toast_http_busy));
		}

		@Override
		public void a(com.c.a.e.e<String> responseInfo) {
			LogUtil.info("http onSuccess responseInfo: " + responseInfo);
			if (responseInfo != null) {
				String body = responseInfo.a;
				LogUtil.info("http onSuccess body: " + body);
				// these request types get the raw response without checking its code
				if (requestType == 4104) {
					onHttpSuccess(requestType, requestParam, body);
				} else if (requestType == 4118) {
					onHttpSuccess(requestType, requestParam, body);
				} else if (requestType == 4181) {
					onHttpSuccess(requestType, requestParam, body);
				} else {
					// A response with no code field counts as an error.
					SimpleBean bean = JSONUtils.fromJson(body, SimpleBean.class);
					if (bean != null) {
						String code = bean.getCode();
						if (requestType == 4098) {
							if ("2006".equals(code)) {
								onHttpSuccess(requestType, requestParam, body);
								// Without this return the reply would fall through to the code-"0"
								// check below and also be reported as an error.
								return;
							}
						} else if (requestType == 4101) {
							if ("2001".equals(code)) {
								onHttpSuccess(requestType, requestParam, body);
								return;
							}
						}
						if ("0".equals(code)) {
							onHttpSuccess(requestType, requestParam, body);
						} else {
							onHttpError(requestType);
							// For codes not accepted above, the server's msg field becomes the
							// toast text.
							ToastUtils.show(BaseActivity.this, bean.getMsg());
						}
					} else {
						// Unparseable bodies and null responses reset the screen through
						// onHttpError and then show the busy toast.
						onHttpError(requestType);
						ToastUtils.show(BaseActivity.this, getString(R.string.toast_http_busy));
					}
				}
			} else {
				onHttpError(requestType);
				ToastUtils.show(BaseActivity.this, getString(R.string.toast_http_busy));
			}
		}
	}

	/**
	 * Only logs by default. Subclasses switch on requestType; requestParam is whatever was passed
	 * to the ResponseCallback constructor, and null for the one-argument form.
	 */
	protected void onHttpSuccess(int requestType, Object requestParam, String body) {
		LogUtil.info("http onSuccess token: " + requestType + " body = " + body);
	}

	/**
	 * Clears both loading indicators by default; an override that skips super leaves the dialog
	 * and the overlay on screen.
	 */
	protected void onHttpError(int requestType) {
		dismissDialog();
		hideLoadingLayout();
	}

	/**
	 * Hands the error text to whichever Handler.Callback MessageCenter holds, calling it directly
	 * on the caller's thread; nothing happens when none is set. The what value is the one that
	 * shouldHandle treats as an error toast.
	 */
	public void sendMessageToCallback(String errorMsg) {
		Message msg = Message.obtain();
		msg.what = 286331154;
		msg.obj = errorMsg;
		Handler.Callback callback = MessageCenter.getInstance().getCallback();
		if (callback != null) {
			callback.handleMessage(msg);
		}
	}

	/**
	 * These overloads fill their missing slots with -1 and end in setupActionBar, where -1 means
	 * no icon or no tint.
	 */
	public void setActionBarTitle(String title) {
		setTitleWithLeftIcon(title, -1);
	}

	public void setTitleWithLeftIcon(String title, int leftIconId) {
		setupActionBarWithLeftIcon(title, leftIconId, -1);
	}

	public void setupActionBarWithLeftIcon(String title, int leftIconId, int rightIconId) {
		setupActionBarWithRightIcon(title, leftIconId, -1, rightIconId);
	}

	public void setupActionBarWithRightIcon(String title, int leftIconId, int leftIconTintId, int rightIconId) {
		setupActionBar(title, leftIconId, leftIconTintId, rightIconId, -1);
	}

	public void setupActionBarWithRightTint(String title, int leftIconId, int rightIconId, int rightIconTintId) {
		setupActionBar(title, leftIconId, -1, rightIconId, rightIconTintId);
	}

	/**
	 * Finds the bar on first use and sets the title. Each side then either gets an icon action
	 * (LeftClickAction or RightClickAction) or is made INVISIBLE, which keeps its space in the
	 * layout. Only the right side is made VISIBLE here; the left keeps whatever visibility it
	 * already had.
	 */
	public void setupActionBar(String title, int leftIconId, int leftIconTintId, int rightIconId, int rightIconTintId) {
		if (actionBar == null) {
			actionBar = (CustomActionBar) findViewById(R.id.action_bar);
		}
		actionBar.setTitle(title);
		if (leftIconId != -1) {
			actionBar.addIconAction(actionBar.getLeftView(), new LeftClickAction(this, leftIconId),
			        leftIconTintId);
		} else {
			actionBar.getLeftView().setVisibility(View.INVISIBLE);
		}
		if (rightIconId != -1) {
			actionBar.getRightView().setVisibility(View.VISIBLE);
			actionBar.addIconAction(actionBar.getRightView(), new RightClickAction(this, rightIconId),
			        rightIconTintId);
		} else {
			actionBar.getRightView().setVisibility(View.INVISIBLE);
		}
	}

	public CustomActionBar getCustomActionBar() {
		if (actionBar == null) {
			actionBar = (CustomActionBar) findViewById(R.id.action_bar);
		}
		return actionBar;
	}

	public void setActionBarVisibility(int visibility) {
		if (actionBar == null) {
			actionBar = (CustomActionBar) findViewById(R.id.action_bar);
		}
		actionBar.setVisibility(visibility);
	}

	/**
	 * These setters do nothing until setupActionBar or another lookup has found the bar.
	 */
	public void setTitle(String title) {
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}

	public void setTitleRes(int id) {
		if (actionBar != null) {
			actionBar.setTitle(getResources().getString(id));
		}
	}

	public void setTitleBg(int resId) {
		if (actionBar != null) {
			actionBar.setTitleBg(resId);
		}
	}

	public void setBarBackgroundColor(int resId) {
		if (actionBar != null) {
			actionBar.setBarViewBackgroundColor(resId);
		}
	}

	/**
	 * Ids of 0 or less give empty text, which hides the right side.
	 */
	protected void setRightText(int resid) {
		String rightText = "";
		if (resid > 0) {
			rightText = getString(resid);
		}
		setRightText(rightText);
	}

	/**
	 * Needs the bar already found, since actionBar is used without a lookup. An existing first
	 * child on the right is cast to Button and relabelled; otherwise a text action reporting
	 * ACTION_RIGHT is added.
	 */
	protected void setRightText(String text) {
		if (!TextUtils.isEmpty(text)) {
			if (actionBar.getRightView().getChildCount() > 0) {
				actionBar.getRightView().setVisibility(View.VISIBLE);
				((Button) actionBar.getRightView().getChildAt(0)).setText(text);
			} else {
				actionBar.getRightView().setVisibility(View.VISIBLE);
				actionBar.addTextAction(actionBar.getRightView(), new RightTextAction(this,
				        R.drawable.none), text);
			}
		} else {
			actionBar.getRightView().setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Replaces the background of an existing left child, or else adds a LeftBackAction, whose tap
	 * finishes the screen by default. Ids of 0 or less change nothing.
	 */
	public void setLeftIcon(int resid) {
		if (resid > 0) {
			actionBar.getLeftView().setVisibility(View.VISIBLE);
			if (actionBar.getLeftView().getChildCount() > 0) {
				actionBar.getLeftView().getChildAt(0).setBackgroundResource(resid);
			} else {
				actionBar.addIconAction(actionBar.getLeftView(), new LeftBackAction(this, resid), -1);
			}
		}
	}

	/**
	 * Only the add path makes the right side visible; an existing first child just gets the new
	 * background.
	 */
	public void setRightIcon(int resid) {
		if (resid > 0) {
			if (actionBar.getRightView().getChildCount() > 0) {
				actionBar.getRightView().getChildAt(0).setBackgroundResource(resid);
			} else {
				actionBar.getRightView().setVisibility(View.VISIBLE);
				actionBar.addIconAction(actionBar.getRightView(), new RightIconAction(this, resid), -1);
			}
		}
	}

	public void setRightVisibility(int visibility) {
		if (actionBar == null) {
			actionBar = (CustomActionBar) findViewById(R.id.action_bar);
		}
		actionBar.getRightView().setVisibility(visibility);
	}

	public void setLeftVisibility(int visibility) {
		if (actionBar == null) {
			actionBar = (CustomActionBar) findViewById(R.id.action_bar);
		}
		actionBar.getLeftView().setVisibility(visibility);
	}

	public View getLeftView() {
		if (actionBar == null) {
			actionBar = (CustomActionBar) findViewById(R.id.action_bar);
		}
		// Returns null when no action has been added to the left side.
		return actionBar.getLeftView().getChildCount() > 0 ? actionBar.getLeftView()
		        .getChildAt(0) : null;
	}

	/**
	 * Places the icon to the right of the title text. A positive id also makes the title clickable
	 * through titleClickListener; 0 removes the drawable, and any id of 0 or less makes the title
	 * unclickable.
	 */
	public void setTitleIcon(int resid) {
		actionBar.getTitle().setCompoundDrawablesWithIntrinsicBounds(0, 0, resid, 0);
		if (resid <= 0) {
			actionBar.getTitle().setClickable(false);
		} else {
			actionBar.getTitle().setCompoundDrawablePadding(
			        getResources()
			                .getDimensionPixelSize(R.dimen.actionbar_paddingLeft));
			actionBar.getTitle().setClickable(true);
			actionBar.getTitle().setOnClickListener(titleClickListener);
		}
	}

	/**
	 * By default only ACTION_LEFT has an effect, and it finishes the screen; ACTION_TITLE and
	 * ACTION_RIGHT do nothing unless a subclass overrides this method.
	 */
	public void onNavigationAction(int role) {
		if (role == ACTION_LEFT) {
			finish();
		}
	}

	/**
	 * Apart from shouldHandle, these MessageFilter hooks do nothing or return false by default.
	 */
	@Override
	public void dispatchMessage(Message msg) {
	}

	@Override
	public boolean filterMessage(Message msg) {
		return false;
	}

	/**
	 * Does for messages what the direct dialog methods do. 286331154 drops the dialog and shows
	 * obj as a toast; 286331155 shows the dialog with obj as its text, and an arg1 of -1 makes it
	 * not closable by an outside touch; 286331156 drops it. It returns false for every message.
	 */
	@Override
	public boolean shouldHandle(Message msg) {
		switch (msg.what) {
		// show an error toast
		case 286331154:
			String errorMsg = (String) msg.obj;
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			ToastUtils.show(this, errorMsg);
			break;
		// show the loading dialog
		case 286331155:
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this);
			}
			String loadMsg = (String) msg.obj;
			if (!TextUtils.isEmpty(loadMsg)) {
				loadingDialog.setMessage(loadMsg);
			}
			if (msg.arg1 == -1) {
				loadingDialog.setCanceledOnTouchOutside(false);
			} else {
				loadingDialog.setCanceledOnTouchOutside(true);
			}
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			break;
		// hide the loading dialog
		case 286331156:
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean isCancelable(Message msg) {
		return false;
	}

	/**
	 * True for null, empty or whitespace-only text; for example "  " is blank and " a " is not.
	 */
	public boolean isBlank(String str) {
		if (TextUtils.isEmpty(str) || str.trim().length() <= 0) {
			return true;
		}
		return false;
	}

	public void notifyRefresh() {
		// Works like sendMessageToCallback, but sends what 554766612 with no payload; shouldHandle
		// in this class does not act on that value.
		Message msg = Message.obtain();
		msg.what = 554766612;
		Handler.Callback callback = MessageCenter.getInstance().getCallback();
		if (callback != null) {
			callback.handleMessage(msg);
		}
	}

	/**
	 * Joins versionName and versionCode with a dot, so name "2.1" and code 15 give "2.1.15";
	 * returns null if the package lookup fails.
	 */
	public String getVersionString() {
		String version = null;
		try {
			PackageInfo packageInfo = getPackageManager()
			        .getPackageInfo(getPackageName(), 0);
			version = new StringBuilder(String.valueOf(packageInfo.versionName)).append(".")
			        .append(packageInfo.versionCode).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Opens the item page through the trade SDK's ItemService, with PaymentCallback receiving the
	 * trade outcome; a missing service or any exception shows the can't-buy toast instead.
	 */
	public void showItemDetail(long taokeItemId, int itemType) {
		System.out.println("showItemDetailV2 itemId = " + taokeItemId + " itemType = " + itemType);
		try {
			ItemService itemService = AlibabaSDK.getService(ItemService.class);
			if (itemService != null) {
				TaokeParams taokeParams = new TaokeParams();
				taokeParams.pid = "YOUR_TAOKE_PID";
				itemService.showTaokeItemDetailByItemId(this, new PaymentCallback(this), null, taokeItemId, itemType, null, taokeParams);
			} else {
				System.out.println("showItemDetailV2 service null??");
				ToastUtils.show(this, getString(R.string.toast_can_not_buy_now));
			}
		} catch (Exception e) {
			System.out.println("showItemDetailV2 e = " + e);
			ToastUtils.show(this, getString(R.string.toast_can_not_buy_now));
			e.printStackTrace();
		}
	}

	@Override
	public void onEvent(Event event) {
		// Forwards bus events to onEventReceived, an empty hook for subclasses.
		onEventReceived(event);
	}

	protected void onEventReceived(Event event) {

	}

	/**
	 * Sets this activity as the bus listener before posting, so the listener is in place when the
	 * event goes out; onDestroy resets it to null.
	 */
	public void registerListener(Event event) {
		EventBus.getInstance().setListener(this);
		EventBus.getInstance().post(event);
	}

	public void startLogin() {
		startActivity(new Intent(this, Login.class));
	}

	/** The order being paid; cancelPendingOrder cancels it when it stays unpaid. */
	public String orderNo;

	/**
	 * Pays the order through Alipay's client, off the main thread (OrderPayThread); the answer
	 * comes back to onAliPayResult.
	 */
	public void startAliPay(String orderNo, String amount) {
		// orderNo is stored first so that onPaySuccess and cancelPendingOrder can use it later.
		// Both values are quoted: orderNo A1 and amount 9.90 give
		// out_trade_no="A1"&total_fee="9.90".
		this.orderNo = orderNo;
		showNonCancelableDialog(getString(R.string.toast_paying));
		new OrderPayThread(this, "out_trade_no=\"" + orderNo + "\"&total_fee=\"" + amount + "\"").start();
	}

	/**
	 * resultStatus 9000 means paid; any other answer leaves the order unpaid, and it is cancelled.
	 */
	void onAliPayResult(String result) {
		// The paying dialog closes whatever the result; a null result counts as a failure.
		dismissDialog();
		if (result != null && result.contains("resultStatus={9000}")) {
			onPaySuccess(1);
		} else {
			ToastUtils.show(this, getString(R.string.toast_pay_fail));
			cancelPendingOrder();
		}
	}

	/**
	 * The app holds no WeChat payment client, so a WeChat order stays unpaid and is cancelled.
	 */
	public void startWxPay(WxParam wxParam) {
		ToastUtils.show(this, getString(R.string.wx_pay_result_fail));
		cancelPendingOrder();
	}

	/**
	 * payType is 1 for Alipay; subclasses go on from a paid order.
	 */
	public void onPaySuccess(int payType) {
		LogUtil.info("onPaySuccess payType = " + payType + " orderNo = " + orderNo);
	}

	/**
	 * Hook for an order left unpaid; subclasses cancel it on the server.
	 */
	public void cancelPendingOrder() {
		LogUtil.info("cancelPendingOrder orderNo = " + orderNo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets the bus listener to null, the same slot that registerListener filled.
		EventBus.getInstance().setListener(null);
	}

}
