/*
 * Shows today's goods in a pull-to-refresh grid that pages by item id. lastId 0 means start over
 * and replace the list; any other value is the last shown item's id, sent to getTodayGoods so the
 * returned items get appended. The first load runs when the page becomes visible with nothing
 * loaded. Pulls go through TodayGoodsRefreshListener, which sets lastId before calling loadGoods.
 * Answers with code 4177 are merged into goods and passed to NewGoodsAdapter, or bring up the
 * empty layout.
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtelin.online.GoodsDetail;
import com.ixtelin.online.R;
import com.ixtelin.online.adapter.NewGoodsAdapter;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.online.widget.MyPullToRefreshGridView;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.ResultListBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 首页==》今日特供 界面
 *
 */
public class TodayGoodsFragment extends BaseFragment2 implements OnClickListener,OnItemClickListener{
	private MyPullToRefreshGridView goodsGrid;
	private NewGoodsAdapter goodsAdapter;
	private TextView emptyTipView;
	private LinearLayout emptyLayout;
	private TextView todayTipView;
	
	private TextView goTopView;
	/**
	 * Paging cursor shared with TodayGoodsRefreshListener, which sets it before each pull load; 0
	 * means load from the start.
	 */
	int lastId;
	
	/**
	 * Package-private so the refresh listener can read the last item's id; null until the first
	 * successful answer.
	 */
	List<GuideGoods> goods;

	@Override
	protected String getTagName() {
		return null;
	}

	@Override
	protected void initArguments(Bundle args) {

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("TYPE_ID", "-2");
			com.h.a.g.a(appContext, "EVENT_COUNT_HOME_TYPE", map);
			// Loads only while nothing is shown, so coming back to the page keeps the current list
			// and scroll position.
			if(goods==null||goods.size()<=0){//未加载数据
				lastId=0;//第一次加载肯定是从头开始
				loadGoods(true);
			}			
		}
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category2, null);
		
		initLoadingLayout(view);
		
		goodsGrid = (MyPullToRefreshGridView)view.findViewById(R.id.pull_refresh_scrollview);
		goTopView = (TextView)view.findViewById(R.id.text_go_top);
		goodsGrid.setGoTopView(goTopView);
		
		goTopView.setOnClickListener(this);
		  
		emptyLayout = (LinearLayout)view.findViewById(R.id.layout_empty);
		emptyTipView = (TextView)view.findViewById(R.id.empty_tip_content);
		todayTipView = (TextView)view.findViewById(R.id.text_today_tip); 
		
		emptyTipView.setText(R.string.today_save_tip);
		
		// The adapter may start with null goods; data reaches it through setGoodsList.
		goodsAdapter = new NewGoodsAdapter(activity, goods);
		
		goodsGrid.setAdapter(goodsAdapter);
		goodsGrid.setOnItemClickListener(this);
		
		initPullGrid();
		// Starts with the grid and today tip shown and the empty layout hidden until an answer
		// arrives.
		setEmptyVisibility(View.GONE);
		todayTipView.setVisibility(View.GONE);
		return view;
	}
	
	/**
	 * The empty layout is shown exclusively of both the grid and the today tip.
	 */
	private void setEmptyVisibility(int visibility){
		emptyLayout.setVisibility(visibility);
		if(visibility == View.VISIBLE){
			todayTipView.setVisibility(View.GONE);
			goodsGrid.setVisibility(View.GONE);
		}
		else{
			todayTipView.setVisibility(View.VISIBLE);
			goodsGrid.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置下拉刷新的提示和监听
	 */
	private void initPullGrid() {
		goodsGrid.setPullLabel("");// 刚下拉时，显示的提示
		goodsGrid.setRefreshingLabel("");// 刷新时
		goodsGrid.setReleaseLabel("");// 下来达到一定距离时，显示的提示
		
		goodsGrid.setOnRefreshListener(new TodayGoodsRefreshListener(this));
		
	}
	
	/**
	 * show=true brings up the full loading layout for the first load; pulls pass false because the
	 * pull header already shows progress. lastId is read at call time.
	 */
	void loadGoods(boolean show){
		if(show){
			showLoadingLayout();
		}
		new HttpUtilsHelp(activity).getTodayGoods(lastId,new HttpCallback(4177));
	}
	
	@Override
	protected void onSuccess(int requestCode, Object resultBean, String resultContent) {
		super.onSuccess(requestCode, resultBean, resultContent);
		if(requestCode == 4177){
			// The loading layout and pull header are always closed, whatever the content.
			hideLoadingLayout();
			goodsGrid.onRefreshComplete();
			
			ResultListBean<GuideGoods> results = JSONUtils.fromJson(resultContent, new TodayGoodsListType(this));
			if(results != null){
				List<GuideGoods> remoteGoods = results.getResults();
				// With lastId 0 the answer replaces goods even when null or empty, which then
				// shows the empty layout.
				if(lastId==0){//从头开始加载
					goods = remoteGoods;
				}else{//获取下一页
					// For a later page, a non-empty answer is appended. An empty one returns early
					// and leaves the grid as it is. Example: 20 items shown and an empty page
					// gives the no-more toast with the 20 kept.
					if(remoteGoods!=null&&remoteGoods.size()>0){
						if(goods!=null){
							goods.addAll(remoteGoods);
						}else{
							goods = remoteGoods;
						}
					}else{
						if(goods!=null&&goods.size()>0){
							ToastUtils.show(activity, activity.getString(R.string.toast_no_more_similar_goods));
						}						
						return ;
					}
				}
			}
			// A null parse result skips the merge above and just redraws whatever goods already
			// holds.
			if(goods!=null&&goods.size()>0){
				setEmptyVisibility(View.GONE);
				goodsAdapter.setGoodsList(goods);
			}else{				
				setEmptyVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void onRequestError(int requestCode) {
		// On error an existing grid stays visible; the empty layout appears only when nothing has
		// been loaded.
		goodsGrid.onRefreshComplete();
		if(goods==null||goods.size()<=0){
			setEmptyVisibility(View.VISIBLE);
		}
		hideLoadingLayout();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(activity,GoodsDetail.class);
		// arg2 is the tapped cell's position in the adapter.
		intent.putExtra("id", goodsAdapter.getGoods(arg2).getId());
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_go_top:
			// Scrolls back to the first cell only when the grid has items.
			if(goodsGrid != null && goodsAdapter != null && goodsAdapter.getCount()>0){
				((GridView)goodsGrid.getRefreshableView()).setSelection(0);
			}
			break;

		default:
			break;
		}
	}

}
