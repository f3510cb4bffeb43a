/*
 * Lists the user's one-yuan or bargain history, chosen by the extra_history_type extra (1 or 2).
 * onCreate binds the list, its adapter and the first-use tip. Every onResume requests the matching
 * history as request 4166 or 4167, and onHttpSuccess parses the reply into historyItems and
 * switches between the list and the empty tip. A successful 4169 reloads the list. The first-use
 * tip appears only while preference_first_open_history is unset or true, and tapping it clears the
 * flag.
 */
package com.ixtelin.online;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.adapter.HistoryGoodsAdapter;
import com.ixtelin.online.data.HistoryGoods;
import com.ixtelin.online.util.PreferenceWrapper;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.ResultListBean;

import java.util.List;

public class HistoryListActivity extends BaseActivity implements View.OnClickListener {

	// 砍价和一元购历史记录的显示
	private HistoryGoodsAdapter historyAdapter;
	private PreferenceWrapper prefs;
	private TextView emptyTipText, firstTipText;
	private RelativeLayout firstTipLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_list);
		setTitleWithLeftIcon(getString(R.string.history_recods), R.drawable.icon_nav_back);
		onAddImage();
	}
	
	/**
	 * Stays 0 when the extra is missing; in that case neither title prefix is added and no history
	 * request is sent.
	 */
	int historyType = 0;
	private void onAddImage() {
		historyType = getIntent().getIntExtra("extra_history_type", 0);
		if (historyType == 1) {
			setTitle("一元购"+getString(R.string.history_recods));
		} 
		if (historyType == 2) {
			setTitle("砍价"+getString(R.string.history_recods));
		} 
		
		loadUserInfo();
		
		firstTipLayout = (RelativeLayout) findViewById(R.id.layout_first);
		firstTipLayout.setOnClickListener(this);
		firstTipText = (TextView) findViewById(R.id.text_first);
		prefs = new PreferenceWrapper(this,
				"preference_first_start_app");
		
		emptyTipText = (TextView) findViewById(R.id.tv_empty_tip_content);
		historyList = (ListView) findViewById(R.id.lv_history);
		historyList.setOnItemClickListener(new HistoryItemClickListener(this));
		// historyItems has no value yet at this point; the adapter receives the loaded list later
		// through setGoodsList in onHttpSuccess.
		historyAdapter = new HistoryGoodsAdapter(this, historyItems, historyType, handler2);
		historyList.setAdapter(historyAdapter);
		showEmptyTip(false);
	}
	
	private void showEmptyTip(boolean show){
		if(show){
			emptyTipText.setVisibility(View.VISIBLE);
			historyList.setVisibility(View.GONE);
		}else{
			emptyTipText.setVisibility(View.GONE);
			historyList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so the history is fetched again each time the screen returns to
		// the foreground.
		initRegistry();
		super.onResume();
	}

	private void initRegistry() {
		// Dismissed in onHttpSuccess for ids 4166, 4167 and 4169.
		showNonCancelableDialog(null);
		HttpUtilsHelp help = new HttpUtilsHelp(this);
		if (historyType == 1) {
			// 一元购历史记录
			help.oneYuanHistory(userId, new ResponseCallback(4166));
		}
		if (historyType == 2) {
			// 砍价历史记录
			help.bargainHistory(userId,
					new ResponseCallback(4167));
		}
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
	protected void onHttpSuccess(int taskId, Object owner, String content) {
		super.onHttpSuccess(taskId, owner, content);
		// 4166 and 4167 are handled the same way: a failed parse and a null or empty result list
		// both show the empty tip instead of the list.
		if (taskId == 4166 || taskId == 4167) {
			dismissDialog();
			ResultListBean result = JSONUtils.fromJson(content,
					new HistoryListTypeToken(this));
			if (result != null) {
				historyItems = result.getResults();
				if(historyItems != null && historyItems.size() > 0){
					showEmptyTip(false);
					historyAdapter.setGoodsList(historyItems);
					// Defaults to true, so the tip shows on the first non-empty load and keeps
					// showing until onClick stores false.
					if (prefs.getBoolean("preference_first_open_history", true)) {
						firstTipLayout.setVisibility(View.VISIBLE);
					} else {
						firstTipLayout.setVisibility(View.GONE);
					}
					return;
				}
				showEmptyTip(true);
				return;
			}
			showEmptyTip(true);
		}
		// A successful 4169 dismisses the dialog and fetches the history again, which opens a new
		// dialog.
		if(taskId == 4169){
			dismissDialog();
			initRegistry();
		}
	}
	
	List<HistoryGoods> historyItems;
	private ListView historyList;
	private Handler handler2 = new HistoryHandler(this);

	@Override
	protected void onHttpError(int taskId) {
		super.onHttpError(taskId);
		// Only a failed 4169 produces a toast here; other ids get only the base class's handling.
		if(taskId == 4169){
			dismissDialog();
			ToastUtils.show(this, "申请失败，请检查网络连接");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_first:
			firstTipLayout.setVisibility(View.GONE);
			// Storing false keeps the tip hidden on later loads, even after the activity is
			// recreated.
			prefs.putBoolean("preference_first_open_history",
					false);
			break;
		default:
			break;
		}

	}
}
