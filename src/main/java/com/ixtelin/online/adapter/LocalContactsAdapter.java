/*
 * Adapter for a list of phone contacts, one row per contact with the name on the left and the
 * number on the right. Rows are inflated once and their two text views are cached in a
 * ContactHolder kept as the view's tag. setContacts replaces the list and redraws.
 */
package com.ixtelin.online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtelin.online.R;
import com.ixtelin.online.data.LocalContactsInfo;

import java.util.List;

public class LocalContactsAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<LocalContactsInfo> contacts;
	private Context context;
	
	public LocalContactsAdapter(Context context, List<LocalContactsInfo> contacts) {
		super();
		inflater = LayoutInflater.from(context);
		this.contacts = contacts;
		this.context = context;
	}
	
	public void setContacts(List<LocalContactsInfo> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list gives 0 rows, so the list can be created before contacts are loaded.
		return contacts == null ? 0 : contacts.size();
	}
	
	public LocalContactsInfo getContactAt(int pos) {
		return contacts.get(pos);
	}

	@Override
	public Object getItem(int position) {
		return getContactAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactHolder holder;
		if(convertView == null) {
			holder = new ContactHolder();
			convertView = inflater.inflate(R.layout.view_local_contact_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.left);
			holder.phoneView = (TextView) convertView.findViewById(R.id.right);
			convertView.setTag(holder);
		} else {
			holder = (ContactHolder) convertView.getTag();
		}
		
		// No null check on the contact, unlike the other adapters; a null entry throws on getName.
		LocalContactsInfo info = getContactAt(position);
		holder.nameView.setText(info.getName());
		holder.phoneView.setText(info.getMobile());
		
		return convertView;
	}
	
	private class ContactHolder {
		public TextView nameView;
		public TextView phoneView;
	}

}
