/*
 * Shows the current offer, which is the first goods entry of the getOneYuan response: price panel,
 * stock count, countdown, picture, HTML detail and a buy button. The goods are requested whenever
 * the fragment becomes visible or resumes. Replies reach onSuccess under request code 4144, and
 * bindGoods fills the views. The buy button's label and enabled state follow the goods' remaining
 * time, stock and is_buy fields. A purchase either opens item details, sends the user to login, or
 * adds the goods to the cart under request 4152 and then opens the cart. The host activity
 * supplies the handler, dialogs, user data and image URLs.
 */
package com.ixtelin.online.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.e.a.b.DisplayImageOptions;
import com.e.a.b.ImageLoader;
import com.ixtelin.online.Login;
import com.ixtelin.online.MyShoppingCart;
import com.ixtelin.online.OneYuanActivity2;
import com.ixtelin.online.R;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.online.util.MobileUtil;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.online.widget.TimerView;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.ResultListBean;

import java.util.List;

public class OneYuanCurrentFragment extends BaseFragment2 implements
		View.OnClickListener {

	public static OneYuanCurrentFragment newInstance() {
		return new OneYuanCurrentFragment();
	}

	@Override
	protected String getTagName() {
		return null;
	}

	@Override
	protected void initArguments(Bundle arguments) {
		// The host must be OneYuanActivity2; any other activity fails this cast, and every later
		// step reads oneYuanActivity.
		oneYuanActivity = (OneYuanActivity2) getActivity();
	}

	private WebViewClient webViewClient = new CurrentWebViewClient(this);

	/**
	 * Holds the last visibility hint, so message 133 opens the share dialog only from the fragment
	 * that is on screen.
	 */
	private boolean userVisible = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Becoming visible hands this fragment's handler to the host and reloads the offer;
		// oneYuanActivity must already be set here, or this throws.
		if (isVisibleToUser) {
			oneYuanActivity.setHandler(handler);
			loadOneYuan();
		}
		userVisible = isVisibleToUser;
	}

	@Override
	public void onResume() {
		// Also reloads on every resume, so coming back from the cart or login screen refreshes the
		// stock and is_buy state.
		super.onResume();
		loadOneYuan();
	}

	private RelativeLayout pricePanel;
	private TextView emptyTipText;
	OneYuanActivity2 oneYuanActivity;
	private TimerView timer;
	private TextView currentPrice, oldPrice, leftCount, countType, buyButton;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_one_yuan_current, null);
		initLoadingLayout(v);

		imageOptions = ImageOptionsFactory.createOptions(R.drawable.none);

		pricePanel = (RelativeLayout) v.findViewById(R.id.llay_panel_price);

		emptyTipText = (TextView) v.findViewById(R.id.tv_empty_tip_content);
		emptyTipText.setOnClickListener(this);
		emptyTipText.setText(oneYuanActivity.getString(R.string.stay_tuned));

		currentPrice = (TextView) v.findViewById(R.id.tv_current_price);
		oldPrice = (TextView) v.findViewById(R.id.tv_old_price);
		oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		leftCount = (TextView) v.findViewById(R.id.tv_left_count);
		countType = (TextView) v.findViewById(R.id.tv_count_type);

		buyButton = (TextView) v.findViewById(R.id.tv_buy_btn);
		buyButton.setOnClickListener(this);

		timer = (TimerView) v.findViewById(R.id.tv_time_left);

		picture = (ImageView) v.findViewById(R.id.iv_one_yuan_pic);

		detailWebView = (WebView) v.findViewById(R.id.wv_goods_detail);
		WebSettings settings = detailWebView.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);
		detailWebView.setWebViewClient(webViewClient);

		oneYuanActivity.onFragmentViewCreated();

		return v;
	}

	private void loadOneYuan() {
		// The loading dialog is shown and the empty tip hidden only while no goods are held; later
		// refreshes still send the request, but silently.
		if (goods == null) {
			oneYuanActivity.showLoadingDialog(null);
			setEmptyTipVisibility(View.GONE);
		}

		HttpUtilsHelp http = new HttpUtilsHelp(oneYuanActivity);
		MobileUtil m = new MobileUtil(oneYuanActivity);
		// Request code 4144 lets onSuccess tell this goods reply apart from the add-to-cart reply
		// 4152.
		http.getOneYuan(oneYuanActivity.userId, m.getDeviceId(), new HttpCallback(
				4144));
	}

	private DisplayImageOptions imageOptions;
	private ImageView picture;
	private WebView detailWebView;

	private GuideGoods goods;

	private void bindGoods(boolean initalLoad) {

		if (goods != null) {
			setContentVisible(true);

			// The checks run in order: ms (the countdown given to the timer), then stock_num, then
			// is_buy. For example, ms 0 gives out_of_time and disables the button; ms 5000 with
			// stock 0 gives none_left, also disabled; ms 5000, stock 3 and is_buy 1 gives
			// go_shopping_cart. is_buy 2 or 3 shows has_buy and disables the button, and any other
			// value shows buy_now.
			if (goods.getMs() > 0) {

				if (goods.getStock_num() > 0) {

					if (goods.getIs_buy() == 2 || goods.getIs_buy() == 3) {
						buyButton.setText(oneYuanActivity
								.getString(R.string.has_buy));
						buyButton.setEnabled(false);
					} else if (goods.getIs_buy() == 1) {
						buyButton.setText(oneYuanActivity
								.getString(R.string.go_shopping_cart));
					} else {
						buyButton
								.setText(oneYuanActivity.getString(R.string.buy_now));
					}
				} else {
					buyButton.setText(oneYuanActivity.getString(R.string.none_left));
					buyButton.setEnabled(false);
				}

			} else {
				buyButton.setText(oneYuanActivity.getString(R.string.out_of_time));
				buyButton.setEnabled(false);
			}

			leftCount.setText("" + goods.getStock_num());

			// Skipping this block on a refresh keeps the running countdown and the loaded picture
			// and detail page from being restarted.
			if (initalLoad) {

				pricePanel.setVisibility(View.VISIBLE);

				currentPrice.setText(oneYuanActivity.getString(R.string.yuan)
						+ goods.getDiscount_price());
				oldPrice.setText(oneYuanActivity.getString(R.string.yuan)
						+ goods.getPrice());

				countType.setText(oneYuanActivity.getString(R.string.goods_left));

				timer.startCountDown(goods.getMs());

				ImageLoader.getInstance().displayImage(
						oneYuanActivity.getImageUrl(goods.getPic_path()), picture, imageOptions);

				detailWebView.loadDataWithBaseURL("about:blank",
						goods.getContent(), "text/html", "utf-8", null);
			}

		} else {
			setContentVisible(false);
		}

	}

	@Override
	protected void onMessage(Message msg) {

		LogUtil.info("================= we got a message here 1==================");

		switch (msg.what) {
		// 133 opens the share dialog only when this fragment is visible and holds goods; it passes
		// 6 as the first argument, where the next-offer fragment passes 7.
		case 133:

			if (userVisible) {
				if (goods != null) {
					oneYuanActivity.showShareDialog(6, goods.getId());
				}
			}

			break;
		}
	}

	@Override
	protected void onSuccess(int stateCode, Object response, String urlString) {
		super.onSuccess(stateCode, response, urlString);

		// The body is parsed from urlString, not from response; a null result, a null list or an
		// empty list all fall through to the empty tip and a toast.
		if (stateCode == 4144) {
			oneYuanActivity.dismissLoadingDialog();

			ResultListBean<GuideGoods> results = JSONUtils.fromJson(urlString,
					new CurrentGoodsListType(this));

			if (results != null) {

				List<GuideGoods> list = results.getResults();

				if (list != null && list.size() > 0) {

					// only the first load fills the static parts of the page
					if (goods == null) {
						goods = list.get(0);
						bindGoods(true);
					} else {
						goods = list.get(0);
						bindGoods(false);
					}

					return;
				}
			}
			setContentVisible(false);

			ToastUtils
					.show(oneYuanActivity, oneYuanActivity.getString(R.string.toast_add_addr_wrong));
		}

		// 4152 answers the add-to-cart request sent by buy(); when it succeeds, the cart screen
		// opens.
		if (stateCode == 4152) {
			oneYuanActivity.dismissLoadingDialog();
			Intent intent = new Intent();
			intent.setClass(oneYuanActivity, MyShoppingCart.class);
			startActivity(intent);
		}

	}

	@Override
	protected void onRequestError(int stateCode) {
		super.onRequestError(stateCode);
		// Any failed request hides the content and shows the empty tip, which the user can tap to
		// retry.
		setContentVisible(false);
	}

	private void setContentVisible(boolean visible) {
		if (visible) {
			setContentVisibility(View.VISIBLE);
			setEmptyTipVisibility(View.GONE);
		} else {
			setContentVisibility(View.GONE);
			setEmptyTipVisibility(View.VISIBLE);
		}
	}

	/**
	 * Null-checked because loadOneYuan can run from setUserVisibleHint before createView has found
	 * the tip view.
	 */
	private void setEmptyTipVisibility(int visible) {
		if (emptyTipText != null) {
			emptyTipText.setVisibility(visible);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.stopCountDown();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_empty_tip_content:
			loadOneYuan();
			break;
		case R.id.tv_buy_btn:
			if (goods != null) {
				// is_buy 0 starts a purchase and 1 opens the cart; 2 and 3 match neither branch,
				// matching the disabled button set by bindGoods.
				if (goods.getIs_buy() == 0) {
					buy();
				}
				if (goods.getIs_buy() == 1) {
					Intent intent = new Intent();
					intent.setClass(oneYuanActivity, MyShoppingCart.class);
					startActivity(intent);
				}
			}
			break;
		}
	}

	private void buy() {

		if (goods != null) {
			// Guide goods (is_guide 1) open the item detail through the host, and item_id must
			// parse as a long or parseLong throws; other goods need a logged-in user, otherwise
			// the login screen opens.
			if (goods.getIs_guide() == 1) {
				oneYuanActivity.showItemDetail(Long.parseLong(goods.getItem_id()),
						goods.getItem_type());
			} else {

				if (oneYuanActivity.user == null) {
					startActivity(new Intent(oneYuanActivity, Login.class));
				} else {
					oneYuanActivity.showLoadingDialog(null);
					HttpUtilsHelp http = new HttpUtilsHelp(oneYuanActivity);
					// Adds one unit at the discount price; the 4152 reply then opens the cart.
					http.addShoppingCart(oneYuanActivity.userId, goods.getId(), 1,
							goods.getDiscount_price(), null, new HttpCallback(
									4152));
				}
			}
		}
	}
}
