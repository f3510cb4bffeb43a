package com.alibaba.mobileim.ui.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * An IM screen's fragment: it may take the back key (onBackPressed true) and hears when it is
 * shown again (onShow).
 */
public abstract class BaseFragment extends Fragment {

	/** True when the fragment took the back key. */
	public abstract boolean onBackPressed();

	public abstract void onShow();

	/**
	 * The manager of the fragments shown inside this one's views: support-v4 r7 nests no fragment
	 * managers, so it is the activity's own.
	 */
	public FragmentManager getChildFragmentManager() {
		// Fragments added through it belong to the activity and stay after this fragment goes,
		// unless removed.
		return getFragmentManager();
	}
}
