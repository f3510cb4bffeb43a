/*
 * Lists the signed-in user's comments, fetched with getMyCommentList under tag 4182, in a ListView
 * backed by CommentAdapter. The adapter is created before any data exists and receives the list
 * through setComments once the reply parses; an empty result switches to the empty-tip layout
 * instead. Tapping a row opens ShopGoodsDetail only for goods of type 5, passing the goods id from
 * the adapter.
 */
package com.ixtelin.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.adapter.CommentAdapter;
import com.ixtelin.online.data.Comment;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.ResultListBean;

import java.util.List;

public class OrderCommentList extends BaseActivity implements 
		AdapterView.OnItemClickListener {
	
	private ListView listView;
	private CommentAdapter adapter;
	
	private TextView emptyTip;
	private LinearLayout emptyLayout;
	
	private List<Comment> comments;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_works);
		setTitleWithLeftIcon(getString(R.string.my_comment), R.drawable.icon_nav_back);
		loadUserInfo();
		onAddImage();
		initRegistry();
	}
	
	private void onAddImage() {
		listView = (ListView) findViewById(R.id.gv_custommer_works);
		// comments is still null here; the real list arrives later through setComments.
		adapter = new CommentAdapter(this, comments);
		listView.setAdapter(adapter);
		emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
		emptyTip = (TextView) findViewById(R.id.empty_tip_content);
		emptyTip.setText(R.string.empty_order_tip);
		// Starts with the list shown and the empty layout hidden while the request is in flight.
		toggleEmptyView(View.GONE);
		
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * Only View.VISIBLE hides the list; any other value, GONE or INVISIBLE, shows it.
	 */
	private void toggleEmptyView(int visibility) {
		emptyLayout.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	private void initRegistry() {
		showNonCancelableDialog(getString(R.string.comment_ing));
		HttpUtilsHelp helper = new HttpUtilsHelp(this);
		helper.getMyCommentList(userId, new ResponseCallback(4182));
	}
	
	@Override
	protected void onHttpSuccess(int eventId, Object cookies, String result) {
		super.onHttpSuccess(eventId, cookies, result);
		if (eventId == 4182) {
			dismissDialog();
			ResultListBean resultListBean = JSONUtils.fromJson(result,
					new CommentListType(this));
			// A null parse result changes nothing, so the view stays as it was after onAddImage.
			if (resultListBean != null) {
				comments = resultListBean.getResults();
				if (comments != null && comments.size() > 0) {
					toggleEmptyView(View.GONE);
					adapter.setComments(comments);
				} else {
					toggleEmptyView(View.VISIBLE);
				}
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int type = adapter.getGoodsType(position);
		// Rows of any other goods type show the out-of-time toast instead of opening a detail
		// page.
		if (type == 5) {
			Intent intent = new Intent(this, ShopGoodsDetail.class);
			intent.putExtra("id", adapter.getGoodsId(position));
			startActivity(intent);
		} else {
			ToastUtils.show(this, getString(R.string.toast_out_time));
		}
	}
}
