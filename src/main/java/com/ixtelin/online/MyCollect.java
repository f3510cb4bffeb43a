/*
 * Shows the user's favourite goods and lets the user delete one. onCreate loads the user id,
 * builds the list with its empty tip and sends request 4110; the reply fills goodsList and the
 * adapter. A confirmed delete sends request 4111 carrying the row's goods, and that reply removes
 * the goods from goodsList and redraws the list. Either the empty tip or the list is shown, the
 * tip when goodsList is null or empty.
 */
package com.ixtelin.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.adapter.CollectAdapter;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.online.util.DialogHelper;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.ResultListBean;

import java.util.List;

/**
 * 我的收藏: the user's favourite goods; a row opens the goods detail, its slide-out delete action
 * removes it after a confirmation.
 */
public class MyCollect extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private CollectAdapter adapter;
	private LinearLayout emptyLayout;
	/**
	 * Null until the first 4110 reply, so the adapter starts with a null list; the same list
	 * object is handed to the adapter after each change.
	 */
	private List<GuideGoods> goodsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_works);
		setTitleWithLeftIcon(getString(R.string.me_favirote), R.drawable.icon_nav_back);
		// loadUserInfo comes first because requestCollects reads userId.
		loadUserInfo();
		initViews();
		requestCollects();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.gv_custommer_works);
		adapter = new CollectAdapter(this, goodsList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
		((TextView) findViewById(R.id.empty_tip_content)).setText(R.string.empty_collect_tip);
		setEmptyVisibility(View.GONE);
	}

	/**
	 * Shows either the empty tip or the list, never both: VISIBLE hides the list, and any other
	 * value shows it.
	 */
	private void setEmptyVisibility(int visibility) {
		emptyLayout.setVisibility(visibility);
		listView.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	private void requestCollects() {
		showNonCancelableDialog(null);
		new HttpUtilsHelp(this).getCollect(userId, new ResponseCallback(4110));
	}

	/**
	 * The delete action of the row at position; the request is sent once the user confirms.
	 */
	public void confirmDelete(final int position) {
		DialogHelper.showConfirmDialog(this, getString(R.string.dialog_msg_del_collect),
				getString(R.string.sure), getString(R.string.cancel),
				new DialogHelper.OnConfirmListener() {

					@Override
					public void onConfirm() {
						showNonCancelableDialog(null);
						// The goods object, not the position, travels as the request parameter, so
						// the reply removes it by object rather than by index.
						new HttpUtilsHelp(MyCollect.this).delCollect(userId,
								adapter.getGoodsIdAt(position), new ResponseCallback(4111, goodsList.get(position)));
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, GoodsDetail.class);
		intent.putExtra("id", adapter.getGoodsIdAt(position));
		startActivity(intent);
	}

	@Override
	protected void onHttpSuccess(int requestType, Object requestParam, String response) {
		super.onHttpSuccess(requestType, requestParam, response);
		// The dialog is dismissed for every reply type.
		dismissDialog();
		if (requestType == 4110) {
			ResultListBean<GuideGoods> bean = JSONUtils.fromJson(response,
					new TypeToken<ResultListBean<GuideGoods>>() {
					});
			// An unreadable reply keeps the previous list and its visibility.
			if (bean != null) {
				goodsList = bean.getResults();
				adapter.setGoodsList(goodsList);
				setEmptyVisibility(goodsList != null && goodsList.size() > 0 ? View.GONE : View.VISIBLE);
			}
		} else if (requestType == 4111) {
			GuideGoods deleted = (GuideGoods) requestParam;
			if (goodsList != null) {
				// remove(Object) matches by GuideGoods equality; if nothing matches, the list is
				// unchanged but the success toast still shows.
				goodsList.remove(deleted);
				adapter.setGoodsList(goodsList);
			}
			ToastUtils.show(this, getString(R.string.toast_del_collect_success));
			setEmptyVisibility(goodsList != null && goodsList.size() > 0 ? View.GONE : View.VISIBLE);
		}
	}
}
