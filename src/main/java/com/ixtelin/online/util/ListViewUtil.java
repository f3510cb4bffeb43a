/*
 * Sets a ListView's layout height to the measured heights of all adapter items plus the dividers
 * between them, so every row fits without the list scrolling by itself.
 */
package com.ixtelin.online.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtil {
	public static void setListViewHeightToContent(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		// A list with no adapter or with at most one item is left untouched.
		if (listAdapter == null || listAdapter.getCount() <= 1) {
			return;
		}

		int totalHeight = 0;
		// items are measured against the list's width
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		View itemView = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// The previous item view is passed back as the convert view, so an adapter that
			// recycles views reuses one view for every measurement.
			itemView = listAdapter.getView(i, itemView, listView);
			itemView.measure(widthSpec, 0);
			totalHeight += itemView.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// For example, three 50-pixel rows with a 2-pixel divider give 150 + 2 * 2 = 154.
		params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
