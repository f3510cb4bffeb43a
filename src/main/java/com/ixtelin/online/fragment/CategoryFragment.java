/*
 * Shows one category's goods in a pull-to-refresh grid, paged by the last goods id. When the page
 * becomes visible and nothing is loaded yet, it requests from lastId 0. PullRefreshListener sets
 * lastId and then calls requestGoods. onSuccess replaces the list when lastId is 0 and appends the
 * new page otherwise, switching between the grid and an empty layout. lastId, goodsList and
 * requestGoods are package-visible so that the listener can read and drive them.
 */
package com.ixtelin.online.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtelin.online.GoodsDetail;
import com.ixtelin.online.R;
import com.ixtelin.online.adapter.NewGoodsAdapter;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.online.widget.MyPullToRefreshGridView;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.ResultListBean;

import java.util.HashMap;
import java.util.List;

public class CategoryFragment extends BaseFragment2 implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	List<GuideGoods> goodsList;
	private MyPullToRefreshGridView goodsGrid;
	private NewGoodsAdapter adapter;
	private TextView goToTop;
	private TextView emptyTip;
	private LinearLayout emptyLayout;

	/**
	 * Zero asks for the first page; any other value is the id of the last goods already held, sent
	 * as the paging cursor.
	 */
	int lastId;
	private int categoryId;

	/**
	 * Leaves categoryId at 0 until setCategoryId supplies one.
	 */
	public CategoryFragment() {
	}

	public CategoryFragment(int categoryId) {
		super();
		LogUtil.info( "CategoryFragment categoryId = " + categoryId);
		this.categoryId = categoryId;
	}

	/**
	 * Only the first positive id sticks: for example, after constructing with 5, setCategoryId(8)
	 * keeps 5. typeId is logged even when it is ignored.
	 */
	public void setCategoryId(int typeId) {
		if(categoryId<=0){
			categoryId = typeId;
		}
		LogUtil.info( "CategoryFragment categoryId ? = " + typeId);
	}

	@Override
	protected String getTagName() {
		return null;
	}

	@Override
	protected void initArguments(Bundle arguments) {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("TYPE_ID",categoryId+"");
			com.h.a.g.a(appContext,"EVENT_COUNT_HOME_TYPE",map);
			// A list that is already loaded sends no request; only an unloaded or empty list
			// resets lastId and loads the first page.
			if (goodsList != null && goodsList.size() > 0) {

			} else {
				lastId = 0;
				requestGoods(true);
			}
		}
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_category2, null);
		initLoadingLayout(rootView);
		goodsGrid = (MyPullToRefreshGridView) rootView
				.findViewById(R.id.pull_refresh_scrollview);
		goToTop = (TextView) rootView.findViewById(R.id.text_go_top);
		goodsGrid.setGoTopView(goToTop);

		goToTop.setOnClickListener(this);

		emptyLayout = (LinearLayout) rootView
				.findViewById(R.id.layout_empty);
		emptyTip = (TextView) rootView.findViewById(R.id.empty_tip_content);
		emptyTip.setText(R.string.empty_search_tip);

		// goodsList is null on first creation, so the grid starts empty until onSuccess calls
		// setGoodsList.
		adapter = new NewGoodsAdapter(activity, goodsList);
		goodsGrid.setAdapter(adapter);
		goodsGrid.setOnItemClickListener(this);

		initPullRefresh();

		// Starts with the grid visible and the empty layout hidden, before any reply arrives.
		setEmptyVisibility(View.GONE);
		return rootView;
	}

	/**
	 * Has no null guard, so it must only run after createView has set emptyLayout and goodsGrid.
	 */
	private void setEmptyVisibility(int visibility) {
		emptyLayout.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			goodsGrid.setVisibility(View.GONE);
		} else {
			goodsGrid.setVisibility(View.VISIBLE);
		}
	}

	private void initPullRefresh() {
		// Empty labels leave the pull header without any text.
		goodsGrid.setPullLabel("");
		goodsGrid.setRefreshingLabel("");
		goodsGrid.setReleaseLabel("");
		/* 上拉刷新 */
		goodsGrid.setOnRefreshListener(new PullRefreshListener(this));

	}

	/**
	 * The first load passes true to swap the content for the loading layout; pulls pass false. The
	 * request carries the current categoryId and lastId.
	 */
	void requestGoods(boolean showLoading) {
		if (showLoading) {
			showLoadingLayout();
		}
		HttpUtilsHelp httpUtilsHelp = new HttpUtilsHelp(
				activity);

		httpUtilsHelp.getGoodsByCategoryId(this.categoryId,
				this.lastId, new HttpCallback(
						4136));

	}

	@Override
	protected void onSuccess(int requestCode, Object dataTag, String body) {
		super.onSuccess(requestCode, dataTag, body);
		// response to the category goods request sent in requestGoods()
		if (requestCode == 4136) {
			// Ends both the loading layout and the pull refresh, because either one may have
			// started this request.
			hideLoadingLayout();
			goodsGrid.finishRefresh();
			ResultListBean<GuideGoods> bean = JSONUtils.fromJson(
					body, new CategoryGoodsListTypeToken(this));
			if (bean != null) {
				List<GuideGoods> newGoods = bean.getResults();

				// A first page replaces the list, even with null or empty; a later non-empty page
				// is appended, for example 20 held plus 10 new gives 30, and the adapter is reset
				// with the whole list.
				if (lastId == 0) {
					goodsList = newGoods;
				} else if (newGoods != null && newGoods.size() > 0) {
					if (goodsList != null) {
						goodsList.addAll(newGoods);
					} else {
						goodsList = newGoods;
					}
				} else {
					// An empty later page leaves the views as they were, with a no-more toast only
					// if goods are already shown.
					if (goodsList != null && goodsList.size() > 0) {
						ToastUtils.show(
								activity,
								activity.getString(R.string.toast_no_more_similar_goods));
					}
					return;
				}
			}

			// Also reached when the body fails to parse, in which case the list held before is
			// shown again.
			if (goodsList != null && goodsList.size() > 0) {
				setEmptyVisibility(View.GONE);
				adapter.setGoodsList(goodsList);
			} else {
				setEmptyVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	protected void onRequestError(int requestCode) {
		// Besides the base dialog dismissal and busy toast, the refresh and loading states are
		// ended so the grid does not stay stuck.
		super.onRequestError(requestCode);
		goodsGrid.finishRefresh();
		hideLoadingLayout();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(activity, GoodsDetail.class);
		// The clicked position is mapped to goods through the adapter, and its id goes to
		// GoodsDetail as "id".
		GuideGoods bargainGoods = adapter.getGoods(position);
		intent.putExtra("id", bargainGoods.getId());
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_go_top:
			// Jumps to the top only when the adapter has items.
			if (goodsGrid != null && adapter != null && adapter.getCount() > 0) {
				GridView gridView = goodsGrid.getRefreshableView();
				gridView.setSelection(0);
			}
			break;

		default:
			break;
		}
	}

}
