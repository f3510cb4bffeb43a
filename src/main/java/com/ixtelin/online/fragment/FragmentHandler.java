/*
 * Passes every message it handles to the owning fragment's onMessage, on the looper it was created
 * on.
 */
package com.ixtelin.online.fragment;

import android.os.Handler;
import android.os.Message;

class FragmentHandler extends Handler {

	final BaseFragment2 fragment;

	FragmentHandler(BaseFragment2 baseFragment) {
		fragment = baseFragment;
	}

	@Override
	public void handleMessage(Message msg) {
		fragment.onMessage(msg);
	}
}
