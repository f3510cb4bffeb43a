/*
 * Click handler for the search screen that removes the search-history tag group, empties the
 * stored search history and redraws the tag views.
 */
package com.ixtelin.online;

import android.view.View;

import com.calrefen.online.cache.history.SearchHistoryCache;

class ClearHistoryClickListener implements View.OnClickListener {

	final SearchActivity activity;
	ClearHistoryClickListener(SearchActivity searchActivity) {
		this.activity = searchActivity;
	}

	@Override
	public void onClick(View arg0) {
		// Does nothing when no group is stored under the history label, so a second click after
		// clearing changes nothing.
		if (activity.tagGroups.containsKey(activity.getString(R.string.history_search))) {
		    activity.tagGroups.remove(activity.getString(R.string.history_search));
		    SearchHistoryCache.getInstance(activity).clear();
		    activity.refreshTagViews();
		}
		
	}
	
}
