/*
 * Shows one free-offer goods item and lets the user enter details to take part. The item id from
 * the intent drives request 4160, which is sent on every resume. Its reply fills the price, stock,
 * timer, picture and HTML description in bindGoods. The buy button opens a confirmation dialog
 * with FreeActionCallback. submitUserInfo sends the details as request 4162, and a successful
 * reply reloads the item so the remaining chances and button state refresh. Sharing from the
 * action bar works only once the item has loaded.
 */
package com.ixtelin.online;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.h.a.g;
import com.e.a.b.DisplayImageOptions;
import com.e.a.b.ImageLoader;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.online.util.DialogHelper;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.online.widget.TimerView;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.MsgBean;

import java.util.HashMap;

public class FreeActivity extends ShareActivity implements View.OnClickListener {
	
	private FrameLayout flContent;
	
	private TextView priceView;
	
	private TextView oldPriceView;
	
	private TextView buyButton;
	
	private TextView leftCountView;
	
	private TextView emptyTip;
	
	private TextView buyCountTip;
	
	private ImageView picView;
	
	private WebView webView;
	/**
	 * Created along with the activity and attached to the detail WebView in initViews.
	 */
	private WebViewClient webViewClient = new FreeWebViewClient(this);
	
	private TimerView timerView;
	
	/**
	 * Item id from the "id" extra; it is -1 when the extra is absent and is still sent to the
	 * server as is.
	 */
	private int goodsId = -1;
	
	private GuideGoods goods;
	
	private DisplayImageOptions imageOptions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free);
		setupActionBarWithLeftIcon(getString(R.string.free_every_day), R.drawable.icon_nav_back, R.drawable.icon_nav_share);
		
		initViews();
		loadUserInfo();
	}

	private void initViews() {
		Intent intent = getIntent();
		goodsId = intent.getIntExtra("id", -1);
		
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("FREE_GOODS_ID", new StringBuilder().append(goodsId).toString());
		g.a(this, "EVENT_COUNT_FREE_GOODS", values);
		
		imageOptions = ImageOptionsFactory.create(R.drawable.none);
		
		flContent = (FrameLayout) findViewById(R.id.fl_free_content);
		
		priceView = (TextView) findViewById(R.id.tv_current_price);
		
		emptyTip = (TextView) findViewById(R.id.tv_empty_tip_content);
		
		buyCountTip = (TextView) findViewById(R.id.tv_buy_count_tip);
		
		oldPriceView = (TextView) findViewById(R.id.tv_old_price);
		oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		
		leftCountView = (TextView) findViewById(R.id.tv_left_count);
		
		buyButton = (TextView) findViewById(R.id.tv_buy_btn);
		buyButton.setOnClickListener(this);
		
		timerView = (TimerView) findViewById(R.id.tv_time_left);
		
		picView = (ImageView) findViewById(R.id.iv_free_pic);
		
		webView = (WebView) findViewById(R.id.wv_goods_detail);
		final WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(webViewClient);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate refreshes the item each time the screen comes
		// back to the front. This matters after a share, since the tip text says the first share
		// adds a chance.
		initRegistry();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void initRegistry() {
		showNonCancelableDialog(null);
		new HttpUtilsHelp(this).getFreeGoods(userId, goodsId, new ResponseCallback(4160));
	}
	
	/**
	 * Package-visible, so code outside this class can send the entered name, phone and address.
	 * The dialog stays up until reply 4162 arrives.
	 */
	final void submitUserInfo(String userName, String phone, String addr) {
		showNonCancelableDialog(null);
		new HttpUtilsHelp(this).subUserInfoToGetFreeGoods(userId, goodsId, userName, phone, addr,
				new ResponseCallback(4162));
	}
	
	private void bindGoods() {
		if (goods != null)  {
			setContentVisible(true);
			// A positive buy_count means chances remain, so the button shows the saving from
			// getPrice and is enabled. Zero or less marks the item as joined and disables the
			// button.
			if(goods.getBuy_count() >0){
				buyButton.setText("我要参与(省￥"+goods.getPrice()+")");
				buyButton.setEnabled(true);
			}else{
				buyButton.setText("已参与");
				buyButton.setEnabled(false);
			}
			buyCountTip.setText("您还有"+goods.getBuy_count()+"次参与机会，首次分享可获得一次机会");
			// Prices are cast to int, so fractions are dropped: a discount price of 9.9 shows as
			// 9.
			priceView.setText(new StringBuilder().append(getString(R.string.yuan)).append((int)goods.getDiscount_price()).toString());
			oldPriceView.setText(new StringBuilder().append(getString(R.string.yuan)).append((int)goods.getPrice()).toString());
			leftCountView.setText(new StringBuilder().append(goods.getStock_num()).toString());
			// The remaining time for the countdown view is passed exactly as getMs returns it.
			timerView.setTimeLeft(goods.getMs());
			
			ImageLoader.getInstance().displayImage(getImageUrl(goods.getPic_path()), picView, imageOptions);
			
			// The HTML is loaded with an about:blank base, so relative links in it have no server
			// to resolve against.
			webView.loadDataWithBaseURL("about:blank", goods.getContent(), "text/html", "utf-8", null);
		} else {
			setContentVisible(false);
		}
	}
	
	private void setContentVisible(boolean visible) {
		if (visible) {
			flContent.setVisibility(View.VISIBLE);
			emptyTip.setVisibility(View.GONE);
		} else {
			flContent.setVisibility(View.GONE);
			emptyTip.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onHttpSuccess(int receiveId, Object userData, String response) {
		super.onHttpSuccess(receiveId, userData, response);
		if (receiveId == 4160) {
			dismissDialog();
			FreeGoodsToken token = new FreeGoodsToken(this);
			// A null bean shows a toast. A bean whose result is null leaves the screen as it was.
			MsgBean<GuideGoods> bean = JSONUtils.fromJson(response, token);
			if (bean != null) {
				goods = bean.getResult();
				if (goods != null) {
					bindGoods();
				}
			} else {
				ToastUtils.show(this, getString(R.string.toast_add_addr_wrong));
			}
		}
		if (receiveId == 4162) {
			dismissDialog();
			// After the details are submitted, the item is fetched again rather than updated
			// locally.
			initRegistry();
		}
	}

	@Override
	protected void onHttpError(int receiveId) {
		super.onHttpError(receiveId);
	}
	
	@Override
	public void onNavigationAction(int action) {
		// Action 2 shares with share kind 8 and the item id, and does nothing until goods has
		// loaded. Every other action goes to the parent.
		if (action == 2) {
			if (goods != null) {
				showShareDialog(8, goods.getId());
			}
		} else {
			super.onNavigationAction(action);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_buy_btn:
			DialogHelper.showFreeDialog(this, getString(R.string.sure), getString(R.string.common_cancel), new FreeActionCallback(this));
			break;

		default:
			break;
		}
	}
	
}
