/*
 * Runs the add-or-edit address form. onCreate reads the come_from and content extras, and
 * initViews fills the fields when editing. save checks the fields in a fixed order and sends an
 * add or an update tagged 4108 or 4109. onHttpSuccess then reports success, hands the result on
 * when the settlement screen opened this one, and finishes the screen. The contacts picker answers
 * through onActivityResult, while the area picker answers through shouldHandle.
 */
package com.ixtelin.online;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.data.Consignee;
import com.ixtelin.online.data.LocalContactsInfo;
import com.ixtelin.online.util.MessageCenter;
import com.ixtelin.online.util.PhoneFormatUtils;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.MsgBean;

/**
 * 添加/修改收货地址: a Consignee under "content" is edited, otherwise a new one is added. The name
 * and phone can be taken from the phone contacts (LocalContactsActivity) and the area is chosen
 * on LocalAreaActivity, which answers with message 554766624. Opened for the settlement screen
 * ("come_from" 2), the saved consignee is handed to it as message 286331158.
 */
public class AddAddress extends BaseActivity implements View.OnClickListener {

	/**
	 * The request code that onActivityResult matches to accept a picked contact.
	 */
	private static final int REQUEST_CONTACTS = 1;

	private EditText nameEdit;
	private EditText mobileEdit;
	private EditText areaEdit;
	private EditText addressEdit;

	/**
	 * Null for a new address; when set, save sends an update that keeps its id.
	 */
	private Consignee consignee;
	/**
	 * Defaults to 0 when the extra is absent; only 2 changes behaviour, in onHttpSuccess.
	 */
	private int comeFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		setTitleWithLeftIcon(getString(R.string.add_consignee_address), R.drawable.icon_nav_back);
		loadUserInfo();
		comeFrom = getIntent().getIntExtra("come_from", 0);
		consignee = (Consignee) getIntent().getSerializableExtra("content");
		initViews();
	}

	private void initViews() {
		nameEdit = (EditText) findViewById(R.id.et_name);
		mobileEdit = (EditText) findViewById(R.id.et_mobile);
		areaEdit = (EditText) findViewById(R.id.et_address_area);
		addressEdit = (EditText) findViewById(R.id.et_address_des);
		findViewById(R.id.tv_selete_person).setOnClickListener(this);
		areaEdit.setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
		if (consignee != null) {
			nameEdit.setText(consignee.getName());
			mobileEdit.setText(consignee.getPhone());
			areaEdit.setText(consignee.getArea());
			addressEdit.setText(consignee.getAddress());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_selete_person:
			startActivityForResult(new Intent(this, LocalContactsActivity.class), REQUEST_CONTACTS);
			break;
		case R.id.et_address_area:
			// Started without a result: the chosen area comes back as a message to shouldHandle,
			// not to onActivityResult.
			startActivity(new Intent(this, LocalAreaActivity.class));
			break;
		case R.id.tv_save:
			save();
			break;
		}
	}

	private void save() {
		String name = nameEdit.getText().toString();
		String phone = mobileEdit.getText().toString();
		String area = areaEdit.getText().toString();
		String address = addressEdit.getText().toString();
		// Only the first failing check shows its toast and nothing is sent: a blank name together
		// with a bad phone shows just the name toast.
		if (isBlank(name)) {
			ToastUtils.show(this, getString(R.string.toast_print_consignee_name));
		} else if (isBlank(phone)) {
			ToastUtils.show(this, getString(R.string.toast_print_consignee_phone));
		} else if (!PhoneFormatUtils.isMobile(phone)) {
			ToastUtils.show(this, getString(R.string.toast_phone_is_illegal));
		} else if (isBlank(area)) {
			ToastUtils.show(this, getString(R.string.toast_print_consignee_area));
		} else if (isBlank(address)) {
			ToastUtils.show(this, getString(R.string.toast_print_consignee_address));
		} else {
			// A new object is sent even when editing, so the edited consignee is left unchanged
			// until the server confirms.
			Consignee item = new Consignee();
			item.setName(name);
			item.setPhone(phone);
			item.setArea(area);
			item.setAddress(address);
			item.setUserId(userId);
			// The non-cancelable dialog stays until onHttpSuccess dismisses it.
			showNonCancelableDialog(null);
			HttpUtilsHelp httpUtilsHelp = new HttpUtilsHelp(this);
			if (consignee == null) {
				// The sent item travels as the request parameter so the response handler can fall
				// back to it.
				httpUtilsHelp.addAddress(item, new ResponseCallback(4108, item));
			} else {
				// Copying the id is what makes the server update that record rather than add a new
				// one.
				item.setId(consignee.getId());
				httpUtilsHelp.updateAddress(item, new ResponseCallback(4109, item));
			}
		}
	}

	@Override
	protected void onHttpSuccess(int requestType, Object requestParam, String response) {
		super.onHttpSuccess(requestType, requestParam, response);
		// Adds and updates are handled alike; other request types only reach the superclass.
		if (requestType == 4108 || requestType == 4109) {
			dismissDialog();
			MsgBean<Consignee> bean = JSONUtils.fromJson(response, new ConsigneeTypeToken(this));
			// A reply without the stored consignee still means saved; the one sent is used then.
			Consignee saved = bean != null && bean.getResult() != null ? bean.getResult()
					: (Consignee) requestParam;
			ToastUtils.show(this, getString(R.string.toast_add_address_success));
			// Only the settlement screen gets the saved consignee; from anywhere else the screen
			// just closes.
			if (comeFrom == 2) {
				Message msg = Message.obtain();
				msg.what = 286331158;
				msg.obj = saved;
				Handler.Callback callback = MessageCenter.getInstance().getCallback();
				// With no callback registered the message is dropped, but the screen still
				// finishes.
				if (callback != null) {
					callback.handleMessage(msg);
				}
			}
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, another request code or a null result leaves the fields as they
		// were.
		if (requestCode == REQUEST_CONTACTS && resultCode == Activity.RESULT_OK && data != null) {
			LocalContactsInfo info = (LocalContactsInfo) data.getSerializableExtra("contacts_info");
			if (info != null) {
				nameEdit.setText(info.getName());
				mobileEdit.setText(info.getMobile());
			}
		}
	}

	@Override
	public boolean shouldHandle(Message msg) {
		switch (msg.what) {
		// the area chosen on LocalAreaActivity
		case 554766624:
			// The message's object is taken to be the area text.
			areaEdit.setText((String) msg.obj);
			break;
		}
		// The superclass still sees every message, including the area message.
		return super.shouldHandle(msg);
	}
}
