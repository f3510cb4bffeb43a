/*
 * Lists the cut-price goods in a ListView. Each time the page becomes visible it requests the list
 * under code 4195 and hands the results to BargainGoodsAdapter, or shows a tap-to-retry empty tip.
 * Tapping a row opens BargainCurrent with that row's goods id.
 */
package com.ixtelin.online.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtelin.online.BargainCurrent;
import com.ixtelin.online.R;
import com.ixtelin.online.adapter.BargainGoodsAdapter;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.ResultListBean;

import java.util.List;

public class BargainListFragment extends BaseFragment2 implements OnClickListener,OnItemClickListener{
	private ListView goodsList;
	private TextView emptyTipView;
	/**
	 * Null when the adapter is built; each successful load replaces it with the server's list.
	 */
	private List<GuideGoods> goods;   
	private BargainGoodsAdapter adapter;
	
	public static BargainListFragment newInstance() {
		return new BargainListFragment();
	}

	@Override
	protected String getTagName() {
		return null;
	}

	@Override
	protected void initArguments(Bundle args) {
		
	}
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bargain_list, null);
		
		emptyTipView = (TextView) view.findViewById(R.id.tv_empty_tip_content);
		emptyTipView.setOnClickListener(this);
		
		goodsList = (ListView) view.findViewById(R.id.lv_bargain_goods);
		
		// The adapter may start with a null list; data reaches it later through setGoodsList.
		adapter = new BargainGoodsAdapter(activity, goods, 1);

		goodsList.setAdapter(adapter);

		goodsList.setOnItemClickListener(this);
		
		return view;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reloads every time the page becomes visible, with no pending-request guard, so each
		// visit re-fetches the list.
		if (isVisibleToUser) {//获取砍价列表
			loadGoods();
		}
	}
	
	/**
	 * The list and the tip are shown exclusively; the null check covers calls made before
	 * createView.
	 */
	private void setEmptyVisibility(int visibility){
		if(emptyTipView != null){
			emptyTipView.setVisibility(visibility);
			if(visibility == View.VISIBLE){
				goodsList.setVisibility(View.GONE);
			}
			else{
				goodsList.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void loadGoods(){
		// The tip is hidden while the request runs, so a retry tap doesn't leave it showing.
		setEmptyVisibility(View.GONE);
		activity.showLoadingDialog(null);
		new HttpUtilsHelp(activity).getGoodsCutList(1,new HttpCallback(4195));
	}
	
	@Override
	protected void onSuccess(int requestCode, Object resultBean,
			String resultContent) {
		super.onSuccess(requestCode, resultBean, resultContent);
		// A null parse result leaves the views unchanged; a null or empty list shows the tip.
		if(requestCode==4195){
			activity.dismissLoadingDialog();
			//获取到砍价列表
			ResultListBean<GuideGoods> resultList = JSONUtils.fromJson(resultContent, new BargainListGoodsType(this));
			if(resultList!=null){
				goods = resultList.getResults();
				if(goods!=null&&goods.size()>0){
					setEmptyVisibility(View.GONE);
					adapter.setGoodsList(goods);
				}else{
					setEmptyVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	
	
	@Override
	protected void onRequestError(int requestCode) {
		super.onRequestError(requestCode);
		// Any failure shows the tip, and the user can tap it to retry.
		setEmptyVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long pos) {
		Intent intent = new Intent();
		intent.setClass(activity, BargainCurrent.class);
		// position is the tapped row's index in the adapter.
		intent.putExtra("id", adapter.getGoodsId(position));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.tv_empty_tip_content){
			loadGoods();
		}
	}
}
