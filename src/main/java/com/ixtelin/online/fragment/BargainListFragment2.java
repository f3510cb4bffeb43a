/*
 * Lists bargain goods in a ListView. Each time the page becomes visible it requests the goods cut
 * list under request code 4196 and hands the results to BargainGoodsAdapter. An empty or failed
 * result replaces the list with a tappable empty tip that reloads. Tapping a row opens BargainNext
 * with that row's goods id. Unlike BargainDetailFragment, it reloads on every visibility change
 * rather than caching.
 */
package com.ixtelin.online.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtelin.online.BargainNext;
import com.ixtelin.online.R;
import com.ixtelin.online.adapter.BargainGoodsAdapter;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.ResultListBean;

import java.util.List;

public class BargainListFragment2 extends BaseFragment2 implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView listView;
	private TextView emptyTip;
	private BargainGoodsAdapter adapter;
	/**
	 * Null when the adapter is first built; each successful reply replaces it, and it may become
	 * null or empty.
	 */
	private List<GuideGoods> goodsList;

	public static BargainListFragment2 newInstance() {
		return new BargainListFragment2();
	}

	@Override
	protected String getTagName() {
		return null;
	}

	@Override
	protected void initArguments(Bundle arguments) {
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_bargain_list, null);
		emptyTip = (TextView) rootView.findViewById(R.id.tv_empty_tip_content);
		emptyTip.setOnClickListener(this);
		emptyTip.setText(R.string.stay_tuned);

		listView = (ListView) rootView.findViewById(R.id.lv_bargain_goods);
		// goodsList is still null at first view creation, so the adapter starts empty and receives
		// data through setGoodsList.
		adapter = new BargainGoodsAdapter(activity,
				goodsList, 2);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			loadGoods();
		}
	}

	/**
	 * The empty tip and the list are always shown exclusively; the emptyTip null check also guards
	 * listView, since both are set in createView.
	 */
	private void setEmptyTipVisibility(int visibility) {
		if (emptyTip != null) {
			emptyTip.setVisibility(visibility);
			if (visibility == View.VISIBLE) {
				listView.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Hides the empty tip and shows the loading dialog before sending; runs on every visible hint
	 * and on every empty-tip tap.
	 */
	private void loadGoods() {
		setEmptyTipVisibility(View.GONE);
		activity.showLoadingDialog(null);
		HttpUtilsHelp httpUtilsHelp = new HttpUtilsHelp(activity);
		httpUtilsHelp.getGoodsCutList(2, new HttpCallback(4196));
	}

	@Override
	protected void onSuccess(int requestCode, Object dataTag, String body) {
		super.onSuccess(requestCode, dataTag, body);
		// response to the goods cut list request sent in loadGoods()
		if (requestCode == 4196) {
			activity.dismissLoadingDialog();
			ResultListBean<GuideGoods> bean = JSONUtils.fromJson(body,
					new BargainListTypeToken(this));
			// When the body fails to parse, neither view changes; only the loading dialog has been
			// dismissed.
			if (bean != null) {
				goodsList = bean.getResults();
				if (goodsList != null && goodsList.size() > 0) {
					setEmptyTipVisibility(View.GONE);
					adapter.setGoodsList(goodsList);
				} else {
					setEmptyTipVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * After the base path dismisses the dialog and toasts, showing the empty tip gives the user a
	 * tap target to retry.
	 */
	@Override
	protected void onRequestError(int requestCode) {
		super.onRequestError(requestCode);
		setEmptyTipVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_empty_tip_content:
			loadGoods();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		/* 点击跳转到砍价详情界面 */
		Intent intent = new Intent();
		intent.setClass(activity, BargainNext.class);
		// The goods id is looked up by the clicked position in the adapter's current list.
		intent.putExtra("id", adapter.getGoodsId(position));
		startActivity(intent);
	}

}
