/*
 * Shows a single goods item with prices, quality score, tag styling, rating counts and HTML
 * description, and handles rating, collecting, sharing and buying. The item arrives either whole
 * as a serialized "content" extra, which is bound at once, or only as an "id" extra; either way
 * request 4150 fetches the full detail. Each button sends its own request (4163 for rating, 4178
 * for collecting, 4152 for adding to the cart), and onHttpSuccess tells the replies apart by id. A
 * guide overlay appears on first visit and stays hidden once tapped, tracked in a preference file.
 */
package com.ixtelin.online;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.e.a.b.DisplayImageOptions;
import com.e.a.b.ImageLoader;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.online.util.PreferenceWrapper;
import com.ixtelin.online.util.ScreenUtils;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.MsgBean;

public class GoodsDetail extends ShareActivity implements View.OnClickListener {

	private WebView webView;
	private WebViewClient webViewClient = new GoodsDetailWebViewClient(this);

	private TextView summaryView;

	/**
	 * Tag ids as the server sends them; bindGoods compares them as strings.
	 */
	private static final int TAG_NEW = 1;
	private static final int TAG_HOT = 2;

	/**
	 * Values of is_click: 1 for thumbs-up and 2 for thumbs-down, while 0 means the user has not
	 * rated yet, as likeGoods2 checks.
	 */
	private static final int CLICK_UP = 1;
	private static final int CLICK_UN_UP = 2;

	private RelativeLayout desTipLayout;

	private TextView typeTag;

	private TextView titleView2;

	private TextView currentPriceView;

	private TextView buyButton;

	private TextView oldPriceView;

	private ImageView picView;

	private TextView qualityView;

	private DisplayImageOptions imageOptions;

	TextView unUpButton;

	private TextView upButton;

	private ImageView shopSignView;

	private GuideGoods goods;

	private PreferenceWrapper prefs;

	/**
	 * Read from the preference file in initRegistry. It stays true until the overlay is tapped,
	 * and the 4150 reply uses it to show the overlay.
	 */
	private boolean firstOpen;

	private RelativeLayout firstLayout;
	TextView firstTextView;

	/**
	 * Id used by every request, taken from the passed goods or the "id" extra; a value of 0 or
	 * less stops setup.
	 */
	private int goodsId;

	private TextView collectIcon;

	private TextView saveMoneyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		// With a "content" extra the id comes from that object; if the object is null, goodsId
		// stays 0 and setup is skipped.
		if (intent.hasExtra("content")) {
			goods = (GuideGoods) intent.getSerializableExtra("content");
			if (goods != null) {
				goodsId = goods.getId();
			}
		} else {
			goodsId = intent.getIntExtra("id", -1);
		}

		// When there is neither a goods object nor a positive id, nothing is wired, so the screen
		// stays unbound and no request is sent.
		if (goods != null || goodsId > 0) {
			loadUserInfo();
			initRegistry();
		}
	}

	private void initRegistry() {

		// The header icons are plain views with click handlers: left closes, right_1 collects and
		// right_2 shares.
		findViewById(R.id.icon_left).setOnClickListener(this);
		findViewById(R.id.icon_right_2).setOnClickListener(this);
		collectIcon=(TextView) findViewById(R.id.icon_right_1);
		collectIcon.setOnClickListener(this);
		initLoadingLayout();

		imageOptions = ImageOptionsFactory.create(R.drawable.icon_loading_default2);

		currentPriceView = (TextView) findViewById(R.id.tv_current_price);

		oldPriceView = (TextView) findViewById(R.id.tv_old_price);
		saveMoneyView = (TextView) findViewById(R.id.goods_save_money);
		oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		buyButton = (TextView) findViewById(R.id.tv_buy_btn);
		buyButton.setOnClickListener(this);

		picView = (ImageView) findViewById(R.id.iv_one_yuan_pic);
		picView.setOnClickListener(this);

		typeTag = (TextView) findViewById(R.id.goods_type);

		titleView2 = (TextView) findViewById(R.id.goods_title);

		qualityView = (TextView) findViewById(R.id.goods_quality);

		upButton = (TextView) findViewById(R.id.goods_up);
		unUpButton = (TextView) findViewById(R.id.goods_un_up);
		upButton.setOnClickListener(this);
		unUpButton.setOnClickListener(this);

		summaryView = (TextView) findViewById(R.id.goods_summary);

		desTipLayout = (RelativeLayout) findViewById(R.id.layout_des_tip);

		shopSignView = (ImageView) findViewById(R.id.image_shop_sign);

		webView = (WebView) findViewById(R.id.wv_goods_detail);
		final WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(webViewClient);

		// Binding before the request shows a passed-in item at once. With only an id, goods is
		// null and bindGoods does nothing until the reply arrives.
		bindGoods();

		loadGoodsDetail();

		firstLayout = (RelativeLayout) findViewById(R.id.layout_first);
		firstTextView = (TextView) findViewById(R.id.text_first);

		firstLayout.setOnClickListener(this);
		// prefs is used later by the collect reply and the overlay click, so it must be set here
		// before either can run.
		prefs = new PreferenceWrapper(this, "preference_first_start_app");
		firstOpen = prefs.getBoolean("preference_first_open_goodsdetail", true);
		if (firstOpen) {
			final int screenHeight = ScreenUtils.getScreenHeight(this);
			// The listener is registered on the thumbs-down button and receives the screen height.
			// The overlay itself is made visible only when the 4150 reply arrives.
			unUpButton.getViewTreeObserver().addOnGlobalLayoutListener(
					new GoodsDetailLayoutListener(this, screenHeight));
		} else {
			firstLayout.setVisibility(View.GONE);
		}

	}

	private void bindGoods() {
		if (goods != null) {
			currentPriceView.setText(new StringBuilder().append(getString(R.string.yuan))
					.append(goods.getDiscount_price()).toString());
			oldPriceView.setText(new StringBuilder().append(getString(R.string.yuan))
					.append(goods.getPrice()).toString());

			// Blank rating counts show as "0%"; otherwise the server string is shown as given.
			upButton.setText(isBlank(goods.getSave_num()) ? "0%" : goods.getSave_num());
			unUpButton.setText(isBlank(goods.getNot_save_num()) ? "0%" : goods.getNot_save_num());
			saveMoneyView.setText("省￥" + goods.getSave_money());
			// A blank quality becomes "0". The label prefix is 4 characters, so the span from 4 to
			// 4 + length enlarges only the score: for "85" it covers indices 4 to 6.
			String quality = goods.getQuality();
			if (isBlank(quality)) {
				quality = "0";
			}
			Spannable content = new SpannableString("品质度：" + quality + "分");
			if (!isBlank(quality)) {
				content.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(
						R.dimen.font_size_20)), 4, 4 + quality.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			qualityView.setText(content);

			ImageLoader.getInstance().displayImage(getImageUrl(goods.getPic_path()), picView, imageOptions);

			titleView2.setText(goods.getName());
			typeTag.setVisibility(View.GONE);
			// The tag id is a string, so TAG_NEW + "" gives "1" for green new styling and TAG_HOT
			// gives "2" for red hot styling. Any other non-blank id gets yellow save styling, and
			// a blank id uses red with the tag hidden.
			String tagId = goods.getTag_id();
			if (!isBlank(tagId)) {
				if (tagId.equals(TAG_NEW + "")) {
					typeTag.setText(R.string.goods_type_new);
					typeTag.setTextColor(getResources().getColor(R.color.green));
					typeTag.setBackgroundResource(R.drawable.white_round_corner_with_green_frame);
					saveMoneyView.setTextColor(getResources().getColor(R.color.green));
					saveMoneyView.setBackgroundResource(R.drawable.white_round_corner_with_green_frame);
					qualityView.setTextColor(getResources().getColor(R.color.green));
				} else if (tagId.equals(TAG_HOT + "")) {
					typeTag.setText(R.string.goods_type_hot);
					typeTag.setTextColor(getResources().getColor(R.color.main_red));
					typeTag.setBackgroundResource(R.drawable.white_round_corner_with_red_frame);
					saveMoneyView.setTextColor(getResources().getColor(R.color.main_red));
					saveMoneyView.setBackgroundResource(R.drawable.white_round_corner_with_red_frame);
					qualityView.setTextColor(getResources().getColor(R.color.main_red));
				} else {
					typeTag.setText(R.string.goods_type_save);
					typeTag.setTextColor(getResources().getColor(R.color.yellow));
					typeTag.setBackgroundResource(R.drawable.white_round_corner_with_yellow_frame);
					saveMoneyView.setTextColor(getResources().getColor(R.color.yellow));
					saveMoneyView.setBackgroundResource(R.drawable.white_round_corner_with_yellow_frame);
					qualityView.setTextColor(getResources().getColor(R.color.yellow));
				}
			} else {
				saveMoneyView.setTextColor(getResources().getColor(R.color.main_red));
				saveMoneyView.setBackgroundResource(R.drawable.white_round_corner_with_red_frame);
				typeTag.setVisibility(View.GONE);
				qualityView.setTextColor(getResources().getColor(R.color.main_red));
			}

			summaryView.setText(goods.getSummary());

			// The shop sign shows only when is_ship is exactly 1.
			if (goods.getIs_ship() == 1) {
				shopSignView.setVisibility(View.VISIBLE);
			} else {
				shopSignView.setVisibility(View.GONE);
			}

			// Only the rated side gets the pressed icon; 0 or any other value leaves both icons
			// unchanged.
			int clicked = goods.getIs_click();
			if (clicked == CLICK_UP) {
				upButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_good_pre, 0, 0, 0);
			} else if (clicked == CLICK_UN_UP) {
				unUpButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bad_pre, 0, 0, 0);
			}

			// The collect icon is only ever switched to the filled state here, never reset.
			if (goods.isIs_collect()) {
				collectIcon.setBackgroundResource(R.drawable.ic_nav_favority_pre);
			}

			showDescription(goods.getContent());
		}
	}

	/**
	 * A blank description hides the whole description section instead of loading empty HTML.
	 */
	private void showDescription(String description) {
		if (isBlank(description)) {
			desTipLayout.setVisibility(View.GONE);
		} else {
			desTipLayout.setVisibility(View.VISIBLE);
			webView.loadDataWithBaseURL("about:blank", description, "text/html", "utf-8", null);
		}
	}

	private void loadGoodsDetail() {
		// The content is hidden while loading and shown again in the 4150 reply.
		contentLayout.setVisibility(View.GONE);
		showNonCancelableDialog(null);
		new HttpUtilsHelp(this).getGoodsDetails(goodsId, userId, new ResponseCallback(4150));
	}

	@Override
	protected void onHttpSuccess(int receiveId, Object userData, String response) {
		super.onHttpSuccess(receiveId, userData, response);

		if (receiveId == 4150) {
			contentLayout.setVisibility(View.VISIBLE);
			dismissDialog();

			GoodsDetailBeanToken token = new GoodsDetailBeanToken(this);
			MsgBean<GuideGoods> bean = JSONUtils.fromJson(response, token);
			if (bean != null) {
				// When goods was passed in and already bound, only the description is refreshed
				// from the reply; otherwise the whole item is bound. In both cases the field is
				// replaced by the reply's result, which may be null.
				boolean hadGoods = goods == null ? false : true;
				goods = bean.getResult();
				if (hadGoods) {
					showDescription(goods == null ? null : goods.getContent());
				} else {
					bindGoods();
				}
				if (firstOpen) {
					firstLayout.setVisibility(View.VISIBLE);
				}
			}
		} else if (receiveId == 4152) {
			dismissDialog();
			Intent intent = new Intent();
			intent.setClass(this, MyShoppingCart.class);

			startActivity(intent);
		} else if (receiveId == 4163) {
			dismissDialog();

			MsgBean<GuideGoods> bean = JSONUtils.fromJson(response,
					new GoodsDetailTypeToken(GoodsDetail.this));
			if (bean != null) {
				// This local shadows the field and carries the new rating and counts. They are
				// copied into the field so that later taps see is_click set and likeGoods2 refuses
				// them.
				GuideGoods goods = bean.getResult();
				if (goods != null) {
					int click = goods.getIs_click();
					if (click == CLICK_UP) {
						upButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_good_pre, 0,
								0, 0);
					} else if (click == CLICK_UN_UP) {
						unUpButton
								.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bad_pre, 0,
										0, 0);
					}
					this.goods.setIs_click(click);
					this.goods.setSave_num(goods.getSave_num());
					this.goods.setNot_save_num(goods.getNot_save_num());
					upButton.setText(goods.getSave_num());
					unUpButton.setText(goods.getNot_save_num());
					ToastUtils.show(this, this.getString(R.string.toast_comment_success));
				}
			}

		} else if (receiveId == 4178) {
			if (goods != null) {
				goods.setIs_collect(true);
				collectIcon.setBackgroundResource(R.drawable.ic_nav_favority_pre);
				// Besides switching the icon, the collect is recorded as true in the preference
				// file.
				prefs.putBoolean("preference_add_collect", true);
				ToastUtils.show(this, this.getString(R.string.toast_add_collect_success));
			}

		}
	}

	@Override
	protected void onHttpError(int receiveId) {
		super.onHttpError(receiveId);
	}

	@Override
	public void onNavigationAction(int action) {
		if (action == 2) {
			if (goods != null) {
				// Shares with share kind 2 and goodsId, and only once goods is present. Every
				// other action goes to the parent.
				showShareDialog(2, goodsId);
			}
		} else {
			super.onNavigationAction(action);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon_left:
			finish();
			break;
		case R.id.icon_right_1:
			collectGoods();
			break;
		case R.id.icon_right_2:
			// The share icon goes through the same navigation action path as the action bar.
			onNavigationAction(2);
			break;
		case R.id.tv_buy_btn:
			buyGoods();
			break;
		case R.id.layout_first:
			firstLayout.setVisibility(View.GONE);
			prefs.putBoolean("preference_first_open_goodsdetail", false);
			break;
		case R.id.iv_one_yuan_pic:
			if (goods != null) {
				// Opens the picture viewer at index 0 with the item's single picture path.
				ImageShow.startWithUrls(this, 0, new String[]{goods.getPic_path()});
			}
			break;
		case R.id.goods_up:
			likeGoods2(CLICK_UP);
			break;
		case R.id.goods_un_up:
			likeGoods2(CLICK_UN_UP);
			break;

		default:
			break;
		}
	}

	private void collectGoods() {
		if (user == null) {
			startLogin();
		} else {
			if (goods != null) {
				new HttpUtilsHelp(this).addCollect(goodsId, userId, new ResponseCallback(4178));
			}
		}
	}

	private void likeGoods2(int isUp) {
		if (user == null) {
			startLogin();
		} else {
			if (goods != null) {
				// Any non-zero is_click means the user has already rated, so only a toast is shown
				// and no request is sent.
				if (goods.getIs_click() != 0) {
					ToastUtils.show(this, this.getString(R.string.toast_commented));
				} else {
					showNonCancelableDialog(getString(R.string.msg_goods_comment_ing));
					new HttpUtilsHelp(this).likeGoods(goodsId, userId, isUp, new ResponseCallback(4163));
				}
			}
		}
	}

	private void buyGoods() {
		if (goods != null) {
			// Items with is_guide 1 open their item detail by item_id; a non-numeric item_id makes
			// Long.parseLong throw NumberFormatException. Other items need a login and are added
			// to the cart with quantity 1 at the discount price, and reply 4152 opens the cart
			// screen.
			if (goods.getIs_guide() == 1) {
				String itemId = goods.getItem_id();
				if (!isBlank(itemId)) {
					showItemDetail(Long.parseLong(itemId), goods.getItem_type());
				} else {
					ToastUtils.show(this, getString(R.string.toast_can_not_buy_now));
				}
			} else {
				if (user == null) {
					startLogin();
				} else {
					showNonCancelableDialog(null);
					new HttpUtilsHelp(this).addShoppingCart(userId, goods.getId(), 1,
							goods.getDiscount_price(), null, new ResponseCallback(4152));
				}
			}
		}
	}

}
