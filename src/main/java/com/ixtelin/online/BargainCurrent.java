/*
 * Shows the current bargain item whose id comes from the launching intent: it fetches the item,
 * binds prices, stock, the cut tally and the top-ten list, and drives the buy button. The first
 * successful fetch binds everything, including the struck-through old price, the countdown, the
 * picture and the HTML detail, and posts message 10086 to refreshHandler. Later fetches, such as
 * the one after a successful cut, rebind only the button state, the counts and the list. The buy
 * button acts on buyAction as set by bindGoods: cut the price (request 4161), add to the cart
 * (request 4152, after which the cart opens) or open the cart. The loading flag stops onResume
 * from starting a second fetch while one is still pending.
 */
package com.ixtelin.online;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtelin.online.adapter.BargainPersonAdapter;
import com.ixtelin.online.data.BargainPersion;
import com.ixtelin.online.data.CutPriceBean;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.online.util.DialogHelper;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.online.util.MobileUtil;
import com.ixtelin.online.util.PreferenceWrapper;
import com.ixtelin.online.widget.GifView;
import com.ixtelin.online.widget.MyListView;
import com.ixtelin.online.widget.RotateTextView;
import com.ixtelin.online.widget.TimerView;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.MsgBean;

import java.util.List;
import java.util.Timer;

public class BargainCurrent extends ShareActivity implements OnClickListener {
	private TextView currentPrice;
	private TextView oldPrice;
	private TextView leftCount;
	private TextView countType;
	private TextView totalCount;

	private TextView buyButton;
	private TextView shareButton;
	private TextView topTenEmpty;
	private TextView emptyTip;
	private TextView cutTo;

	private RadioGroup radioGroup;
	RadioButton firstTabButton;
	// Written by BargainCheckedChangeListener: true while the first (current) tab is checked.
	boolean isFirstTabChecked = true;

	private MyListView topTenList;

	private DisplayImageOptions imageOptions;
	private FrameLayout contentFrame;
	private ImageView goodsPic;
	private WebView detailWeb;
	private TimerView timeView;
	private int goodsId;

	private Timer timer;

	private PreferenceWrapper prefs;
	private RelativeLayout firstLayout;
	private boolean firstLoad = true;

	private GifView animView;

	RotateTextView goodsName;
	/**
	 * Null until the first successful fetch. Its null-ness decides whether loadData shows a
	 * blocking dialog and whether bindGoods redraws the full bill.
	 */
	GuideGoods goods = null;

	// 1: cut the price, 2: add to the shopping cart, 3: open the shopping cart
	private int buyAction = 0;

	boolean isShowName = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_bargain_current);
		setupActionBarWithLeftIcon(getString(R.string.title_bargin_cut),
				R.drawable.icon_nav_back, R.drawable.ic_nav_rules_gray);

		initRegistry();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fetch that is still pending is not repeated. The flag is cleared when request 4153
		// succeeds and in onHttpError.
		if (!loading)
			loadData();
	}

	@Override
	public void onNavigationAction(int which) {
		super.onNavigationAction(which);
		if (which == 2) {
			Intent ii = new Intent();
			ii.setClass(this, WebviewActivity.class);
			ii.putExtra("webview_type", 4);
			startActivity(ii);
		}

	}

	private void initRegistry() {
		// A missing extra yields -1, so any id of zero or less closes the activity.
		goodsId = getIntent().getIntExtra("id", -1);
		if (goodsId <= 0) {
			finish();
		}

		loadUserInfo();
		initViews();
	}

	private void initViews() {
		imageOptions = ImageOptionsFactory
				.buildOptions(R.drawable.none);

		firstLayout = (RelativeLayout) findViewById(R.id.layout_first);
		firstLayout.setOnClickListener(this);

		contentFrame = (FrameLayout) findViewById(R.id.layout_content);

		currentPrice = (TextView) findViewById(R.id.tv_trailer_current_price);
		topTenEmpty = (TextView) findViewById(R.id.tv_top_ten_empty);
		emptyTip = (TextView) findViewById(R.id.tv_empty_tip_content);
		emptyTip.setOnClickListener(this);

		oldPrice = (TextView) findViewById(R.id.tv_trailer_old_price);
		oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		leftCount = (TextView) findViewById(R.id.tv_left_count);
		countType = (TextView) findViewById(R.id.tv_count_type);
		totalCount = (TextView) findViewById(R.id.tv_total_count);

		cutTo = (TextView) findViewById(R.id.tv_cut_to);

		goodsName = (RotateTextView) findViewById(R.id.goods_name);

		buyButton = (TextView) findViewById(R.id.tv_buy_btn);
		topTenList = (MyListView) findViewById(R.id.lv_top_ten);

		buyButton.setOnClickListener(this);

		shareButton = (TextView) findViewById(R.id.tv_share_btn);
		shareButton.setOnClickListener(this);
		firstTabButton = (RadioButton) findViewById(R.id.rb_bargain_current);

		timeView = (TimerView) findViewById(R.id.tv_time_left);
		goodsPic = (ImageView) findViewById(R.id.iv_bargain_pic);
		detailWeb = (WebView) findViewById(R.id.wv_goods_detail);
		animView = (GifView) findViewById(R.id.gv_bargain_anim);

		animView.setMovieResource(R.raw.mov_bargain);

		WebSettings ws = detailWeb.getSettings();
		ws.setBuiltInZoomControls(false);
		ws.setJavaScriptEnabled(true);
		detailWeb.setWebViewClient(new CurrentWebViewClient(this));

		timer = new Timer();
		prefs = new PreferenceWrapper(this,
				"preference_first_start_app");
	}

	/**
	 * Shows the guide overlay the first time the bargain page is opened.
	 */
	public void onAddImage() {
		// The default of true keeps the overlay appearing on each bind until a tap on layout_first
		// stores false.
		if (prefs.getBoolean(
				"preference_first_open_bargain", true)) {
			firstLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Set by loadData and cleared when request 4153 succeeds or any request fails, so onResume
	 * only fetches when nothing is outstanding.
	 */
	private boolean loading = false;

	/**
	 * Requests the current bargain goods.
	 */
	void loadData() {
		loading = true;
		// Only the first fetch blocks the screen. Refreshes after a cut update the page silently.
		if (goods == null) {
			showNonCancelableDialog(null);
			setEmptyVisibility(View.GONE);
		}

		HttpUtilsHelp httpUtils = new HttpUtilsHelp(this);
		MobileUtil mobileInfo = new MobileUtil(this);
		// The argument 1 selects the kind of bargain to fetch. The callback id 4153 routes the
		// reply to the matching branch of onHttpSuccess.
		httpUtils.getBargain(userId, mobileInfo.getDeviceId(), goodsId, 1,
				new ResponseCallback(4153));
	}

	/**
	 * Dereferences goods, so it relies on buyAction being 1, which bindGoods only sets while goods
	 * is non-null.
	 */
	private void cutPrice2() {
		showNonCancelableDialog(null);
		HttpUtilsHelp httpRequest = new HttpUtilsHelp(this);
		httpRequest.cutPrice(userId, goods.getId(), new ResponseCallback(
				4161));

	}

	/**
	 * Receives message 10086 from the first full bind. onDestroy removes any such message still
	 * pending.
	 */
	Handler refreshHandler = new CurrentRefreshHandler(this);

	/**
	 * The button state follows the first failing check. Example: ms 5000, stock 3 and is_cut false
	 * give the bargain-now text with buyAction 1. With is_cut true, is_buy 1 gives the go-to-cart
	 * text with buyAction 3, is_buy 2 or 3 gives the already-bought text with both buttons
	 * disabled, and any other is_buy gives buy-now with buyAction 2. An ms of zero or less, or a
	 * stock of zero or less, disables both buttons. In those cases buyAction keeps its previous
	 * value, which is 0 on a first bind.
	 */
	private void bindGoods(boolean bindBill) {
		if (null != goods) {
			setContentVisible(true);

			if (goods.getMs() > 0) {
				if (goods.getStock_num() > 0) {
					if (goods.isIs_cut()) {
						if ((goods.getIs_buy() == 2 || goods.getIs_buy() == 3)) {
							buyButton.setText(getString(R.string.has_buy));
							buyButton.setEnabled(false);
							shareButton.setEnabled(false);
						} else {
							if (goods.getIs_buy() == 1) {
								buyButton
										.setText(getString(R.string.go_shopping_cart));
								buyAction = 3;
							} else {
								buyButton.setText(getString(R.string.buy_now));
								buyAction = 2;
							}
						}
					} else {
						buyButton.setText(getString(R.string.bargain_now));
						buyAction = 1;
					}
				} else {
					buyButton.setText(getString(R.string.none_left));
					buyButton.setEnabled(false);
					shareButton.setEnabled(false);
				}
			} else {
				buyButton.setText(getString(R.string.out_of_time));
				buyButton.setEnabled(false);
				shareButton.setEnabled(false);
			}
			// True only for the first fetch, so the countdown, the image and the web content are
			// not restarted or reloaded on later refreshes.
			if (bindBill) {
				cutTo.setText(getString(R.string.yuan) + goods.getBase_price());
				oldPrice.setText(getString(R.string.yuan) + goods.getPrice());
				timeView.startTimer(goods.getMs());

				ImageLoader.getInstance().displayImage(getImageUrl(goods.getPic_path()), goodsPic,
						imageOptions);
				detailWeb.loadDataWithBaseURL("about:blank", goods.getContent(),
						"text/html", "utf-8", null);

				LogUtil.info("refreshHandler ==========isShowName" + isShowName);
				refreshHandler.sendEmptyMessage(10086);
			}
			onAddImage();

			currentPrice.setText(getString(R.string.yuan)
					+ goods.getDiscount_price());
			leftCount.setText("" + goods.getStock_num());

			final String cutAmout = "" + goods.getCut_amount();
			String cutCount = "" + goods.getCut_count();
			// The text is a two-character prefix, then the count, then a seven-character middle,
			// then the amount, then a one-character suffix. The span offsets below are computed
			// from these lengths.
			String bill = "已砍" + cutCount + "次 共累计砍价" + cutAmout + "元";
			SpannableString sp = new SpannableString(bill);
			// highlight the cut count and the cut amount
			sp.setSpan(
					new AbsoluteSizeSpan(52),
					"已砍".length(),
					"已砍".length() + cutCount
							.length(),		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.main_red)),
					"已砍".length(),
					"已砍".length() + cutCount
							.length(),

					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Example: cut count "3" and amount "12.5" put the count spans at [2, 3) and the
			// amount spans at [2 + 1 + 7, 10 + 4) = [10, 14).
			sp.setSpan(
					new AbsoluteSizeSpan(52),
					"已砍".length()
							+ cutCount
									.length()
							+ "次 共累计砍价".length(),
					"已砍".length()
							+ cutCount
									.length()
							+ "次 共累计砍价".length()
							+ cutAmout.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.main_red)),
					"已砍".length()
							+ cutCount
									.length()
							+ "次 共累计砍价".length(),
					"已砍".length()
							+ cutCount
									.length()
							+ "次 共累计砍价".length()
							+ cutAmout.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			totalCount.setText(sp, BufferType.SPANNABLE);

			// An empty or missing list leaves the adapter unset and lets the list show topTenEmpty
			// instead.
			List<BargainPersion> persons = goods.getList();
			if (null != persons && persons.size() > 0) {
				BargainPersonAdapter adapter = new BargainPersonAdapter(this,
						persons);
				topTenList.setAdapter(adapter);
			} else {
				topTenList.setEmptyView(topTenEmpty);
			}
		} else {
			// Reached when the reply parsed but carried no goods. A tap on the tip calls loadData
			// again.
			emptyTip.setText(getString(R.string.stay_tuned));
			setContentVisible(false);
		}
	}

	private void setContentVisible(boolean show) {
		if (show) {
			contentFrame.setVisibility(View.VISIBLE);
			setEmptyVisibility(View.GONE);
		} else {
			contentFrame.setVisibility(View.GONE);
			setEmptyVisibility(View.VISIBLE);
		}
	}

	private void setEmptyVisibility(int show) {
		// The guard keeps setEmptyVisibility usable even if the tip view was never found.
		if (emptyTip != null) {
			emptyTip.setVisibility(show);
		}
	}

	@Override
	protected void onHttpSuccess(int requestId, Object token, String result) {
		super.onHttpSuccess(requestId, token, result);

		if (requestId == 4153) {
			loading = false;
			dismissDialog();
			MsgBean msg = JSONUtils.fromJson(result,
					new CurrentGoodsToken(this));
			if (msg != null) {
				// Both branches store the new result. They differ only in whether bindGoods
				// redraws the full bill.
				if (goods == null) {
					goods = (GuideGoods) msg.getResult();
					bindGoods(true);
				} else {
					goods = (GuideGoods) msg.getResult();
					bindGoods(false);
				}
			} else {
				// An unparsable reply hides the content and shows the tip, which retries on tap.
				setContentVisible(false);
			}
		}
		if (requestId == 4161) {
			dismissDialog();
			MsgBean msg = JSONUtils.fromJson(result,
					new CurrentCutPriceToken(this));
			if (msg != null) {
				CutPriceBean cutPrice = (CutPriceBean) msg.getResult();
				// A non-null result counts as a successful cut: loadData refreshes the tally
				// before the dialog opens. Otherwise the server message is shown in a confirm
				// dialog.
				if (cutPrice != null) {
					loadData();
					DialogHelper.showCutSuccessDialog(
							this,
							"恭喜您，砍了" + cutPrice.getPrice() + "元",
							"确定",
							"",
							null);
				} else {
					DialogHelper.showConfirmDialog(
							this,
							msg.getMsg(),
							getResources()
									.getString(R.string.sure),
							getResources()
									.getString(R.string.cancel),
							new EmptyRefreshCallback(this));
				}
			}
		}
		// Any success for the add-to-cart request opens the cart page.
		if (requestId == 4152) {
			dismissDialog();
			Intent ii = new Intent();
			ii.setClass(this, MyShoppingCart.class);
			startActivity(ii);
		}
	}

	@Override
	protected void onHttpError(int httpCode) {
		super.onHttpError(httpCode);
		// Clearing the flag lets the next onResume retry the fetch.
		loading = false;
		setContentVisible(false);
	}

	private void addToCart() {
		if (goods != null) {
			// Items with is_guide 1 open an item detail page, with item_id parsed as a long,
			// instead of going into the cart.
			if (goods.getIs_guide() == 1) {
				showItemDetail(Long.parseLong(goods.getItem_id()),
						goods.getItem_type());
			} else {

				if (user == null) {
					startActivity(new Intent(this, Login.class));
				} else {
					showNonCancelableDialog(null);
					HttpUtilsHelp httpRequest = new HttpUtilsHelp(this);
					httpRequest.addShoppingCart(userId, goods.getId(), 1,
							goods.getDiscount_price(), null,
							new ResponseCallback(4152));
				}
			}
		}
	}

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_empty_tip_content:
			loadData();
			break;
		case R.id.tv_buy_btn:
			// Every buy action needs a user. Without one the login page opens and buyAction is not
			// consulted. A buyAction of 0 does nothing.
			if (user == null) {
				startActivity(new Intent(this, Login.class));
				return;
			}
			if (buyAction == 1) {
				cutPrice2();
			}
			if (buyAction == 2) {
				addToCart();
			}
			if (buyAction == 3) {
				Intent ii = new Intent();
				ii.setClass(this, MyShoppingCart.class);
				startActivity(ii);
			}
			break;
		case R.id.tv_share_btn:
			if (goods != null) {
				showShareDialog(4, goods.getId());
			}
			break;
		case R.id.layout_first:
			// Hides the guide and stores false, so onAddImage no longer shows it.
			firstLayout.setVisibility(View.GONE);
			prefs.putBoolean("preference_first_open_bargain",
					false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the pending refresh message so that it is not handled after the activity is gone.
		refreshHandler.removeMessages(10086);
	}

}
