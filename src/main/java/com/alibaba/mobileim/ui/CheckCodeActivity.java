/*
 * Hosts one CheckCodeFragment and ties the activity's life to it. The intent extras become the
 * fragment's arguments, and the fragment reports its result through onFragmentResult. When the
 * container's last child view is removed, the activity finishes. The two image-fragment hooks of
 * FragmentListener are empty here.
 */
package com.alibaba.mobileim.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.common.FragmentListener;
import com.alibaba.mobileim.utility.ResourceLoader;

/**
 * Shows the IM server's check code (CheckCodeFragment) for the session of its extras, and closes
 * when the fragment goes: with RESULT_OK when the check was passed, else RESULT_CANCELED.
 */
public class CheckCodeActivity extends BaseActivity implements FragmentListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceLoader.getIdByName(this, "layout", "aliwx_chatting"));
		int container = ResourceLoader.getIdByName(this, "id", "wx_checkcode_container");
		((ViewGroup) findViewById(container)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
				// Finishing only at zero children returns the result that onFragmentResult already
				// set.
				if (((ViewGroup) parent).getChildCount() == 0) {
					finish();
				}
			}
		});
		// After a restart the manager restores the fragment itself; adding it again would stack a
		// second one.
		if (savedInstanceState == null) {
			CheckCodeFragment fragment = CheckCodeFragment.newInstance();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(container, fragment).commit();
		}
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		setResult(resultCode, data);
	}

	@Override
	public void removeImageFragment() {
	}

	@Override
	public void removeMultiImageFragment() {
	}
}
