/*
 * Shows one life-shop detail page: the title, HTML content in a WebView, and the praise, share and
 * comment counts. The shop comes from a serialized content extra or from an id extra alone. Every
 * onResume fetches it again as request 4194, and onHttpSuccess replaces shop and redraws the page.
 * Praise and share go through the ShareActivity helpers, whose success callbacks update the local
 * counts and icon without another request. The buttons also open the shop's goods list, the
 * comment screen and the share dialog.
 */
package com.ixtelin.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixtelin.online.data.Subscribe;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.online.widget.DrawableCenterTextView;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.LifeGoodsListResultBean;

public class LifeShopDetails extends ShareActivity implements
		View.OnClickListener {

	private Subscribe shop;
	/**
	 * Stays -1 until read from the extras; with no shop object, a value of 0 or below closes the
	 * activity.
	 */
	private int shopId = -1;
	private WebView webView;
	private TextView titleText, goLifeText, lifeIcon;
	private DrawableCenterTextView upText, shareText, commentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_life_shop_detail);
		initRegistry();
	}

	@Override
	protected void onResume() {
		super.onResume();
		requestShopDetail();
	}

	private void initRegistry() {
		Intent i = getIntent();
		// A full object takes precedence over a bare id; in both cases shopId is the value the
		// detail request sends.
		if (i.hasExtra("content")) {
			shop = (Subscribe) i.getSerializableExtra("content");
			shopId = shop.getId();
		} else if (i.hasExtra("id")) {
			shopId = i.getIntExtra("id", -1);
		}
		// With neither a shop object nor a positive id, the activity is closed.
		if (shop == null && shopId <= 0) {
			finish();
		}
		bindViews();
		loadUserInfo();
	}

	private void bindViews() {
		this.findViewById(R.id.icon_left).setOnClickListener(this);
		TextView nav = (TextView) this.findViewById(R.id.icon_right_2);
		lifeIcon = (TextView) this.findViewById(R.id.icon_right_1);
		titleText = (TextView) this.findViewById(R.id.title);
		titleText.setText(R.string.shop_info_detail);
		lifeIcon.setBackgroundResource(R.drawable.icon_nav_life);
		nav.setOnClickListener(this);
		lifeIcon.setOnClickListener(this);

		goLifeText = (TextView) this.findViewById(R.id.text_go_life);
		goLifeText.setOnClickListener(this);
		webView = (WebView) this.findViewById(R.id.webview);
		WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setBuiltInZoomControls(false);
		mWebSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(webViewClient);

		upText = (DrawableCenterTextView) this.findViewById(R.id.text_up);
		shareText = (DrawableCenterTextView) this.findViewById(R.id.text_share);
		commentText = (DrawableCenterTextView) this
				.findViewById(R.id.text_comment);
		upText.setOnClickListener(this);
		shareText.setOnClickListener(this);
		commentText.setOnClickListener(this);
	}

	/**
	 * 设置点赞按钮的图片
	 */
	private void updatePraiseIcon() {
		if (shop != null) {
			System.out.println("changeRBtnBg ?????? = " + shop.isIs_praises());
			// An unpraised shop shows the plain like icon and a praised one the selected icon;
			// nothing changes while shop is null.
			if (shop.isIs_praises() == false) {
				upText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_like_h, 0, 0, 0);
			} else {
				upText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_like_h_select, 0, 0, 0);
			}
		}
	}

	private void showShopInfo() {
		if (shop != null) {
			titleText.setText(shop.getTitle());
			// Blank content hides the WebView. Otherwise the string is rendered as UTF-8 HTML with
			// about:blank as the base URL, so relative links in it have no site to resolve
			// against.
			if (isBlank(shop.getContent())) {
				webView.setVisibility(View.GONE);
			} else {
				webView.setVisibility(View.VISIBLE);
				webView.loadDataWithBaseURL("about:blank", shop.getContent(),"text/html", "utf-8", null);
			}
			// Each count is turned into a String with + "" because setText given a bare int treats
			// it as a resource id.
			upText.setText(shop.getPraises() + "");
			shareText.setText(shop.getShares() + "");
			commentText.setText(shop.getComments() + "");
			updatePraiseIcon();
		}
	}

	private void requestShopDetail() {
		showNonCancelableDialog(null);
		HttpUtilsHelp help = new HttpUtilsHelp(this);
		// Sends shopId and userId with request 4194; loadUserInfo has already run in onCreate
		// before this first call from onResume.
		help.getShopinfoDetail(shopId, userId, new ResponseCallback(
				4194));
	}

	@Override
	protected void onHttpSuccess(int requestId, Object objs, String content) {
		super.onHttpSuccess(requestId, objs, content);
		switch (requestId) {
		case 4194:
			dismissDialog();
			LifeGoodsListResultBean bean = JSONUtils.fromJson(content,
					LifeGoodsListResultBean.class);
			// A failed parse leaves the previous shop and views unchanged.
			if (bean != null) {
				shop = bean.getResult();
				showShopInfo();
			}
			break;
		}
	}
	
	private WebViewClient webViewClient = new LifeShopWebViewClient(this);

	private void openShopGoods() {
		if (shop != null) {
			Intent intent = new Intent(this, LifeShopGoods.class);
			// Sends getShop_id, which is a different field from the shopId used for the detail
			// request.
			intent.putExtra("id", shop.getShop_id());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon_left:
			finish();
			break;
		case R.id.icon_right_1:
		case R.id.text_go_life:
			openShopGoods();
			break;
		case R.id.icon_right_2:
		case R.id.text_share:
			onAddImage();
			break;
		case R.id.text_up: // 点赞
			if (shop != null) {
				if (shop.isIs_praises() == false) {
					// Type 3 with shopId; the result arrives in onPraised. If the shop is already
					// praised, only a toast is shown.
					praise(3, shopId);
				} else {
					ToastUtils
							.show(LifeShopDetails.this, getString(R.string.toast_had_up));
				}

			}
			break;
		case R.id.text_comment: // 评论
			Intent intent = new Intent(LifeShopDetails.this,
					CommentsActivity.class);
			intent.putExtra("id", shopId);
			// Type 3, the same type code the praise request uses for this page.
			intent.putExtra("type", 3);
			startActivity(intent);
			break;
		}
	}

	public void onAddImage() {
		// When userId is 0 or below, startLogin runs instead of the share dialog; 13 is the share
		// type used for this page.
		if (userId <= 0) {
			startLogin();
		} else if (shop != null) {
			showShareDialog(13, shopId);
		}
	}

	@Override
	public void onPraised(boolean isSuccess) {
		super.onPraised(isSuccess);
		if (isSuccess) {
			// Updates locally without fetching again, for example 12 praises become 13 and the
			// icon switches to selected. shop has no null check here, so a praise may only be sent
			// once shop is loaded, which the check in onClick ensures.
			shop.setIs_praises(true);
			shop.setPraises(shop.getPraises() + 1);
			upText.setText(shop.getPraises() + "");
			updatePraiseIcon();
		}
	}

	@Override
	public void onShared(boolean isSuccess) {
		super.onShared(isSuccess);
		if (isSuccess) {
			// Raises the shown share count locally, for example from 4 to 5. shop must be set, and
			// onAddImage opens the dialog only when it is.
			shop.setShares(shop.getShares() + 1);
			shareText.setText(shop.getShares() + "");
		}
	}

}
