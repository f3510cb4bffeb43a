/*
 * Shows the upcoming offer, which is the second goods entry of the same getOneYuan response, with
 * prices, total goods count, countdown, picture and HTML detail. The goods are requested when the
 * view is created and whenever the fragment becomes visible. Once goods are held, later calls send
 * no request. onSuccess picks the entry, and bindGoods fills every view in one pass. Becoming
 * visible also hands this fragment's handler to the host.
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
import android.widget.LinearLayout;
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

public class OneYuanNextFragment extends BaseFragment2 implements
		View.OnClickListener {

	public static OneYuanNextFragment newInstance() {
		return new OneYuanNextFragment();
	}

	@Override
	protected String getTagName() {
		return null;
	}

	@Override
	protected void initArguments(Bundle arguments) {
		oneYuanActivity = (OneYuanActivity2) getActivity();
	}

	/**
	 * Holds the last visibility hint; onMessage shares only while it is true.
	 */
	private boolean userVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			// oneYuanActivity must already be set before the first visible hint, and the request
			// is skipped if goods are already loaded.
			oneYuanActivity.setHandler(handler);
			loadOneYuan();
		}
		userVisible = isVisibleToUser;
	}

	private LinearLayout priceLayout;
	private TextView emptyTipText;
	private TextView currentPrice, oldPrice, leftCount, countType;
	private OneYuanActivity2 oneYuanActivity;
	private TimerView timer;
	private WebViewClient webViewClient = new NextWebViewClient(this);

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_one_yuan_next, null);
		initLoadingLayout(v);

		imageOptions = ImageOptionsFactory.createOptions(R.drawable.none);

		priceLayout = (LinearLayout) v.findViewById(R.id.llay_price);

		currentPrice = (TextView) v.findViewById(R.id.tv_trailer_current_price);
		oldPrice = (TextView) v.findViewById(R.id.tv_trailer_old_price);
		oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		emptyTipText = (TextView) v.findViewById(R.id.tv_empty_tip_content);
		emptyTipText.setOnClickListener(this);

		leftCount = (TextView) v.findViewById(R.id.tv_left_count);
		countType = (TextView) v.findViewById(R.id.tv_count_type);

		timer = (TimerView) v.findViewById(R.id.tv_time_left);

		picture = (ImageView) v.findViewById(R.id.iv_one_yuan_pic);

		detailWebView = (WebView) v.findViewById(R.id.wv_goods_detail);
		WebSettings settings = detailWebView.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);
		detailWebView.setWebViewClient(webViewClient);

		oneYuanActivity.onFragmentViewCreated();

		// Loads as soon as the views exist; loadOneYuan sends nothing if goods are already held.
		loadOneYuan();

		return v;
	}

	private void loadOneYuan() {
		// The guard makes the fetch one-shot: the dialog, the hidden tip and the request all
		// happen only while goods is null.
		if (goods == null) {
			oneYuanActivity.showLoadingDialog(null);
			setEmptyTipVisibility(View.GONE);

			HttpUtilsHelp http = new HttpUtilsHelp(oneYuanActivity);
			MobileUtil m = new MobileUtil(oneYuanActivity);
			// 4144 tags this reply for onSuccess; 4152 is the add-to-cart reply.
			http.getOneYuan(oneYuanActivity.userId, m.getDeviceId(), new HttpCallback(
					4144));
		}
	}

	private DisplayImageOptions imageOptions;
	private ImageView picture;
	private WebView detailWebView;

	private GuideGoods goods;;

	/**
	 * Fills every view in one pass. Unlike the current offer, the count shows goods_num under the
	 * goods_total label rather than the stock, and no buy button state is set here.
	 */
	private void bindGoods() {
		if (goods != null) {
			setContentVisible(true);
			priceLayout.setVisibility(View.VISIBLE);
			currentPrice.setText(oneYuanActivity.getString(R.string.yuan)
					+ goods.getDiscount_price());
			oldPrice.setText(oneYuanActivity.getString(R.string.yuan)
					+ goods.getPrice());
			countType.setText(oneYuanActivity.getString(R.string.goods_total));
			leftCount.setText(goods.getGoods_num() + "");

			timer.startCountDown(goods.getMs());

			ImageLoader.getInstance().displayImage(oneYuanActivity.getImageUrl(goods.getPic_path()),
					picture, imageOptions);
			detailWebView.loadDataWithBaseURL("about:blank",
					goods.getContent(), "text/html", "utf-8", null);
		} else {
			emptyTipText.setText(oneYuanActivity.getString(R.string.stay_tuned));
			setContentVisible(false);
		}

	}

	@Override
	protected void onSuccess(int stateCode, Object response, String urlString) {
		super.onSuccess(stateCode, response, urlString);

		// The body is parsed from urlString, not from response.
		if (stateCode == 4144) {
			oneYuanActivity.dismissLoadingDialog();
			ResultListBean<GuideGoods> results = JSONUtils.fromJson(urlString, new NextGoodsListType(
					this));

			if (results != null) {

				List<GuideGoods> list = results.getResults();

				// the second entry is the upcoming offer
				if (list != null && list.size() > 1) {
					goods = list.get(1);
					bindGoods();
					return;
				}
				setContentVisible(false);

				ToastUtils
						.show(oneYuanActivity, oneYuanActivity.getString(R.string.toast_add_addr_wrong));
			}
		}

		// 4152 answers the add-to-cart request sent by buy() and opens the cart screen.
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

		// A failed request shows the empty tip; tapping it calls loadOneYuan, which retries only
		// while goods is null.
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
	 * Null-checked because setUserVisibleHint can call loadOneYuan before createView has found the
	 * tip view.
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
			buy();
			break;
		}
	}

	@Override
	protected void onMessage(Message msg) {

		LogUtil.info("================= we got a message here 2==================");

		// The base class handles the message first; then 133 opens the share dialog with 7 as the
		// first argument, only while visible and holding goods.
		super.onMessage(msg);
		switch (msg.what) {
		case 133:

			if (userVisible) {
				if (goods != null) {
					oneYuanActivity.showShareDialog(7, goods.getId());
				}
			}

			break;
		}
	}

	private void buy() {
		if (goods != null) {
			// Guide goods (is_guide 1) open the item detail with item_id parsed as a long;
			// otherwise a logged-out user is sent to login, and a logged-in user adds one unit at
			// the discount price, answered by 4152.
			if (goods.getIs_guide() == 1) {
				oneYuanActivity.showItemDetail(Long.parseLong(goods.getItem_id()),
						goods.getItem_type());
			} else {

				if (oneYuanActivity.user == null) {
					startActivity(new Intent(oneYuanActivity, Login.class));
				} else {
					oneYuanActivity.showLoadingDialog(null);
					HttpUtilsHelp http = new HttpUtilsHelp(oneYuanActivity);
					http.addShoppingCart(oneYuanActivity.userId, goods.getId(), 1,
							goods.getDiscount_price(), null, new HttpCallback(
									4152));
				}
			}
		}
	}
}
