/*
 * Shows the user's consignees and acts on them through HTTP requests tagged with a type. onResume
 * reloads the list (4105) each time the screen shows. Tapping a row either sets the default (4107)
 * or hands that consignee to the settlement screen. A confirmed delete sends 4106, and
 * onHttpSuccess updates the local list and the empty view to match each reply.
 */
package com.ixtelin.online;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.adapter.AddressAdapter;
import com.ixtelin.online.data.Consignee;
import com.ixtelin.online.util.MessageCenter;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.ResultListBean;

import java.util.List;

/**
 * 收货地址: lists the user's consignees; a tap sets the default, or, when opened from the
 * settlement screen ("come_from" 2), hands the tapped consignee back to it as message 286331158.
 */
public class AddressActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView listView;
	private AddressAdapter adapter;
	private View emptyLayout;
	/**
	 * Null until the first list reply arrives; the adapter is built before that with this null
	 * list.
	 */
	private List<Consignee> consignees;
	private int comeFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		setTitleWithLeftIcon(getString(R.string.me_address), R.drawable.icon_nav_back);
		comeFrom = getIntent().getIntExtra("come_from", 0);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so an address added or edited on AddAddress shows on return.
		loadUserInfo();
		requestAddresses();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.gv_custommer_works);
		adapter = new AddressAdapter(this, consignees);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		emptyLayout = findViewById(R.id.layout_empty);
		((TextView) findViewById(R.id.empty_tip_content)).setText(R.string.empty_address);
		findViewById(R.id.tv_add_address).setOnClickListener(this);
		// Shows the list and hides the empty view until the first reply decides which is shown.
		setEmptyVisibility(View.GONE);
	}

	private void setEmptyVisibility(int visibility) {
		emptyLayout.setVisibility(visibility);
		// The list and the empty view are never visible together.
		listView.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	private void requestAddresses() {
		showNonCancelableDialog(null);
		new HttpUtilsHelp(this).getAddress(userId, new ResponseCallback(4105));
	}

	/**
	 * The edit action of a row: opens AddAddress on that consignee.
	 */
	public void onAddressClick(int position) {
		Intent intent = new Intent(this, AddAddress.class);
		intent.putExtra("content", adapter.getConsignee(position));
		startActivity(intent);
	}

	/**
	 * Called once the user confirmed deleting the row at position.
	 */
	public void onDeleteConfirmed(int position) {
		showNonCancelableDialog(null);
		// The consignee is passed as the request parameter so the reply can remove that object
		// from the local list.
		new HttpUtilsHelp(this).delAddress(userId, adapter.getConsigneeId(position),
				new ResponseCallback(4106, adapter.getConsignee(position)));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// From settlement the tap picks an address and leaves; elsewhere it makes the tapped row
		// the default.
		if (comeFrom == 2) {
			Message msg = Message.obtain();
			msg.what = 286331158;
			msg.obj = adapter.getConsignee(position);
			Handler.Callback callback = MessageCenter.getInstance().getCallback();
			if (callback != null) {
				callback.handleMessage(msg);
			}
			finish();
		} else {
			showNonCancelableDialog(null);
			int consigneeId = adapter.getConsigneeId(position);
			// The id travels with the request so the 4107 reply knows which row to mark.
			new HttpUtilsHelp(this).setAddressDef(userId, consigneeId,
					new ResponseCallback(4107, consigneeId));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add_address:
			Intent intent = new Intent(this, AddAddress.class);
			// Passing comeFrom on lets AddAddress hand a newly added consignee straight to the
			// settlement screen.
			intent.putExtra("come_from", comeFrom);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onHttpSuccess(int requestType, Object requestParam, String response) {
		super.onHttpSuccess(requestType, requestParam, response);
		// Dismissed for every request type, since each of the 4105 to 4107 requests showed the
		// dialog.
		dismissDialog();
		switch (requestType) {
		case 4105:
			ResultListBean<Consignee> bean = JSONUtils.fromJson(response, new AddressListType(this));
			// An unparsable reply leaves the current list and the empty state as they were.
			if (bean != null) {
				consignees = bean.getResults();
				adapter.setConsignees(consignees);
				// A null or empty result list shows the empty view.
				setEmptyVisibility(consignees != null && consignees.size() > 0 ? View.GONE : View.VISIBLE);
			}
			break;
		case 4106:
			Consignee deleted = (Consignee) requestParam;
			if (consignees != null) {
				consignees.remove(deleted);
				adapter.setConsignees(consignees);
			}
			setEmptyVisibility(consignees != null && consignees.size() > 0 ? View.GONE : View.VISIBLE);
			break;
		case 4107:
			// The check mark moves to the new default here: a reload could get the HTTP client's
			// cached list.
			for (Consignee consignee : consignees) {
				// Exactly the rows whose id equals the requested id get 1; all others are cleared
				// to 0.
				consignee.setIs_default(consignee.getId() == (Integer) requestParam ? 1 : 0);
			}
			adapter.setConsignees(consignees);
			break;
		}
	}
}
