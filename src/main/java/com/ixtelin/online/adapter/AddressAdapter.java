/*
 * Binds a list of Consignee records to the rows of an address list owned by AddressActivity, and
 * reuses row views through an AddressViewHolder kept in each view's tag. getView fills in the
 * name, the phone and the joined area-and-address text, and marks the default entry. It also
 * attaches row listeners built from this adapter and the row position to the delete and edit
 * controls. setConsignees swaps the backing list and redraws. showDeleteDialog opens a
 * confirmation dialog whose callback also receives the adapter and the position.
 */
package com.ixtelin.online.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtelin.online.AddressActivity;
import com.ixtelin.online.R;
import com.ixtelin.online.data.Consignee;
import com.ixtelin.online.util.DialogHelper;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
	private List<Consignee> consignees;
	AddressActivity activity;
	private LayoutInflater inflater;

	public AddressAdapter() {
		super();
	}

	public AddressAdapter(AddressActivity activity, List<Consignee> consignees) {
		super();
		this.activity = activity;
		this.consignees = consignees;
		inflater = LayoutInflater.from(activity);
	}

	public void setConsignees(List<Consignee> consignees) {
		this.consignees = consignees;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return consignees == null ? 0 : consignees.size();
	}

	@Override
	public Object getItem(int position) {
		return getConsignee(position);
	}

	public Consignee getConsignee(int position) {
		return consignees.get(position);
	}

	@Override
	public long getItemId(int position) {
		return consignees.get(position).getId();
	}

	/**
	 * Returns 0 instead of throwing when the list is null or the position is past its end; for a
	 * three-item list, position 3 yields 0.
	 */
	public int getConsigneeId(int postion) {
		return (consignees != null && consignees.size() > postion) ? consignees
				.get(postion).getId() : 0;
	}

	/**
	 * The message, confirm and cancel labels come from the activity's string resources, so the
	 * activity must have been set by the two-argument constructor.
	 */
	final void showDeleteDialog(int position) {
		DialogHelper.showConfirmDialog(activity,
				activity.getString(R.string.dialog_msg_del_address),
				activity.getString(R.string.sure),
				activity.getString(R.string.cancel),
				new PositionCallback(this, position));

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddressViewHolder holder = null;
		// A null convertView means no recycled row is available. The layout is then inflated and
		// its child views are looked up once and cached in the tag; recycled rows reuse that
		// cached holder.
		if (convertView == null) {
			holder = new AddressViewHolder();
			convertView = View.inflate(activity, R.layout.view_address_item,
					null);
			holder.selectBox = (TextView) convertView
					.findViewById(R.id.shopping_cart_goods_selete);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.numberView = (TextView) convertView
					.findViewById(R.id.tv_number);
			holder.addressView = (TextView) convertView
					.findViewById(R.id.tv_adress);
			holder.editButton = (TextView) convertView
					.findViewById(R.id.tv_edit);
			holder.deleteButton = (TextView) convertView
					.findViewById(R.id.tv_delete);
			holder.divider = convertView.findViewById(R.id.bottom_divide);
			holder.itemLayout = ((LinearLayout) convertView
					.findViewById(R.id.layout_item));

			convertView.setTag(holder);
		} else {
			holder = (AddressViewHolder) convertView.getTag();
		}
		Consignee consignee = getConsignee(position);
		// Only the last row shows the bottom divider: with 4 items, position 3 shows it and
		// positions 0 to 2 hide it. Both branches set visibility because a recycled row keeps the
		// previous row's state.
		if (position == getCount() - 1) {
			holder.divider.setVisibility(View.VISIBLE);
		} else {
			holder.divider.setVisibility(View.GONE);
		}
		if (consignee != null) {
			holder.nameView.setText(consignee.getName());
			holder.numberView.setText(consignee.getPhone());
			// Area and address are joined with no separator, so area "A" and address "B" display
			// as "AB".
			holder.addressView.setText(new StringBuilder(consignee.getArea()+"").append(consignee.getAddress()).toString());
			//设置选中标志
			if(consignee.getIs_default()==1){
				// An is_default value of 1 selects the checked drawable; any other value selects
				// the unchecked one.
				holder.selectBox.setBackgroundResource(R.drawable.ic_shopping_cart_order_checked);
			}else{
				holder.selectBox.setBackgroundResource(R.drawable.ic_shopping_cart_order_unchecked);
			}
			

			// Both listeners are replaced on every bind, so a recycled row never acts on the
			// position it showed before.
			holder.deleteButton
			.setOnClickListener(new PositionClickListener(this, position));
			holder.editButton
			.setOnClickListener(new NestedClickListener(this, position));
		}
		return convertView;
	}

	public class AddressViewHolder {
		TextView selectBox;
		TextView nameView;
		TextView numberView;
		TextView addressView;
		TextView editButton;
		TextView deleteButton;
		LinearLayout itemLayout;
		View divider;
	}
}
