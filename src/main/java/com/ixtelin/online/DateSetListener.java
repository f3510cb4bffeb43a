package com.ixtelin.online;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Shows the picked date as the new birthday, e.g. 1990-03-07; it is sent with the next save.
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener {

	final PersonalInfoActivity activity;

	/**
	 * The activity is held so the picked date lands in its fields.
	 */
	DateSetListener(PersonalInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// monthOfYear counts from 0.
		activity.newBirthday = String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
		// The view shows the very string that is stored, so the shown date and the saved value
		// stay the same.
		activity.birthdayView.setText(activity.newBirthday);
	}
}
