package com.alibaba.mobileim.ui.common;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The IM screens' activity base: the page name their usage events report (the class's name unless
 * a screen sets its own before it is created).
 */
public class TBSActivity extends FragmentActivity {
	protected String mPageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A subclass sets mPageName before this runs, as in a field initializer, to report its own
		// name.
		if (mPageName == null) {
			mPageName = getClass().getSimpleName();
		}
		super.onCreate(savedInstanceState);
	}
}
