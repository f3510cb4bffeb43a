/*
 * Shows the user's subscriptions in a grid, opens a tapped item's shop in LifeShopGoods, and lets
 * the user delete several at once in an edit mode. The list is requested only at creation (key
 * 4183). mode, switched by the two header icons, decides what those icons show and do, and
 * initRegistry redraws them to match. Selection is kept in selectedSubscribes through
 * toggleSelection. A confirmed delete sends the selected ids (key 4184); its reply removes them
 * locally, clears the selection and returns to normal mode.
 */
package com.ixtelin.online;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.adapter.SubscribeAdapter;
import com.ixtelin.online.data.Subscribe;
import com.ixtelin.online.util.DialogHelper;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.ResultListBean;

import java.util.ArrayList;
import java.util.List;

public class MySubscribe extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private GridView gridView;
	private SubscribeAdapter gridAdapter;

	/**
	 * Null until the first reply; the adapter starts with it and receives the loaded list through
	 * setSubscribes.
	 */
	public List<Subscribe> subscribes;
	/**
	 * Created on first use by toggleSelection, so null means nothing has been selected yet.
	 */
	public List<Subscribe> selectedSubscribes;

	private LinearLayout emptyLayout;
	private TextView emptyTipText;
	private ScrollView contentScroll;
	
	private TextView leftIconText;
	private TextView rightIconText;

	/**
	 * Starts in MODE_NORMAL; only onClick and the delete reply change it.
	 */
	public int mode = MODE_NORMAL;
	public static final int MODE_NORMAL = 1;
	public static final int MODE_EDIT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_subscribe);
		setBarBackgroundColor(getResources().getColor(R.color.transparent_w_80));
		
		// Runs before requestSubscribes, which sends userId.
		loadUserInfo();
		onAddImage();

		// Requested only here and not in onResume, so the grid holds the first reply minus any
		// local deletions.
		requestSubscribes();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void onAddImage() {
		leftIconText = (TextView) findViewById(R.id.icon_left);
		rightIconText = (TextView) findViewById(R.id.icon_right_2);
		
		gridView = (GridView) findViewById(R.id.grid);
		gridAdapter = new SubscribeAdapter(this, subscribes);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);
		
		contentScroll = (ScrollView) findViewById(R.id.content);
		emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
		emptyTipText = (TextView) findViewById(R.id.empty_tip_content);
		emptyTipText.setText(R.string.empty_subcribe_tip);
		// The empty view starts hidden until the reply shows whether there are subscriptions.
		setEmptyVisibility(View.GONE);
		
		leftIconText.setOnClickListener(this);
		rightIconText.setOnClickListener(this);
	}
	
	private void setEmptyVisibility(int visibility) {
		emptyLayout.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			contentScroll.setVisibility(View.GONE);
		} else {
			contentScroll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Changes only the look of the header icons; callers refresh the grid themselves. Normal mode
	 * shows the back icon and edit text; edit mode shows cancel text and pink delete text.
	 */
	private void initRegistry() {
		if(mode == MODE_NORMAL) {
			leftIconText.setBackgroundResource(R.drawable.icon_nav_back);
			leftIconText.setText("");
			rightIconText.setText(R.string.common_edit);
			rightIconText.setTextColor(getResources().getColor(R.color.main_black));
		} else {
			leftIconText.setBackgroundResource(R.drawable.none);
			leftIconText.setText(R.string.cancel);
			rightIconText.setText(R.string.delete);
			rightIconText.setTextColor(getResources().getColor(R.color.pink));
		}
	}

	private void requestSubscribes() {
		showNonCancelableDialog(null);
		new HttpUtilsHelp(this).getSubscribe(userId,
				new ResponseCallback(4183));
	}

	private void confirmDelete() {
		// With nothing selected, a toast is shown instead of the dialog and no request is sent.
		if (selectedSubscribes != null && selectedSubscribes.size() > 0) {
			DialogHelper.showConfirmDialog(this,
					getString(R.string.dialog_msg_del_subscribe), getString(R.string.sure), getString(R.string.cancel),
					new DialogHelper.OnConfirmListener() {

						@Override
						public void onConfirm() {
							showNonCancelableDialog(null);
							new HttpUtilsHelp(MySubscribe.this)
									.delSubscribe(selectedIds(), userId,
									new ResponseCallback(4184));
						}
					});
		} else {
			ToastUtils.show(this, getString(R.string.toast_selete_subscribe));
		}
	}
	
	/**
	 * The selected subscriptions' ids joined with commas, e.g. "3,7".
	 */
	private String selectedIds() {
		StringBuffer ids = new StringBuffer();
		for (Subscribe item : selectedSubscribes) {
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(item.getId());
		}
		return ids.toString();
	}

	/**
	 * Adds the subscription if it is absent and removes it if present. contains and remove match
	 * by Subscribe's equals.
	 */
	public void toggleSelection(Subscribe subscribe) {
		if (this.selectedSubscribes == null) {
			this.selectedSubscribes = new ArrayList<Subscribe>();
		}
		if (this.selectedSubscribes.contains(subscribe)) {
			this.selectedSubscribes.remove(subscribe);
		} else {
			this.selectedSubscribes.add(subscribe);
		}
		LogUtil.info("setSeletedItem mSeletedSubscribes = " + this.selectedSubscribes);
	}

	@Override
	protected void onHttpSuccess(int key, Object reqParam, String response) {
		super.onHttpSuccess(key, reqParam, response);

		if (key == 4183) {
			dismissDialog();
			ResultListBean<Subscribe> msgBean = JSONUtils.fromJson(response,
					new TypeToken<ResultListBean<Subscribe>>() {
					});
			if (msgBean != null) {
				subscribes = msgBean.getResults();
				if(subscribes != null && subscribes.size() > 0) {
					setEmptyVisibility(View.GONE);
					gridAdapter.setSubscribes(subscribes);
				} else {
					setEmptyVisibility(View.VISIBLE);
				}
			}

		} else if (key == 4184) {
			dismissDialog();
			// The reply body is not read. Each selected item is removed from the loaded list by
			// equals, then the selection is cleared and the screen returns to normal mode.
			if (selectedSubscribes != null && selectedSubscribes.size() > 0) {
				for(Subscribe item : selectedSubscribes) {
					if(subscribes.contains(item)) {
						subscribes.remove(item);
					}
				}
				selectedSubscribes.clear();
				mode = MODE_NORMAL;
				initRegistry();
				gridAdapter.setSubscribes(this.subscribes);
				// Deleting the last subscription switches to the empty view.
				if(subscribes != null && subscribes.size() > 0) {
					setEmptyVisibility(View.GONE);
				} else {
					setEmptyVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onHttpError(int key) {
		super.onHttpError(key);
		// Any failed request switches to the empty view, which hides the grid.
		setEmptyVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			Intent intent = new Intent(MySubscribe.this, LifeShopGoods.class);
			// The adapter maps the position to a shop id; this handler does not check mode.
			intent.putExtra("id", gridAdapter.getShopId(position));
			startActivity(intent);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.icon_left:
			// In edit mode the left icon cancels instead of closing: it returns to normal mode,
			// clears the selection and redraws the grid.
			if(mode == MODE_NORMAL) {
				finish();
			} else {
				mode = MODE_NORMAL;
				initRegistry();
				if(selectedSubscribes != null)
					selectedSubscribes.clear();
				gridAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.icon_right_2:
			// With no subscriptions the right icon does nothing. In normal mode it enters edit
			// mode; in edit mode it asks to delete the selection.
			if (subscribes != null && subscribes.size() > 0) {
				if(mode == MODE_NORMAL) {
					mode = MODE_EDIT;
					initRegistry();
					gridAdapter.notifyDataSetChanged();
				} else {
					confirmDelete();
				}
			}
			break;
		}
	}


}
