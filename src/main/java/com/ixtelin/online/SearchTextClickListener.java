/*
 * Click handler that runs a search on the search screen with the text that the given TextView
 * shows when the click happens.
 */
package com.ixtelin.online;

import android.view.View;
import android.widget.TextView;

class SearchTextClickListener implements View.OnClickListener {

	final SearchActivity activity;
	private final TextView textView;
	
	SearchTextClickListener(SearchActivity searchActivity, TextView tv) {
		this.activity = searchActivity;
		this.textView = tv;
	}

	@Override
	public void onClick(View v) {
		activity.doSearch(textView.getText().toString());
	}
}
