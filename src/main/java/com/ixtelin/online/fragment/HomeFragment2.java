/*
 * Home tab that fetches one home payload and shows it as a list with a header: a banner slider of
 * activities, up to two ad cards with countdown timers, and hot goods rows that grow by paging.
 * createView builds the views and starts the first load. loadHomeData and loadMoreGoods send
 * requests tagged 4134 and 4135. onSuccess and onRequestError route each reply by that code into
 * the shared lists activities, adGoods and hotGoods, and the update methods then redraw.
 * Pull-to-refresh, slider taps and the login prompt are handled by helper listener classes, which
 * call back into loadHomeData, loadMoreGoods and openContent.
 */
package com.ixtelin.online.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.e.a.b.DisplayImageOptions;
import com.e.a.b.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtelin.online.BargainListActivity;
import com.ixtelin.online.OneYuanActivity2;
import com.ixtelin.online.R;
import com.ixtelin.online.WebviewActivity;
import com.ixtelin.online.adapter.GuideGoodsAdapter2;
import com.ixtelin.online.data.ActivityBean;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.online.slideimage.BaseSliderView;
import com.ixtelin.online.slideimage.SliderLayout;
import com.ixtelin.online.util.DialogHelper;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.online.widget.TimerView;
import com.ixtelin.service.util.HomeResultBean;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.ResultListBean;

import java.util.HashMap;
import java.util.List;

public class HomeFragment2 extends BaseFragment2 implements View.OnClickListener{

	private PullToRefreshListView refreshListView;
	private SliderLayout sliderLayout;
	private LinearLayout adLayout;
	private RelativeLayout leftLayout;
	private RelativeLayout rightLayout;
	private ImageView leftImage;
	private ImageView rightImage;
	private TimerView leftTimer;
	private TimerView rightTimer;
	private TextView emptyTip;
	private LinearLayout emptyLayout;
	private RelativeLayout goodsTipLayout;

	/**
	 * Built once in createView with whatever hotGoods holds then, often null; later lists reach it
	 * through setGoodsList.
	 */
	private GuideGoodsAdapter2 goodsAdapter;
	private List<ActivityBean> activities;
	private List<GuideGoods> adGoods;
	private List<GuideGoods> hotGoods;
	private DisplayImageOptions displayOptions;

	/**
	 * Paging cursor sent with each load-more request: the sort time of the last loaded hot item,
	 * or 0 when none are loaded.
	 */
	private long lastSortTime;
	/**
	 * Set only at the end of createView, so setUserVisibleHint cannot start a load before the
	 * views used by the reply handlers exist.
	 */
	private boolean initialized = false;

	public static HomeFragment2 newInstance() {
		return new HomeFragment2();
	}

	@Override
	protected String getTagName() {
		return null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	protected void initArguments(Bundle savedInstanceState) {
		displayOptions = ImageOptionsFactory
				.create(R.drawable.icon_loading_default2);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Once the view is built, becoming visible reloads only when hotGoods is null or empty,
		// for example after a failed first load; returning to a filled tab sends no request.
		if (isVisibleToUser) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("TYPE_ID", "0");
			com.h.a.g.a(appContext, "EVENT_COUNT_HOME_TYPE", map);
			if (!initialized) {
				return;
			}
			if (hotGoods == null || hotGoods.size() <= 0) {
				loadHomeData(true);
			}
		}
	}


	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, null);
		initLoadingLayout(view);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_scrollview);
		// The slider, ad cards and goods tip sit in a header view added to the list, so they
		// scroll together with the hot goods rows.
		View headView = inflater.inflate(R.layout.view_home_list_head, null);
		adLayout = (LinearLayout) headView.findViewById(R.id.layout_ad);
		sliderLayout = (SliderLayout) headView.findViewById(R.id.slider);
		leftLayout = (RelativeLayout) headView.findViewById(R.id.layout_left);
		leftLayout.setOnClickListener(this);
		rightLayout = (RelativeLayout) headView.findViewById(R.id.layout_right);
		rightLayout.setOnClickListener(this);
		rightImage = (ImageView) headView.findViewById(R.id.right_image);
		leftImage = (ImageView) headView.findViewById(R.id.left_image);
		rightTimer = (TimerView) headView.findViewById(R.id.right_time);
		leftTimer = (TimerView) headView.findViewById(R.id.left_time);
		goodsTipLayout = (RelativeLayout) headView
				.findViewById(R.id.layout_page_goods_tip);
		ListView listView = refreshListView.getRefreshableView();
		listView.addHeaderView(headView);
		initPullRefresh();
		emptyLayout = (LinearLayout) view.findViewById(R.id.layout_empty);
		emptyTip = (TextView) view.findViewById(R.id.empty_tip_content);
		emptyTip.setOnClickListener(this);
		// setEmptyVisibility shows either the retry tip or the list, never both, so the list
		// starts visible and the tip hidden.
		setEmptyVisibility(View.GONE);
		goodsAdapter = new GuideGoodsAdapter2(activity, hotGoods);
		listView.setAdapter(goodsAdapter);
		// The first load shows the loading layout, and initialized is set only after every view
		// above has been found.
		loadHomeData(true);
		initialized = true;
		return view;
	}
	
	/**
	 * VISIBLE shows the empty layout and hides the list; any other flag does the reverse. Nothing
	 * happens before createView has found emptyLayout.
	 */
	private void setEmptyVisibility(int flag) {
		if (emptyLayout != null) {
			emptyLayout.setVisibility(flag);
			if (flag == View.VISIBLE) {
				refreshListView.setVisibility(View.GONE);
			} else {
				refreshListView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdowns that updateAdGoods may have started, so they do not outlive the
		// fragment.
		if (rightTimer != null) {
			rightTimer.stopCountDown();
		}
		if (leftTimer != null) {
			leftTimer.stopCountDown();
		}
	}

	private void initPullRefresh() {
		refreshListView.setPullLabel(""); // 刚下拉时，显示的提示
		refreshListView.setRefreshingLabel(""); // 刷新时
		refreshListView.setReleaseLabel(""); // 下来达到一定距离时，显示的提示
		refreshListView.setOnRefreshListener(new PullRefreshListener2(this));
	}

	/**
	 * Sends the home payload request under code 4134. b is true for first loads and retries, which
	 * show the loading layout, and false for pull-to-refresh, whose indicator is ended in the
	 * reply handlers.
	 */
	void loadHomeData(boolean b) {
		if (b) {
			showLoadingLayout();
		}
		HttpUtilsHelp httpUtilsHelp = new HttpUtilsHelp(activity);
		String channel = activity.getChannelName(activity);
		httpUtilsHelp.getHomeData(channel, new HttpCallback(4134));
	}

	/**
	 * Requests the next page under code 4135. For example, if the last of three items has
	 * sort_time 1500, then 1500 is sent; with no items loaded, 0 is sent.
	 */
	final void loadMoreGoods() {
		lastSortTime = 0;
		if (hotGoods != null && hotGoods.size() > 0) {
			lastSortTime = hotGoods.get(hotGoods.size() - 1).getSort_time();
		}
		HttpUtilsHelp httpUtilsHelp = new HttpUtilsHelp(activity);
		String channel = activity.getChannelName(activity);
		httpUtilsHelp.getHomePageGoods(lastSortTime, channel, new HttpCallback(4135));
	}

	/**
	 * Any failure ends the loading layout and the pull indicator. Only a failed home load (4134)
	 * swaps in the retry tip, so a failed page load leaves the loaded goods on screen.
	 */
	@Override
	protected void onRequestError(int requestCode) {
		super.onRequestError(requestCode);
		hideLoadingLayout();
		refreshListView.onRefreshComplete();
		if (requestCode == 4134) {
			setEmptyVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onSuccess(int requestCode, Object reqObj, String response) {
		super.onSuccess(requestCode, reqObj, response);
		// The pull indicator is ended for both codes, because a pull can start either request.
		refreshListView.onRefreshComplete();
		if (requestCode == 4134) {
			hideLoadingLayout();
			HomeResultBean result = JSONUtils.fromJson(response, HomeResultBean.class);
			// A null parse counts as a failure and shows the retry tip. Otherwise all three lists
			// are replaced and each header section is redrawn.
			if (result != null) {
				setEmptyVisibility(View.GONE);
				activities = result.getActivitys();
				adGoods = result.getAdgoods();
				hotGoods = result.getHotgoods();
				updateSlider();
				updateAdGoods();
				updateHotGoods();
			} else {
				setEmptyVisibility(View.VISIBLE);
			}
		} else if (requestCode == 4135) {
			// The TypeToken subclass carries the GuideGoods element type, which a plain Class
			// argument cannot express.
			ResultListBean<GuideGoods> results = JSONUtils.fromJson(response,
					new GuideGoodsResultType(this));
			if (results != null) {
				List<GuideGoods> newGoods = results.getResults();
				// New items are appended to the current list, or become the list if none was
				// loaded; the adapter is then given that same list object.
				if (newGoods != null && newGoods.size() > 0) {
					if (hotGoods != null) {
						hotGoods.addAll(newGoods);
					} else {
						hotGoods = newGoods;
					}
					updateHotGoods();
					return;
				}
			}
			// An empty or unparseable page gives the no-more toast only when goods are already
			// shown; with none, the reply is dropped silently.
			if (hotGoods != null && hotGoods.size() > 0) {
				ToastUtils.show(activity,
						activity.getString(R.string.toast_no_more_similar_goods));
			}
		}
	}

	/**
	 * On every refresh the old slides are removed before the new set is added. The slider is
	 * hidden when activities is null or empty.
	 */
	private void updateSlider() {
		if (activities != null && activities.size() > 0) {
			sliderLayout.setVisibility(View.VISIBLE);
			sliderLayout.removeAllSliders();
			sliderLayout.setSliders(activities, mSliderClickListener, 4000L,
					SliderLayout.IndicatorPosition.Center_Bottom);
		} else {
			sliderLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * A single listener instance serves every slide set by updateSlider.
	 */
	private BaseSliderView.OnSliderClickListener mSliderClickListener = new SliderClickListener(this);
	
	/**
	 * Fills the two ad cards from adGoods. With exactly one item, its type picks the card: type 1
	 * uses the left card and any other type the right, and the unused card is hidden. With two or
	 * more items, item 0 goes left and item 1 right, later items are ignored, and a null item
	 * hides only its own card. Each card that is shown loads its home_pic and starts its timer
	 * with the item's ms value.
	 */
	private void updateAdGoods() {
		if (adGoods != null && adGoods.size() > 0) {
			if (adGoods.size() == 1) {
				GuideGoods goods = adGoods.get(0);
				if (goods == null) {
					adLayout.setVisibility(View.GONE);
				} else {
					adLayout.setVisibility(View.VISIBLE);
					if (goods.getType() == 1) {
						leftLayout.setVisibility(View.VISIBLE);
						rightLayout.setVisibility(View.GONE);
						ImageLoader.getInstance().displayImage(
								activity.getImageUrl(goods.getHome_pic()),
								leftImage, displayOptions);
						leftTimer.startCountDown(goods.getMs());
					} else {
						leftLayout.setVisibility(View.GONE);
						rightLayout.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								activity.getImageUrl(goods.getHome_pic()),
								rightImage, displayOptions);
						rightTimer.startCountDown(goods.getMs());
					}
				}
			} else {
				GuideGoods goods = adGoods.get(0);
				adLayout.setVisibility(View.VISIBLE);
				if (goods == null) {
					leftLayout.setVisibility(View.GONE);
				} else {
					leftLayout.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							activity.getImageUrl(goods.getHome_pic()),
							leftImage, displayOptions);
					leftTimer.startCountDown(goods.getMs());
				}
				goods = adGoods.get(1);
				if (goods == null) {
					rightLayout.setVisibility(View.GONE);
				} else {
					rightLayout.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							activity.getImageUrl(goods.getHome_pic()),
							rightImage, displayOptions);
					rightTimer.startCountDown(goods.getMs());
				}
			}
		} else {
			adLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Only hides the goods tip, and only for an empty list. The adapter receives the list in every
	 * case, null included.
	 */
	private void updateHotGoods() {

		if (hotGoods == null || hotGoods.size() <= 0) {
			goodsTipLayout.setVisibility(View.GONE);
		}

		goodsAdapter.setGoodsList(hotGoods);
	}

	/**
	 * Called by the slider listener for ad types 5 and 6. With no logged-in user, it shows a
	 * confirm dialog whose message is the string resource str and whose confirm opens Login.
	 * Otherwise it opens WebviewActivity with the bean, and with fragmentType as webview_type.
	 */
	void openContent(int str, ActivityBean content, int fragmentType) {
		if (activity.user == null) {
			DialogHelper.showConfirmDialog(activity, activity.getString(str),
					activity.getString(R.string.go_login),
					activity.getString(R.string.cancel),
					new LoginRedirectListener(this));
		} else {
			Intent intent = new Intent();
			intent.setClass(activity, WebviewActivity.class);
			intent.putExtra("content", content);
			intent.putExtra("webview_type", fragmentType);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The retry tip reloads with the loading layout and brings the list back at once.
		case R.id.empty_tip_content:
			loadHomeData(true);
			setEmptyVisibility(View.GONE);
			break;
		// The left card opens OneYuanActivity2 and the right card opens BargainListActivity,
		// whatever ad item filled them.
		case R.id.layout_left:
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("SUBJECT_TYPE_NAME", "一元购");
			com.h.a.g.a(appContext, "EVENT_COUNT_ONE_YUAN", map);
			Intent intent = new Intent();
			intent.setClass(activity, OneYuanActivity2.class);
			startActivity(intent);
			break;
		case R.id.layout_right:
			HashMap<String, String> map2 = new HashMap<String, String>();
			map2.put("SUBJECT_TYPE_NAME", "砍价");
			com.h.a.g.a(appContext, "EVENT_COUNT_BARGAIN", map2);
			Intent bargainIntent = new Intent();
			bargainIntent.setClass(activity, BargainListActivity.class);
			startActivity(bargainIntent);
			break;
		default:
			break;
		}
	}
}
