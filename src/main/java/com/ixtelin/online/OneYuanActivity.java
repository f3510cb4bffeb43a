/*
 * Shows a one-yuan goods offer fetched from the server, either the current entry or the trailer
 * entry, and lets the user buy it. onCreate binds views and sets up the detail WebView, and every
 * onResume sends the getOneYuan request. Its reply reaches onHttpSuccess, which stores goodsList
 * and calls showGoods to fill the prices, count, countdown, picture and HTML detail for the entry
 * that isCurrent selects. The buy button runs buyGoods, which opens the item's detail page, starts
 * login or adds the entry to the cart; a cart success opens MyShoppingCart.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.e.a.b.DisplayImageOptions;
import com.e.a.b.ImageLoader;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.online.util.MobileUtil;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.online.widget.TimerView;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.ResultListBean;

import java.util.List;

/**
 * 一元购主界面
 */
public class OneYuanActivity extends ShareActivity implements View.OnClickListener {
	
	private DisplayImageOptions imageOptions;
	
	private FrameLayout contentFrame;
	private TextView emptyTip;
	private LinearLayout priceLayout;
	private LinearLayout panelPriceLayout;
	private TextView trailerCurrentPrice;
	private TextView trailerOldPrice;
	private TextView currentPrice;
	private TextView oldPrice;
	private TextView leftCount;
	private TextView countType;
	private TextView buyButton;
	
	private WebView detailWebView;
	private RadioGroup topGroup;
	RadioButton currentRadio;
	/**
	 * Picks the list entry: true means index 0 (current), false means index 1 (trailer). showGoods
	 * and the share action read it, and this class never writes it, so the current entry shows
	 * first.
	 */
	boolean isCurrent = true;
	private List<GuideGoods> goodsList;
	/**
	 * Set only by showGoods to the entry on screen, or to null when the chosen index has no entry,
	 * so buyGoods always acts on what is displayed and does nothing while it is null.
	 */
	private GuideGoods goods;
	
	private TimerView timer;
	private ImageView picture;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_yuan);
		setupActionBarWithLeftIcon(getString(R.string.one_yuan), 
				R.drawable.icon_nav_back, R.drawable.icon_nav_share);
		onAddImage();
	}
	
	private void onAddImage() {
		
		imageOptions = ImageOptionsFactory.create(R.drawable.none);
		contentFrame = (FrameLayout) findViewById(R.id.fl_one_yuan_content);
		priceLayout = (LinearLayout) findViewById(R.id.llay_price);
		panelPriceLayout = (LinearLayout) findViewById(R.id.llay_panel_price);
		trailerCurrentPrice = (TextView) findViewById(R.id.tv_trailer_current_price);
		
		emptyTip = (TextView) findViewById(R.id.tv_empty_tip_content);
		
		trailerOldPrice = (TextView) findViewById(R.id.tv_trailer_old_price);
		// setFlags replaces the paint's whole flag set with strike-through, so the old price is
		// drawn crossed out; the panel's old price below gets the same treatment.
		trailerOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		
		currentPrice = (TextView) findViewById(R.id.tv_current_price);
		oldPrice = (TextView) findViewById(R.id.tv_old_price);
		oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		
		leftCount = (TextView) findViewById(R.id.tv_left_count);
		countType = (TextView) findViewById(R.id.tv_count_type);
		buyButton = (TextView) findViewById(R.id.tv_buy_btn);
		buyButton.setOnClickListener(this);
		topGroup = (RadioGroup) findViewById(R.id.rg_one_yuan_top_group);
		currentRadio = (RadioButton) findViewById(R.id.tv_one_yuan_current);
		timer = (TimerView) findViewById(R.id.tv_time_left);
		picture = (ImageView) findViewById(R.id.iv_one_yuan_pic);
		detailWebView = (WebView) findViewById(R.id.wv_goods_detail);
		topGroup.setOnCheckedChangeListener(new OnTopGroupCheckedListener(this));
		
		WebSettings settings = detailWebView.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);
		detailWebView.setWebViewClient(webViewClient);
		loadUserInfo();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every resume, including a return from another screen, so the list and the
		// displayed entry are rebuilt each time.
		initRegistry();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.stopCountDown();
	}
	
	final void initRegistry() {
		super.showNonCancelableDialog(null);
		HttpUtilsHelp helper = new HttpUtilsHelp(this);
		
		MobileUtil mobileUtil = new MobileUtil(this);
		String deviceId = mobileUtil.getDeviceId();
		// Both the user id and the device id go with the request; tag 4144 routes the reply to the
		// matching branch of onHttpSuccess, which also closes the dialog opened above.
		helper.getOneYuan(userId, deviceId, new ResponseCallback(4144));
	}

	@Override
	public void onNavigationAction(int actionId) {
		// Action 2 (the share icon) shares the item on screen (6 for the current item, 7 for the
		// trailer) and then also goes on to the parent handler.
		if (actionId == 2) {
			// A null or empty list returns here before the parent handler runs, so action 2 does
			// nothing at all until data has loaded.
			if (goodsList == null || goodsList.size() <= 0) {
				
				return;
			}
			
			if (isCurrent) {
				GuideGoods currentGoods = goodsList.get(0);
				if (currentGoods != null) {
					showShareDialog(6, currentGoods.getId());
				}
			} else {
				// Needs at least two entries. With only one entry there is no trailer to share.
				GuideGoods trailerGoods = goodsList.size() > 1 ? goodsList.get(1) : null;
				if (trailerGoods != null) {
					showShareDialog(7, trailerGoods.getId());
				}
			}
		}
		super.onNavigationAction(actionId);
	}
	
	private void buyGoods() {
		if (goods != null) {
			// Entries with is_guide 1 open the item's own detail page instead of the cart; item_id
			// must parse as a long, or Long.parseLong throws NumberFormatException.
			if (goods.getIs_guide() == 1) {
				showItemDetail(Long.parseLong(goods.getItem_id()), goods.getItem_type());
			} else {
				if (user == null) {
					startLogin();
				} else {
					showNonCancelableDialog(null);
					HttpUtilsHelp helper = new HttpUtilsHelp(this);
					// Adds quantity 1 at the entry's discount price rather than its original
					// price; the 4152 reply opens the cart.
					helper.addShoppingCart(userId, goods.getId(), 1, 
							goods.getDiscount_price(), null, new ResponseCallback(4152));
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.tv_buy_btn:
			buyGoods();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onHttpSuccess(int eventId, Object cookies, String result) {
		super.onHttpSuccess(eventId, cookies, result);
		if (eventId == 4144) {
			dismissDialog();
			// When fromJson returns null a toast shows and the previous goodsList stays in place.
			ResultListBean resultListBean = JSONUtils.fromJson(result, new GuideGoodsListType(this));
			if (resultListBean != null) {
				goodsList = resultListBean.getResults();
				// An empty results list still replaces goodsList, but the screen keeps whatever it
				// showed before because showGoods is not called.
				if (goodsList != null && goodsList.size() > 0) {
					showGoods();
				}
			} else {
				ToastUtils.show(this, getString(R.string.toast_add_addr_wrong));
			}
		}
		if (eventId == 4152) {
			dismissDialog();
			Intent intent = new Intent();
			intent.setClass(this, MyShoppingCart.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Field initializers run during construction, so this client already exists when onAddImage
	 * hands it to the WebView.
	 */
	private WebViewClient webViewClient = new OneYuanWebViewClient(this);
	
	private void showGoods() {
		if (goodsList == null || goodsList.size() <= 0) {
			return;
		}
		// For the current entry the panel price layout shows and the count is stock left; for the
		// trailer the plain price layout shows and the count is the total goods number.
		if (isCurrent) {
			goods = goodsList.get(0);
			if (goods != null) {
				showContent(true);
				priceLayout.setVisibility(View.GONE);
				panelPriceLayout.setVisibility(View.VISIBLE);
				currentPrice.setText(getString(R.string.yuan) + goods.getDiscount_price());
				oldPrice.setText(getString(R.string.yuan) + goods.getPrice());
				countType.setText(getString(R.string.goods_left));
				leftCount.setText(goods.getStock_num() + "");
				// Each call restarts the countdown from the entry's ms value; onDestroy stops it.
				timer.startCountDown(goods.getMs());
				ImageLoader.getInstance().displayImage(getImageUrl(goods.getPic_path()), picture, imageOptions);
				// Relative links in the content resolve against about:blank, and the HTML is
				// decoded as UTF-8.
				detailWebView.loadDataWithBaseURL("about:blank", goods.getContent(), "text/html", "utf-8", null);
			} else {
				showContent(false);
			}
		} else {
			// With only one entry there is no trailer, so the empty tip shows.
			goods = goodsList.size() > 1 ? goodsList.get(1) : null;
			if (goods != null) {
				showContent(true);
				priceLayout.setVisibility(View.VISIBLE);
				panelPriceLayout.setVisibility(View.GONE);
				trailerCurrentPrice.setText(getString(R.string.yuan) + goods.getDiscount_price());
				trailerOldPrice.setText(getString(R.string.yuan) + goods.getPrice());
				countType.setText(getString(R.string.goods_total));
				leftCount.setText(goods.getGoods_num() + "");
				timer.startCountDown(goods.getMs());
				ImageLoader.getInstance().displayImage(getImageUrl(goods.getPic_path()), picture, imageOptions);
				detailWebView.loadDataWithBaseURL("about:blank", goods.getContent(), "text/html", "utf-8", null);
			} else {
				showContent(false);
			}
			
		}
	}
	
	/**
	 * Exactly one of the content frame and the empty tip is visible after each call.
	 */
	private void showContent(boolean isShowContent) {
		if (isShowContent) {
			contentFrame.setVisibility(View.VISIBLE);
			emptyTip.setVisibility(View.GONE);
		} else {
			contentFrame.setVisibility(View.GONE);
			emptyTip.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Errors go straight to the base class; no event id gets its own handling here.
	 */
	@Override
	protected void onHttpError(int eventId) {
		super.onHttpError(eventId);
	}
}
