/*
 * Switches the bargain screen between its tabs. isFirstTabChecked becomes true only when the
 * checked button is firstTabButton, and then the data is reloaded.
 */
package com.ixtelin.online;

import android.widget.RadioGroup;

import com.ixtelin.online.util.LogUtil;

class BargainCheckedChangeListener implements
		RadioGroup.OnCheckedChangeListener {

	BargainCheckedChangeListener(BargainCurrent activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		LogUtil.info("============" + checkedId);
		if (checkedId == this.activity.firstTabButton.getId()) {
			this.activity.isFirstTabChecked = true;
		} else {
			this.activity.isFirstTabChecked = false;
		}
		// The flag is set before loadData is called, so the reload sees the newly chosen tab.
		this.activity.loadData();
	}

	final BargainCurrent activity;

}
