/*
 * Inflates the about-us layout and writes the hosting activity's version string into its
 * app_version text with a "V" in front; for example, a version string of 1.2 shows as V1.2.
 */
package com.ixtelin.online.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtelin.online.R;

/**
 * 关于我们: the app's logo and its current version, shown inside SettingsActivity.
 */
public class AboutUsFragment extends BaseFragment2 {

	@Override
	protected String getTagName() {
		return null;
	}

	@Override
	protected void initArguments(Bundle savedInstanceState) {
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so no parent layout params are applied to the root here.
		View view = inflater.inflate(R.layout.fragment_about_us, null);
		TextView versionView = (TextView) view.findViewById(R.id.app_version);
		versionView.setText("V" + activity.getVersionString());
		return view;
	}
}
