/*
 * Shows an upcoming bargain item whose id comes from the intent, with its prices, goods count,
 * countdown, picture and HTML detail. onResume calls loadData, which fetches through getBargain
 * with type 2 only while goods is still null, so once a fetch succeeds later resumes do not
 * refetch. A reply that fails to parse hides the content, shows the empty tip (a tap retries) and
 * raises a toast. The only action offered is sharing, with share type 5, once goods exist.
 */
package com.ixtelin.online;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.online.util.MobileUtil;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.online.widget.TimerView;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.MsgBean;

public class BargainNext extends ShareActivity implements OnClickListener {
	private TextView currentPrice;
	private TextView oldPrice;
	private TextView leftCount;
	private TextView countType;
	private TextView goodsName;
	private TextView cutTo;
	private TextView shareButton;
	private TextView emptyTip;

	private WebView detailWeb;
	private DisplayImageOptions imageOptions;
	private FrameLayout contentFrame;
	private LinearLayout priceLayout;
	private LinearLayout bottomLayout;
	private ImageView picture;
	private TimerView timerView;
	private int goodsId;

	private boolean firstLoad = true;
	private GuideGoods goods = null;

	private int status = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_bargain_next);
		setTitleWithLeftIcon(getString(R.string.title_bargin_cut),
				R.drawable.icon_nav_back);
		onAddImage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	private void onAddImage() {
		Intent ii = getIntent();
		// A missing extra gives -1, so any id of zero or less closes the activity.
		goodsId = ii.getIntExtra("id", -1);
		if (goodsId <= 0) {
			finish();
		}

		loadUserInfo();
		initRegistry();
	}

	private void initRegistry() {
		imageOptions = ImageOptionsFactory
				.buildOptions(R.drawable.none);

		contentFrame = (FrameLayout) findViewById(R.id.layout_content);
		priceLayout = (LinearLayout) findViewById(R.id.llay_price);
		currentPrice = (TextView) findViewById(R.id.tv_trailer_current_price);

		emptyTip = (TextView) findViewById(R.id.tv_empty_tip_content);
		emptyTip.setOnClickListener(this);

		oldPrice = (TextView) findViewById(R.id.tv_trailer_old_price);
		oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		leftCount = (TextView) findViewById(R.id.tv_left_count);
		countType = (TextView) findViewById(R.id.tv_count_type);
		shareButton = (TextView) findViewById(R.id.tv_share_btn);
		goodsName = (TextView) findViewById(R.id.goods_name);
		cutTo = (TextView) findViewById(R.id.tv_cut_to);

		shareButton.setOnClickListener(this);
		timerView = (TimerView) findViewById(R.id.tv_time_left);
		picture = (ImageView) findViewById(R.id.iv_bargain_pic);
		detailWeb = (WebView) findViewById(R.id.wv_goods_detail);

		WebSettings ws = detailWeb.getSettings();
		ws.setBuiltInZoomControls(false);
		ws.setJavaScriptEnabled(true);
		detailWeb.setWebViewClient(new BargainNextWebViewClient(this));
	}

	private void loadData() {
		// The guard makes every call after a successful load a no-op. Only a missing result lets
		// the empty tip's retry fetch again.
		if (goods == null) {
			showNonCancelableDialog(null);
			setEmptyVisibility(View.GONE);

			HttpUtilsHelp httpUtils = new HttpUtilsHelp(this);
			MobileUtil mobileInfo = new MobileUtil(this);
			// The argument 2 selects the kind of bargain to fetch, unlike the 1 used on the
			// current-bargain page.
			httpUtils.getBargain(userId, mobileInfo.getDeviceId(), goodsId, 2,
					new ResponseCallback(4153));
		}
	}

	private void bindGoods() {
		if (null != goods) {
			setContentVisible(true);

			currentPrice.setText(getString(R.string.yuan)
					+ goods.getDiscount_price());
			cutTo.setText(getString(R.string.yuan) + goods.getBase_price());
			oldPrice.setText(getString(R.string.yuan) + goods.getPrice());
			// The count shown is getGoods_num, not the stock number used on the current-bargain
			// page.
			leftCount.setText("" + goods.getGoods_num());
			goodsName.setText(goods.getName());

			// The countdown starts from the ms value in the reply, and only on a bind with goods.
			timerView.startTimer(goods.getMs());
			ImageLoader.getInstance().displayImage(getImageUrl(goods.getPic_path()), picture,
					imageOptions);

			// The HTML is loaded against an about:blank base URL, with JavaScript enabled by
			// initRegistry.
			detailWeb.loadDataWithBaseURL("about:blank", goods.getContent(),
					"text/html", "utf-8", null);
		} else {
			// Reached when the reply parsed but carried no goods. The tip then offers a retry on
			// tap.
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
		if (emptyTip != null) {
			emptyTip.setVisibility(show);
		}
	}

	@Override
	protected void onHttpSuccess(int requestId, Object token, String result) {
		super.onHttpSuccess(requestId, token, result);
		if (requestId == 4153) {
			dismissDialog();
			MsgBean msg = JSONUtils.fromJson(result,
					new BargainNextGoodsToken(this));
			// A parsed reply whose result is null still reaches bindGoods, which then shows the
			// stay-tuned tip.
			if (msg != null) {
				goods = (GuideGoods) msg.getResult();
				bindGoods();
			} else {
				// An unparsable reply leaves goods null, so a tap on the tip or the next resume
				// fetches again.
				setContentVisible(false);
				ToastUtils.show(this, getString(R.string.toast_add_addr_wrong));
			}
		}
	}

	@Override
	protected void onHttpError(int httpCode) {
		super.onHttpError(httpCode);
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
		case R.id.tv_share_btn:
			// goods is null until the load succeeds, so sharing is skipped before then.
			if (goods != null) {
				showShareDialog(5, goods.getId());
			}
			break;
		default:
			break;
		}
	}

}
