/*
 * Base class for the app's fragments. It logs lifecycle events under a tag from getTagName and
 * copies the arguments, or the saved state, into a bundle that subclasses read in initArguments
 * during onCreate. It builds the view once through createView and reuses it afterwards. It offers
 * a loading layout toggled against a content view, and an HttpCallback that checks each reply's
 * code and routes the reply to onSuccess or the failure path by request code. The host must be a
 * BaseActivity, since onAttach casts it and the failure path calls its loading dialog.
 */
package com.ixtelin.online.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtelin.online.R;
import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.SimpleBean;

public abstract class BaseFragment2 extends Fragment {

	private static final String TAG = "BaseFragment";

	/**
	 * Bound to the looper of the thread that constructs the fragment; each message it receives is
	 * passed to onMessage.
	 */
	protected Handler handler = new FragmentHandler(this);
	protected BaseActivity activity;
	protected Context appContext;
	protected Bundle arguments;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (BaseActivity) activity;
		this.appContext = activity.getApplicationContext();
		Log.d(getLogTag(), "onAttach");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(getLogTag(), "onActivityCreated");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(getLogTag(), "onCreate");

		// On first creation a copy of the arguments is used, so edits to this bundle leave
		// getArguments unchanged; on recreation the saved state, which onSaveInstanceState filled
		// with these arguments, is used instead.
		if (savedInstanceState == null) {
			arguments = getArguments() == null ? new Bundle() : new Bundle(
					getArguments());
		} else {
			arguments = savedInstanceState;
		}

		initArguments(arguments);

	}

	protected abstract void initArguments(Bundle savedInstanceState);

	/**
	 * Kept after onDestroyView, so the same view and its field references are reused when the
	 * fragment's view is created again.
	 */
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Log.d(getLogTag(), "onCreateView");
		// createView receives the arguments bundle, not the savedInstanceState passed to this
		// method.
		if (rootView == null) {
			rootView = createView(inflater, container, arguments);
		}
		if (rootView != null) {
			// A reused view may still belong to its old container, and adding a view that already
			// has a parent throws IllegalStateException.
			ViewGroup p = (ViewGroup) rootView.getParent();
			if (p != null) {
				p.removeView(rootView);
			}
		}

		return rootView;
	}

	private View loadingLayout;
	protected View contentView;
	private ImageView loadingImage;
	private AnimationDrawable loadingAnimation;

	/**
	 * Looks up layout_loading, image_loadding and layout_content; a layout without layout_loading
	 * makes show and hide do nothing, and one without layout_content makes setContentVisibility do
	 * nothing.
	 */
	public void initLoadingLayout(View rootView) {
		if (rootView != null) {
			loadingLayout = rootView.findViewById(R.id.layout_loading);
			loadingImage = (ImageView) rootView
					.findViewById(R.id.image_loadding);
			contentView = rootView.findViewById(R.id.layout_content);
		}
		System.out.println("initLoadingLayout loadingLayout = "
				+ loadingLayout);
	}

	/**
	 * Expects the loading image's background to be an AnimationDrawable, since the cast below
	 * throws otherwise.
	 */
	public void showLoadingLayout() {
		System.out.println("showLoadingLayout loadingLayout = "
				+ loadingLayout);
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.VISIBLE);
			setContentVisibility(View.GONE);
			loadingAnimation = (AnimationDrawable) loadingImage
					.getBackground();
			loadingAnimation.start();
		}
	}

	public void hideLoadingLayout() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
			setContentVisibility(View.VISIBLE);
		}
	}

	public void setContentVisibility(int visibility) {
		if (contentView != null) {
			contentView.setVisibility(visibility);
		}
	}

	protected abstract View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.d(getLogTag(), "setUserVisibleHint " + isVisibleToUser);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The fragment copies its arguments bundle into outState so that it can be restored on
		// recreation.
		super.onSaveInstanceState(outState);
		outState.putAll(arguments);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(getLogTag(), "onResume");
	}

	protected abstract String getTagName();

	/**
	 * A null or empty tag name falls back to TAG.
	 */
	private String getLogTag() {
		return TextUtils.isEmpty(getTagName()) ? TAG : getTagName();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(getLogTag(), "onDestroy");
	}

	@Override
	public void onDestroyView() {
		Log.d(getLogTag(), "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		Log.d(getLogTag(), "onDetach");
		super.onDetach();
	}

	/**
	 * Dismisses only a showing dialog whose context is an Activity that is not finishing; in every
	 * other case it does nothing.
	 */
	public void dismissDialog(Context context, Dialog dialog) {
		if (context != null && dialog != null && dialog.isShowing()
				&& (context instanceof Activity)
				&& !((Activity) context).isFinishing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Returns at once for a null listener or array, and skips null entries.
	 */
	protected void setClickListeners(View.OnClickListener clickListener,
			View... views) {
		if (clickListener == null || views == null) {
			return;
		}
		for (View v : views) {
			if (v != null) {
				v.setOnClickListener(clickListener);
			}
		}
	}

	/**
	 * Does nothing by default; subclasses override it to handle messages posted to handler.
	 */
	protected void onMessage(Message msg) {

	}

	/**
	 * Only logs by default; subclasses call super and then match on requestCode.
	 */
	protected void onSuccess(int requestCode, Object dataTag, String body) {
		LogUtil.info( "http onSuccess token: " + requestCode
				+ " body = " + body);

	}

	/**
	 * Network-level failures take the failure path with the generic busy toast.
	 */
	protected void onRequestError(int requestCode) {
		onRequestFailure(requestCode, true);
	}
	/**
	 * Shared by network errors and replies the server rejected; hiding the loading layout also
	 * makes the content view visible again.
	 */
	protected void onRequestFailure(int requestCode, boolean showToast) {
		activity.dismissLoadingDialog();
		hideLoadingLayout();
		if(showToast){
			ToastUtils.show(activity, activity.getString(R.string.toast_http_busy));
		}
	}

	/**
	 * Keeps the request code and tag so that one fragment can run several requests and tell the
	 * replies apart in onSuccess.
	 */
	protected class HttpCallback extends
			com.c.a.e.a.RequestCallBack<String> {

		int requestCode;
		Object requestTag;
		public HttpCallback(int requestCode) {
			this(requestCode, null);
		}

		public HttpCallback(int requestCode, Object tag) {
			this.requestCode = requestCode;
			this.requestTag = tag;
		}

		// request started
		@Override
		public void d() {
			super.d();
			LogUtil.info( "http onStart: ");
		}

		// transfer progress
		@SuppressWarnings("deprecation")
		@Override
		public void a(long total, long current, boolean isUploading) {
			super.a(total, current, isUploading);
			if (isUploading) {
				LogUtil.info( "http onLoading upload: " + current + "/" + total);
			} else {
				LogUtil.info( "http onLoading reply: " + current + "/" + total);
			}
		}

		// request failed
		@Override
		public void a(com.c.a.d.c_2 error,
				String msg) {
			// error may be null; after logging, control goes to onRequestError, which subclasses
			// override to reset their own views.
			LogUtil.info( "http onFailure: "
					+ (error != null ? error.a() : null) + ":"+msg);
			onRequestError(requestCode);
		}

		// response received
		@Override
		public void a(com.c.a.e.e<String> responseInfo) {
			LogUtil.info( "http onSuccess responseInfo: " + responseInfo);
			if (responseInfo != null) {
				String body = responseInfo.a;
				LogUtil.info( "http onSuccess body: "
						+ body);
				// The body is parsed here only as a SimpleBean to read its code and message; the
				// raw body goes on to onSuccess for full parsing.
				SimpleBean bean = JSONUtils.fromJson(body,
						SimpleBean.class);
				if (bean != null) {
					// Only code "0" counts as success. Any other code runs the failure path
					// without its own toast and shows the server message instead, as does a
					// reply with no code.
					if ("0".equals(bean.getCode())) {
						onSuccess(requestCode, requestTag, body);
					}else{
						onRequestFailure(requestCode, false);
						ToastUtils.show(activity, bean.getMsg());
					}
				} else {
					// When the body cannot be parsed, or the response is null, the failure path
					// runs with the "busy" toast.
					onRequestFailure(requestCode, true);
				}
			}else {
				onRequestFailure(requestCode, true);
			}

		}
	}

}
