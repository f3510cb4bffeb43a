/*
 * Shows one finished bargain, chosen by the goods id in the intent, and lets a signed-in user
 * apply again. View setup runs once in onCreate. Each onResume sends request 4176, and its reply
 * is bound into the picture, the end time, the price, the buyer count, the top-ten list and the
 * apply button. The content frame stays hidden until a reply carries goods. A successful apply
 * request (4169) turns the button into a disabled applied state.
 */
package com.ixtelin.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.adapter.CutTopTenAdapter;
import com.ixtelin.online.data.HistoryGoods;
import com.ixtelin.online.data.UserCutTopTen;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.online.util.DateUtils;
import com.ixtelin.online.widget.MyListView;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.MsgBean;

import java.util.List;

public class BargainHistoryActivity extends BaseActivity implements
		OnClickListener {

	private TextView applyButton;
	private TextView emptyTip;
	private TextView price;
	private TextView activeTime;
	private TextView buyCount;

	private MyListView topTenList;
	private ImageView picture;
	private int goodsId;

	private FrameLayout contentFrame;
	private HistoryGoods goods;

	private DisplayImageOptions imageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bargain_history);
		setTitleWithLeftIcon(getString(R.string.detail),
				R.drawable.icon_nav_back);
		loadUserInfo();
		onAddImage();
	}

	private void onAddImage() {
		Intent ii = getIntent();
		// A missing extra gives 0, and that value is still sent in each detail request.
		goodsId = ii.getIntExtra("extra_goods_id", 0);
		imageOptions = ImageOptionsFactory
				.buildOptions(R.drawable.icon_loading_default2);

		picture = (ImageView) findViewById(R.id.iv_bargain_pic);
		activeTime = (TextView) findViewById(R.id.tv_active_time);
		price = (TextView) findViewById(R.id.tv_price);
		buyCount = (TextView) findViewById(R.id.tv_buy_count);
		emptyTip = (TextView) findViewById(R.id.tv_empty_tip_content);

		applyButton = (TextView) findViewById(R.id.tv_apply_btn);
		applyButton.setOnClickListener(this);
		topTenList = (MyListView) findViewById(R.id.lv_bargain_top_ten);
		contentFrame = (FrameLayout) findViewById(R.id.layout_content);
		// Kept hidden until bindGoods receives goods, so an empty or failed load shows no stale
		// fields.
		contentFrame.setVisibility(View.GONE);
	}

	private void initRegistry() {
		// The dialog is dismissed in both success branches of onHttpSuccess.
		showNonCancelableDialog(null);
		HttpUtilsHelp httpRequest = new HttpUtilsHelp(this);
		httpRequest.bargainHistoryDetail(goodsId, userId, new ResponseCallback(
				4176));
	}

	private void bindGoods() {
		// With null goods nothing changes, so the content frame stays hidden.
		if (goods != null) {
			showContent(true);

			ImageLoader.getInstance().displayImage(getImageUrl(goods.getPic_path()), picture,
					imageOptions);

			activeTime.setText(DateUtils.formatDate(goods.getEnd_time()));
			price.setText(getString(R.string.yuan) + goods.getPrice());
			buyCount.setText(getString(R.string.buy_count)
					+ goods.getTotal_users() + "人");
			List<UserCutTopTen> top10 = goods.getList();
			// An empty list leaves any adapter from an earlier bind in place.
			if (null != top10 && top10.size() > 0) {
				CutTopTenAdapter adapter = new CutTopTenAdapter(this, top10);
				topTenList.setAdapter(adapter);
			}
			// Only apply_status 2 disables the button. Other values leave its text and state as
			// they are.
			if (goods.getApply_status() == 2) {
				applyButton.setText("申请成功");
				applyButton.setEnabled(false);
			}
		}
	}

	private void showContent(boolean show) {
		if (show) {
			setContentVisibility(View.VISIBLE);
			setEmptyVisibility(View.GONE);
		} else {
			setContentVisibility(View.GONE);
			setEmptyVisibility(View.VISIBLE);
		}
	}

	private void setContentVisibility(int show) {
		if (contentFrame != null) {
			contentFrame.setVisibility(show);
		}
	}

	private void setEmptyVisibility(int show) {
		if (emptyTip != null) {
			emptyTip.setVisibility(show);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-fetching on every resume refreshes the apply state after the user comes back from
		// another page.
		initRegistry();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHttpSuccess(int requestId, Object token, String result) {
		super.onHttpSuccess(requestId, token, result);
		if (requestId == 4176) {
			dismissDialog();
			MsgBean msg = JSONUtils.fromJson(result,
					new BargainHistoryToken(this));
			// A reply that fails to parse leaves the page unchanged.
			if (msg != null) {
				goods = (HistoryGoods) msg.getResult();
				bindGoods();
			}
		}
		// Any success for the apply request marks the button as applied, without reading the
		// reply.
		if (requestId == 4169) {
			dismissDialog();
			applyButton.setText("申请成功");
			applyButton.setEnabled(false);
		}
	}

	@Override
	protected void onHttpError(int httpCode) {
		super.onHttpError(httpCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_apply_btn:
			// Applying needs a user. Without one, login starts and no request is sent.
			if (user == null) {
				startLogin();
				return;
			}
			showNonCancelableDialog(null);
			HttpUtilsHelp httpRequest = new HttpUtilsHelp(this);
			httpRequest.applyAgain(userId, goodsId, 4, new ResponseCallback(
					4169));
			break;

		default:
			break;
		}
	}
}
