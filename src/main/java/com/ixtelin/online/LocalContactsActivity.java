/*
 * Lists the phone's contacts that have a usable mobile number, and returns the one the user taps
 * as this activity's result. Loading goes through the event system: event 4097 triggers the query.
 * Message 286331157, sent through the MessageCenter callback, then dismisses the progress dialog
 * and hands the list to the adapter. A tapped row comes back as the "contacts_info" extra with
 * RESULT_OK.
 */
package com.ixtelin.online;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.adapter.LocalContactsAdapter;
import com.ixtelin.online.data.LocalContactsInfo;
import com.ixtelin.online.event.Event;
import com.ixtelin.online.util.MessageCenter;
import com.ixtelin.online.util.PhoneFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地联系人
 */
public class LocalContactsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/** 联系人显示名称 **/
	private static final String NAME = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;

	/** 电话号码 **/
	private static final String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;

	/** 联系人的ID **/
	private static final String CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;

	/**
	 * Only the display name, number and contact id are read from each phone row.
	 */
	private static final String[] CONTACT_PROJECTION = new String[] { NAME,
			NUMBER, CONTACT_ID };

	private ListView listView;

	private LocalContactsAdapter adapter;

	// 本地联系人
	private List<LocalContactsInfo> contacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_contacts);
		setTitleWithLeftIcon(getString(R.string.local_contacts), R.drawable.icon_nav_back);
		initRegistry();
		loadContacts();
	}

	private void initRegistry() {
		listView = (ListView) findViewById(R.id.gv_custommer_works);
		// `contacts` is still null here; the adapter receives the real list later via setContacts.
		adapter = new LocalContactsAdapter(this, contacts);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 加载本地所有联系人
	 */
	private void loadContacts() {
		requestContacts();
	}

	private void requestContacts() {
		showNonCancelableDialog(null);
		// The blocking dialog stays up until message 286331157 is handled in shouldHandle.
		registerListener(new Event(
				4097));
	}

	@Override
	protected void onEventReceived(Event event) {
		super.onEventReceived(event);
		switch (event.getType()) {
			case 4097:
				// The list is stored in the field before the message is sent, because the handler
				// reads `contacts` rather than the message.
				contacts = onAddImage();
				Message message = Message.obtain();
				message.what = 286331157;
				Handler.Callback callback = MessageCenter.getInstance().getCallback();
				if (callback != null) {
					callback.handleMessage(message);
				}
				break;
		}
	}

	@Override
	public boolean shouldHandle(Message msg) {
		switch (msg.what) {
			// This is where loading ends: the dialog closes and the adapter gets the list built by
			// onAddImage.
			case 286331157:
				dismissDialog();
				adapter.setContacts(contacts);
				break;
		}
		return super.shouldHandle(msg);
	}

	/**
	 * 获取手机联系人
	 */
	public List<LocalContactsInfo> onAddImage() {
		ContentResolver resolver = getContentResolver();
		// 得到手机通讯录联系人信息
		Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				CONTACT_PROJECTION, null, null, null);
		// The phone data table has one row per number, so a contact with several numbers can yield
		// several entries.
		return parseContacts(phoneCursor, false);
	}

	/**
	 * 通过游标解析联系人
	 */
	private List<LocalContactsInfo> parseContacts(Cursor cursor,
			boolean isSimCard) {
		ArrayList<LocalContactsInfo> list = new ArrayList<LocalContactsInfo>();
		if (cursor != null) {
			// On an empty cursor, moveToFirst leaves it after the last row, so the loop is skipped
			// and an empty list is returned. A null cursor also gives an empty list.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String phoneNumber = cursor.getString(cursor.getColumnIndex(NUMBER));
				// Numbers that formatMobile turns into null or "" are dropped, so only rows with a
				// usable number get in.
				phoneNumber = PhoneFormatUtils.formatMobile(phoneNumber);
				if (!TextUtils.isEmpty(phoneNumber)) {// 只取有电话号码的联系人
					String name = cursor.getString(cursor
							.getColumnIndexOrThrow(NAME));
					long id = cursor.getLong(cursor
							.getColumnIndex(CONTACT_ID));
					LocalContactsInfo info = new LocalContactsInfo();
					info.setName(name);
					info.setId(id);
					info.setMobile(phoneNumber);
					list.add(info);
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 根据URI得到相应联系人
	 */
	private void readSimContacts(ArrayList<LocalContactsInfo> list) {
		Cursor cursor = getContentResolver().query(Uri.parse("content://icc/adn"),
				CONTACT_PROJECTION, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String phoneNumber = cursor.getString(cursor.getColumnIndex(NUMBER));
				phoneNumber = PhoneFormatUtils.formatMobile(phoneNumber);
				if (!TextUtils.isEmpty(phoneNumber)) {// 只取有电话号码的联系人
					String contactName = cursor.getString(cursor
							.getColumnIndexOrThrow(NAME));
					LocalContactsInfo info = new LocalContactsInfo();
					info.setName(contactName);
					info.setMobile(phoneNumber);
				}
			}
			cursor.close();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The chosen contact is passed back to the caller, and the activity closes immediately.
		LocalContactsInfo info = adapter.getContactAt(position);
		Intent intent = new Intent(this,AddressActivity.class);
		intent.putExtra("contacts_info", info);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
