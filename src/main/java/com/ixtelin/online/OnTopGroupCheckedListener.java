package com.ixtelin.online;

import android.widget.RadioGroup;

/**
 * Switching between the current and the trailer tab sets isCurrent, true only for the current
 * tab, then reloads the goods, which are shown for the chosen tab.
 */
class OnTopGroupCheckedListener implements RadioGroup.OnCheckedChangeListener {

	/**
	 * The activity whose tab flag is set and whose goods are reloaded on every tab change.
	 */
	final OneYuanActivity activity;

	OnTopGroupCheckedListener(OneYuanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than the current radio's counts as the trailer tab. The flag must be set
		// before the reload, which shows goods for that tab.
		activity.isCurrent = checkedId == activity.currentRadio.getId();
		activity.initRegistry();
	}
}
