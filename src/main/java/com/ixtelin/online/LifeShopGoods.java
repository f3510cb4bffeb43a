/*
 * Shows one shop as a row of swipeable pages: an intro page for the shop, then one page per goods
 * item, with a "current | total" counter below. The shop comes either whole from the "content"
 * extra or as a bare "id" extra, and either way the goods list is fetched with request code 4192.
 * When that reply arrives, `subscribe` and `goods` are replaced, the header is redrawn and the
 * pager adapter is built from both fields. The subscribe button sends request 4193 only for a
 * logged-in user who is not yet subscribed, and its reply flips the local flag. The share button
 * opens a share dialog for the same `goodsId`.
 */
package com.ixtelin.online;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.e.a.b.DisplayImageOptions;
import com.e.a.b.ImageLoader;
import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.online.data.Subscribe;
import com.ixtelin.online.fragment.GoodsItemFragment;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.LifeGoodsListResultBean;

import java.util.List;

/**
 * 便利店商品浏览Activity
 */
public class LifeShopGoods extends ShareActivity implements View.OnClickListener {

	private RelativeLayout bottomLayout;

	private LinearLayout container;

	TextView indexText;

	ViewPager viewPager;

	private TextView subscribeIcon;

	private DisplayImageOptions displayOptions;

	private Subscribe subscribe;

	/**
	 * -1 marks "no shop chosen"; any value of 0 or less closes the activity during setup.
	 */
	private int goodsId = -1;

	// 商品
	List<GuideGoods> goods;

	private ImageView bgImage;

	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_goods);
		initRegistry();
	}

	private void initRegistry() {
		Intent intent = getIntent();
		// A serialized shop takes priority over a plain id, and its own id then becomes the
		// request key.
		if (intent.hasExtra("content")) {
			subscribe = (Subscribe) intent.getSerializableExtra("content");
			goodsId = subscribe.getId();
		} else if (intent.hasExtra("id")) {
			goodsId = intent.getIntExtra("id", -1);
		}
		// Closes the screen when the intent carried neither a shop nor a positive id.
		if (subscribe == null && goodsId <= 0)
			finish();
		initViews();
		loadUserInfo();
		requestGoods();
	}

	private void initViews() {
		findViewById(R.id.icon_left).setOnClickListener(this);
		TextView addImage = (TextView) findViewById(R.id.icon_right_2);
		subscribeIcon = (TextView) findViewById(R.id.icon_right_1);
		titleText = (TextView)findViewById(R.id.title);
		subscribeIcon.setBackgroundResource(R.drawable.icon_nav_subscribe_nor);
		addImage.setOnClickListener(this);
		subscribeIcon.setOnClickListener(this);
		container = (LinearLayout) findViewById(R.id.container);
		bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom_index);
		bottomLayout.setVisibility(View.GONE);
		indexText = (TextView) findViewById(R.id.text_index);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setPageMargin(24);
		// Keeps up to three pages on each side of the current one alive, so nearby goods fragments
		// are not rebuilt on every swipe.
		viewPager.setOffscreenPageLimit(3);
		container.setOnTouchListener(new LifeShopTouchListener(this));
		viewPager.setOnPageChangeListener(pageChangeListener);
		bgImage = (ImageView) findViewById(R.id.image_bg);
		displayOptions = ImageOptionsFactory.createOptions(R.drawable.none);
		refreshHeader();
	}

	/**
	 * 更新订阅icon
	 */
	private void updateSubscribeIcon() {
		if (subscribe != null) {
			if (!subscribe.isIs_subscribe())// 未订阅
				subscribeIcon
						.setBackgroundResource(R.drawable.icon_nav_subscribe_nor);
			else
				subscribeIcon
						.setBackgroundResource(R.drawable.icon_nav_subscribe_select);
		}
	}

	private void refreshHeader() {
		if (subscribe != null) {
			titleText.setText(subscribe.getName());
		ImageLoader.getInstance().displayImage(getImageUrl(subscribe.getBg_pic_path()),
				bgImage, displayOptions);
		updateSubscribeIcon();
		}
	}

	private void requestGoods() {
		showNonCancelableDialog(null);
		HttpUtilsHelp httpUtilsHelp = new HttpUtilsHelp(this);
		// The request is tagged 4192, the code onHttpSuccess matches to handle the goods list.
		httpUtilsHelp.getShopGoods(goodsId,userId,
				new BaseActivity.ResponseCallback(4192));
	}

	/**
	 * 订阅
	 */
	private void onSubscribeClick() {
		if (subscribe != null) {
			if (user == null) {// 未登录
				startLogin();
			} else {
				// A subscription is only ever added, never removed: an already subscribed user
				// gets a toast and no request.
				if (!subscribe.isIs_subscribe()) {// 未订阅时才可以操作
					showNonCancelableDialog(null);
					HttpUtilsHelp httpUtilsHelp = new HttpUtilsHelp(this);
					httpUtilsHelp.addSubscribe(goodsId,
							userId, new BaseActivity.ResponseCallback(
									4193));
				} else {
					ToastUtils.show(this,
							getString(R.string.toast_added_subcribe));
				}
			}
		}
	}

	@Override
	protected void onHttpSuccess(int reqType, Object data, String resultData) {
		super.onHttpSuccess(reqType, data, resultData);
		if (reqType == 4192) {
			dismissDialog();
			// The raw response text is parsed again here; if parsing yields null, the dialog is
			// still dismissed but no pages are built.
			LifeGoodsListResultBean resultBean = JSONUtils.fromJson(resultData,
					LifeGoodsListResultBean.class);
			if (resultBean != null) {
				// The server's shop record replaces whatever came from the intent, so the title
				// and background follow the server.
				subscribe = resultBean.getResult();
				goods = resultBean.getResults();
				refreshHeader();
			showGoods();
			}
		} else if (reqType == 4193) {
			dismissDialog();
			// The 4193 reply is taken as success without re-reading the server state, and only the
			// local copy is marked subscribed.
			subscribe.setIs_subscribe(true);
			updateSubscribeIcon();
			ToastUtils
				.show(this, getString(R.string.toast_success_add_subcribe));
		}
	}


	private void showGoods() {
		indexText.setText(buildPageIndex(1));
		bottomLayout.setVisibility(View.VISIBLE);
		viewPager.setAdapter(new GoodsPagerAdapter(getSupportFragmentManager()));

	}

	
	/**
	 * The total counts the intro page too, so 12 goods at page 3 gives "  3 | 13". Two leading
	 * spaces are added when the total has two digits and the index one, so the text keeps its
	 * width. With no goods loaded it returns null.
	 */
	String buildPageIndex(int index) {
		String indexContent = null;
		if (goods == null)
			indexContent = null;
		else {
			int goodsCount = goods.size();
			goodsCount += 1;
			indexContent = index + " | " + goodsCount;
			if (goodsCount > 9) {
			if (index < 10) {
				indexContent = "  " + indexContent;
			}
		}
		}
		return indexContent;
	}

	/**
	 * content for Viewpager
	 *
	 */
	public class GoodsPagerAdapter extends FragmentPagerAdapter {

		public GoodsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			GoodsItemFragment goodItemFragment = null;
			// Page 0 is the shop intro, so goods pages are shifted by one: page 1 shows
			// goods.get(0).
			if (position == 0) {// 简介
				// This writes the slogan into the shared shop object's name, so any later getName
				// on `subscribe` returns the slogan.
				subscribe.setName(subscribe.getSlogan());
				goodItemFragment = new GoodsItemFragment(subscribe);
			} else {// 列表
				goodItemFragment = new GoodsItemFragment(
						goods.get(position - 1));
			}
			return goodItemFragment;
		}

		@Override
		public int getCount() {
			// 当前产品基本信息+商品
			return goods == null ? 1 : goods.size() + 1;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon_left:
			finish();
			break;
		case R.id.icon_right_1:
			onSubscribeClick();
			break;
		case R.id.icon_right_2:
			onAddImage();
			break;
		default:
			break;
		}
	}

	public void onAddImage() {
		// Login is checked here by `userId`, while the subscribe path checks `user`. Sharing also
		// needs the shop to be loaded, and passes type 12 with the shop id.
		if (userId <= 0) {
			startLogin();
		} else {
			if (subscribe != null) {
				showShareDialog(12, goodsId);
			}
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new LifeShopPageListener(
			this);
}
