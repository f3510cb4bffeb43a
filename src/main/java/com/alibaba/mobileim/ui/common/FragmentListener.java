package com.alibaba.mobileim.ui.common;

import android.content.Intent;

/**
 * The activity hosting the IM screens' fragments: it hears their results and removes the picture
 * viewers when they close.
 */
public interface FragmentListener {

	/**
	 * A fragment's result, in the form of an activity's result.
	 */
	void onFragmentResult(int requestCode, int resultCode, Intent data);

	void removeImageFragment();

	void removeMultiImageFragment();
}
