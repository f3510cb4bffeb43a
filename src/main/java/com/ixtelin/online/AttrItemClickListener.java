/*
 * Records the user's choice of one goods attribute value. A tap on a list item marks that position
 * as selected in the adapter. It then stores, in the detail screen's selectedAttrs, this
 * attribute's id mapped to the id of the value at the tapped position.
 */
package com.ixtelin.online;

import android.view.View;
import android.widget.AdapterView;

import com.ixtelin.online.adapter.AttrValueAdapter;
import com.ixtelin.online.data.Attr;

class AttrItemClickListener implements AdapterView.OnItemClickListener {

	private final AttrValueAdapter adapter;
	private final Attr attr;

	AttrItemClickListener(ShopGoodsDetail detail, AttrValueAdapter adapter,
			Attr attr) {
		this.detail = detail;
		this.adapter = adapter;
		this.attr = attr;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		this.adapter.setSelectedPosition(position);
		this.detail.selectedAttrs.put(this.attr.getId(), this.adapter
				.getValueAt(position).getId());
	}

	final ShopGoodsDetail detail;
}
