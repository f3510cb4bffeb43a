/*
 * Loads shop subscriptions in one request and shows them in two ways. The first result list goes
 * into a single-row grid that scrolls sideways. The second feeds a card stack in
 * DiscoverContainerView through a queue. initArguments measures the screen before createView sizes
 * the grid; createView then calls loadShops, and the reply in onSuccess fills both views or shows
 * the retry tip. Grid taps open LifeShopGoods for the tapped subscription.
 */
package com.ixtelin.online.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtelin.online.LifeShopGoods;
import com.ixtelin.online.R;
import com.ixtelin.online.SearchActivity;
import com.ixtelin.online.adapter.SubscribeAdapter2;
import com.ixtelin.online.data.Subscribe;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.online.widget.cardview.DiscoverContainerView;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.LifeResultBean;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LohasFragment extends BaseFragment2 implements View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout emptyLayout;
	private TextView emptyTip;

	private DiscoverContainerView cardContainer;
	private HorizontalScrollView scrollPanel;
	private GridView gridView;
	private SubscribeAdapter2 adapter;
	private List<Subscribe> subscribes;
	List<Subscribe> secondSubscribes;
	/**
	 * Created on the first reply and cleared on later ones, so the card container keeps the same
	 * queue object across reloads.
	 */
	ConcurrentLinkedQueue<Subscribe> cardQueue;
	private float density;
	/**
	 * One fifth of the screen width in pixels, set in initArguments; it stays 0 until then.
	 */
	private float gridItemLength = 0;

	@Override
	protected String getTagName() {
		return null;
	}

	@Override
	protected void initArguments(Bundle savedInstanceState) {
		initGridItemSize();
	}
	
	@Override
	protected View createView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lohas, null);
		cardContainer = (DiscoverContainerView) view.findViewById(R.id.dcv_lohas_content);
		scrollPanel = (HorizontalScrollView) view.findViewById(R.id.hsv_made_src_panel);
		gridView = (GridView) view.findViewById(R.id.gv_made_center_content);
		adapter = new SubscribeAdapter2(activity, subscribes);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		emptyLayout = (LinearLayout) view.findViewById(R.id.layout_empty);
		emptyTip = (TextView) view.findViewById(R.id.empty_tip_content);
		emptyTip.setOnClickListener(this);
		setEmptyVisibility(View.GONE);
		cardContainer.setContainerInterface(new LohasContainerListener(this));
		loadShops();
		return view;
	}
	
	/**
	 * Needs activity, so it must run before createView. Integer division drops the remainder:
	 * widths of 1080 and 1082 both give 216.
	 */
	private void initGridItemSize() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;
		gridItemLength = w / 5;
		density = dm.density;
		LogUtil.error("", "initView w = " + w + " density = " + density + " mGridItemLength = " + gridItemLength);
    }

	/**
	 * Lays every item out in a single row, with one column per item, each gridItemLength wide. The
	 * total width is size * (length + 6), wide enough for the HorizontalScrollView to scroll. For
	 * example, 7 items at 216 px give a grid 1554 px wide. With no items, both the width and the
	 * column count are 0.
	 */
	private void updateGrid() {
		int size = subscribes == null ? 0 : subscribes.size();
		int totalWidth = (int) (size * (gridItemLength + 6));
		int columnWidth = (int) gridItemLength;// 计算每列的宽度
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				totalWidth, LinearLayout.LayoutParams.FILL_PARENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(columnWidth);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(size);
		adapter.setSubscribes(subscribes);
	}

	/**
	 * Swaps the retry tip with both content panels; calls made before createView are ignored.
	 */
	private void setEmptyVisibility(int flag) {
		if (emptyLayout != null) {
			emptyLayout.setVisibility(flag);
			if (flag == View.VISIBLE) {
				cardContainer.setVisibility(View.GONE);
				scrollPanel.setVisibility(View.GONE);
			} else {
				cardContainer.setVisibility(View.VISIBLE);
				scrollPanel.setVisibility(View.VISIBLE);
			}
		}
	}

	private void loadShops() {
		// Shows a non-cancelable dialog that the success reply dismisses.
		activity.showNonCancelableDialog(null);
		HttpUtilsHelp httpUtilsHelp = new HttpUtilsHelp(activity);
		httpUtilsHelp.getShop(new HttpCallback(4185));
	}

	@Override
	protected void onSuccess(int requestCode, Object reqObj, String response) {
		super.onSuccess(requestCode, reqObj, response);
		switch (requestCode) {
		case 4185:
			activity.dismissDialog();
				LifeResultBean result = JSONUtils.fromJson(response,
						LifeResultBean.class);
				// A null parse shows the retry tip. Otherwise the grid is redrawn every time,
				// while the cards are refilled only when the second list has items.
				if (result != null) {
					setEmptyVisibility(View.GONE);
					subscribes = result.getResults1();
					secondSubscribes = result.getResults2();
					updateGrid();
					if (secondSubscribes != null && secondSubscribes.size() > 0) {
						if (cardQueue == null) {
							cardQueue = new ConcurrentLinkedQueue<Subscribe>();
						} else {
							cardQueue.clear();
						}
						// The container is given the real item count before the queue is padded.
						cardContainer.setmRealSize(secondSubscribes.size());
						cardQueue.addAll(secondSubscribes);
						// After padding, 2 items become 6 queue entries, and 3 or 4 items become 6
						// or 8. A single item, or 5 or more, is queued once.
						if (secondSubscribes.size() == 2) { // 卡片较少时重复填充数据
							cardQueue.addAll(secondSubscribes);
							cardQueue.addAll(secondSubscribes);
						} else if (secondSubscribes.size() > 2
								&& secondSubscribes.size() < 5) {
							cardQueue.addAll(secondSubscribes);
						}
						cardContainer.setDataList(cardQueue);
						cardContainer.display(activity);
					}
				} else {
					setEmptyVisibility(View.VISIBLE);
				}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRequestError(int requestCode) {
		super.onRequestError(requestCode);
		// Any failed request swaps the content for the retry tip.
		setEmptyVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon_right_2:
			startActivity(new Intent(activity, SearchActivity.class));
			break;
		case R.id.empty_tip_content:
			// Retrying reloads and brings the panels back right away.
			loadShops();
			setEmptyVisibility(View.GONE);
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(activity, LifeShopGoods.class);
		// The tapped position indexes the adapter's subscriptions directly, and that subscription
		// is passed to LifeShopGoods under the key content.
		intent.putExtra("content", adapter.getSubscribeAt(position));
		startActivity(intent);
	}

}
