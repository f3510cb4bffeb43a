/*
 * Shows one level of a region list taken from LocalAreaActivity and passes row taps to
 * AreaItemClickListener. setAreaParams must be called before the fragment is shown, because
 * onResume reads level and parentId to fetch its rows through getAreas. Each deeper level is a new
 * instance. When a level has no rows, onResume calls the activity's onAddImage instead.
 */
package com.ixtelin.online.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtelin.online.LocalAreaActivity;
import com.ixtelin.online.R;
import com.ixtelin.online.data.AddressInfo;

import java.util.ArrayList;

/**
 * 地区逐级选择列表
 */
public class LocalAreaFragment extends BaseFragment2 implements View.OnClickListener{

	private ListView listView;
	private LayoutInflater inflater;
	AddressAdapter adapter;
	private ArrayList<AddressInfo> addresses;
	/**
	 * 1 for the top level. AreaItemClickListener creates levels 2 and 3 with the tapped row's
	 * index as their parentId.
	 */
	int level = 1;
	private int parentId;
	LocalAreaActivity localAreaActivity;

	@Override
	protected String getTagName() {
		return null;
	}

	@Override
	protected void initArguments(Bundle savedInstanceState) {

	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host must be a LocalAreaActivity, or this cast throws.
		localAreaActivity = (LocalAreaActivity) getActivity();
		this.inflater = LayoutInflater.from(localAreaActivity);
		View view = inflater.inflate(R.layout.area_layout, null);
		listView = ((ListView) view.findViewById(R.id.listview));
		listView = (ListView) view.findViewById(R.id.listview);
		adapter = new AddressAdapter();
		listView.setAdapter(adapter);
		initListeners();
		return view;
	}

	public void setAreaParams(int level, int parentId) {
		this.level = level;
		this.parentId = parentId;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rows are fetched again on every resume. A null or empty result ends the selection at
		// once through onAddImage.
		addresses = localAreaActivity.getAreas(level, parentId);
		adapter.notifyDataSetChanged();
		if (addresses == null || addresses.size() <= 0) {
			localAreaActivity.onAddImage();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// With an empty back stack the activity is closed; otherwise the previous level is
			// popped back.
			if (getFragmentManager().getBackStackEntryCount() == 0) {
				getActivity().finish();
			} else {
				getFragmentManager().popBackStack();
			}
			break;
		default:
			break;
		}
	}

	private void initListeners() {
		listView.setOnItemClickListener(new AreaItemClickListener(this));

	}

	/**
	 * Reads the fragment's addresses field directly, so it always reflects what onResume last
	 * assigned; getCount treats null as empty.
	 */
	class AddressAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getAddress(position);
		}

		@Override
		public int getCount() {
			return addresses == null ? 0 : addresses.size();
		}

		public AddressInfo getAddress(int position) {
			return addresses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public String getCityName2(int postion) {
			return getAddress(postion).getCityName();
		}
		
		public int getIndex2(int postion) {
			return getAddress(postion).getIndex();
		}

		class AreaViewHolder {
			TextView nameText;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			AreaViewHolder holder;
			if (convertView == null) {
				holder = new AreaViewHolder();
				convertView = inflater.inflate(R.layout.view_area_item, parent,
						false);
				holder.nameText = (TextView) convertView.findViewById(R.id.item_text);
				convertView.setTag(holder);
			} else {
				holder = (AreaViewHolder) convertView.getTag();
			}
			// Level 2 rows show no drawable; rows at every other level show the arrow drawable on
			// the right.
			if (level == 2) {
				holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else {
				holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icon_gray_left_array, 0);
			}
			holder.nameText.setText(getCityName2(position));
			return convertView;
		}
	}
}
