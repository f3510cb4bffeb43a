/*
 * Search landing screen: fetches hot search tags, merges them with cached search history and draws
 * each group as a titled block of clickable tags. tagGroups is a LinkedHashMap, so the hot group
 * comes before history. A submitted keyword is recorded through an event and opens SearchDetails.
 * History can change while the screen is away, so onPause flags a rebuild that onResume performs.
 */
package com.ixtelin.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.data.Tag;
import com.ixtelin.online.event.Event;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.online.widget.AddContactsViewGroup;
import com.calrefen.online.cache.history.SearchHistoryCache;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.ResultListBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/* @ClassName: SearchActivity 
 * @Description:搜索的类
 * */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout tagContainer;
	private EditText searchInput;
	Map<String, Object> tagGroups;
	/**
	 * Set in onPause and consumed in onResume, so the tag views are redrawn after returning from
	 * another screen.
	 */
	private boolean needsRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search);
		showNonCancelableDialog(null);
		onAddImage();
		initRegistry();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needsRefresh) {
			refreshTagViews();
			needsRefresh = false;
		}
	}

	private void onAddImage() {
		tagContainer = (LinearLayout) findViewById(R.id.list_contains_view);
		searchInput = (EditText) findViewById(R.id.tv_title);
		findViewById(R.id.bt_back).setOnClickListener(this);
		findViewById(R.id.bt_search).setOnClickListener(this);
	}

	private void initRegistry() {
		// get tags from server
		showNonCancelableDialog(null);
		new HttpUtilsHelp(this).getHotSearchTags(new ResponseCallback(4147));
	}

	@Override
	protected void onHttpSuccess(int requestCode, Object requestObj, String data) {
		super.onHttpSuccess(requestCode, requestObj, data);
		if (requestCode == 4147) {
			dismissDialog();
			ResultListBean bean = JSONUtils.fromJson(data, new TagListType(this));
			if (bean != null) {
				List<Tag> tags = (List<Tag>) bean.getResults();
				if (tags != null && tags.size() > 0) {
					// The map is emptied only when fresh hot tags arrive. An empty or failed reply
					// keeps the groups already there.
					if (tagGroups == null) {
						tagGroups = new LinkedHashMap<String, Object>();
					} else {
						tagGroups.clear();
					}
					tagGroups.put(getString(R.string.hot_search), tags);
				}
			}
			// History is added whatever the reply was, so a failed tag request still shows cached
			// history.
			loadHistoryTags();
			refreshTagViews();
		}

	}

	private void loadHistoryTags() {
		List<String> historys = SearchHistoryCache.getInstance(this).tags;
		if (historys != null && historys.size() > 0) {
			if (tagGroups == null) {
				tagGroups = new LinkedHashMap<String, Object>();
			}
			tagGroups.put(getString(R.string.history_search), historys);
		}
	}

	/*****************************************************************************************************
	 * 历史搜索 热门搜索
	 ******************************************************************************************************/
	@SuppressWarnings({ "unchecked", "rawtypes" })
	final void refreshTagViews() {

		// Rebuilds every tag view from tagGroups. Each group gets one inflated item titled with
		// its map key. The clear row shows only for the history key, and the divider shows for
		// every group after the first. History entries are Strings and hot entries are Tag
		// objects, and each becomes a text tag with SearchTextClickListener.
		if (tagContainer.getChildCount() > 0) {
			tagContainer.removeAllViews();
		}
		if (tagGroups != null && tagGroups.size() > 0) {
			View childView;
			List<String> keys = new ArrayList<String>(tagGroups.keySet());
			for (int i = 0; i < keys.size(); i++) {
				String key = keys.get(i);
				List tags = (List) tagGroups.get(key);
				childView = LayoutInflater.from(this).inflate(R.layout.search_list_item, null);
				TextView searType = (TextView) childView.findViewById(R.id.search_type);
				final LinearLayout clearHisSearchLay = (LinearLayout) childView.findViewById(R.id.clear_his_search_layout);
				final TextView clearHisSearch = (TextView) childView.findViewById(R.id.clear_his_search);
				// 类型之间的横线
				View divide = childView.findViewById(R.id.divide);
				AddContactsViewGroup aViewGroup = (AddContactsViewGroup) childView.findViewById(R.id.view_group);

				searType.setText(key);
				if (key.equals(getString(R.string.history_search))) {// 历史搜索
					clearHisSearchLay.setVisibility(View.VISIBLE);
				} else {
					clearHisSearchLay.setVisibility(View.GONE);
				}
				if (i > 0) {
					divide.setVisibility(View.VISIBLE);
				} else {
					divide.setVisibility(View.GONE);
				}
				if (tags != null && tags.size() > 0) {
					for (int index = 0; index < tags.size(); index++) {
						TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.community_tag_text, null);
						tv.setHeight(getResources().getDimensionPixelSize(R.dimen.height_30));
						Object obj = tags.get(index);
						if (obj instanceof String) {
							tv.setText((String) obj);
						} else if (obj instanceof Tag) {
							tv.setText(((Tag) obj).getName());
						}
						tv.setOnClickListener(new SearchTextClickListener(this, tv));
						aViewGroup.addView(tv);
					}
				}

				// The clear listener is attached to every group, but its row is hidden unless the
				// group is history.
				clearHisSearch.setOnClickListener(new ClearHistoryClickListener(this));
				tagContainer.addView(childView);
			}
		}
	}

	/**
	 * A blank keyword only shows a toast. Otherwise the keyword is recorded and SearchDetails
	 * opens with it under the "keyword" extra.
	 */
	void doSearch(String key) {
		if (isBlank(key)) {
			ToastUtils.show(this, getString(R.string.toast_input_search_keys));
		} else {
			saveKeyword(key);
			Intent intent = new Intent(SearchActivity.this, SearchDetails.class);
			intent.putExtra("keyword", key);
			startActivity(intent);
		}
	}

	private void saveKeyword(String keyword) {
		// Type 4098 is the type onEventReceived handles by adding the keyword to
		// SearchHistoryCache.
		Event event = new Event(4098);
		event.put("keyword", keyword);
		registerListener(event);
	}

	@Override
	protected void onEventReceived(Event evt) {
		switch (evt.getType()) {
		case 4098:
			String keyword = (String) evt.get("keyword");
			SearchHistoryCache.getInstance(this).addHistoryTag(keyword);
			// Only the map is updated here. The views are redrawn later in onResume, once onPause
			// has set needsRefresh.
			loadHistoryTags();
			break;
		}
		super.onEventReceived(evt);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_search:
			String key = searchInput.getText().toString();
			this.doSearch(key);
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		needsRefresh = true;
	}

}
