/*
 * Hosts the bargain list as a two-tab pager, with a title bar carrying back, history and rules
 * icons. The tabs come from two fixed categories, current and trailer, with ids 0 and 1, given to
 * HomePagerAdapter and tied to the tab strip. updateBargainState shows a guide overlay at most
 * once per activity instance. Tapping the overlay hides it and stores a preference so that it
 * stops appearing.
 */
package com.ixtelin.online;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixtelin.online.adapter.HomePagerAdapter;
import com.ixtelin.online.data.Category;
import com.ixtelin.online.util.PreferenceWrapper;
import com.ixtelin.online.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class BargainListActivity extends ShareActivity implements
		OnClickListener {

	private ViewPager viewPager;

	private PagerSlidingTabStrip tabStrip;

	private PreferenceWrapper prefs;

	private boolean isFirstStart = true;

	private DisplayImageOptions imageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bargain_2);
		onAddImage();
		loadUserInfo();
	}

	private void onAddImage() {
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabStrip.setItemWidth(2.0F);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.title_bargin_cut);

		findViewById(R.id.icon_left).setOnClickListener(this);

		TextView iconR1 = (TextView) findViewById(R.id.icon_right_1);
		iconR1.setBackgroundResource(R.drawable.ic_nav_history);

		iconR1.setOnClickListener(this);
		TextView iconR2 = (TextView) findViewById(R.id.icon_right_2);
		iconR2.setBackgroundResource(R.drawable.ic_nav_rules_gray);
		iconR2.setOnClickListener(this);

		prefs = new PreferenceWrapper(this,
				"preference_first_start_app");
		viewPager = (ViewPager) findViewById(R.id.vp_materials);
		// The list order sets the tab order: id 0 first, then id 1.
		List<Category> categories = new ArrayList<Category>();

		Category current = new Category();
		current.setName(getString(R.string.one_yuan_current));
		current.setId(0);
		categories.add(current);

		Category trailer = new Category();
		trailer.setName(getString(R.string.one_yuan_trailer));
		trailer.setId(1);
		categories.add(trailer);

		HomePagerAdapter pagerAdapter = new HomePagerAdapter(
				getSupportFragmentManager(), categories);

		viewPager.setAdapter(pagerAdapter);

		tabStrip.setViewPager(viewPager);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onNavigationAction(int which) {

		// Action 2 opens the same history list, with type 2, as the icon_right_1 click.
		if (which == 2) {
			Intent ii = new Intent();
			ii.setClass(this, HistoryListActivity.class);
			ii.putExtra("extra_history_type", 2);
			startActivity(ii);
		}
		super.onNavigationAction(which);
	}

	/**
	 * Called by a bargain page once its goods are shown: the guide overlay appears the first time
	 * only, and a tap on it hides it for good.
	 */
	public void updateBargainState() {
		// isFirstStart limits this to one showing per activity instance, even while the stored
		// preference is still true. The click listener is attached only when the overlay is
		// actually shown.
		if (isFirstStart && prefs.getBoolean("preference_first_open_bargain", true)) {
			isFirstStart = false;
			View guide = findViewById(R.id.layout_first);
			guide.setVisibility(View.VISIBLE);
			guide.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_first:
			// In this case view is the overlay itself, so hiding it and storing false end the
			// guide.
			view.setVisibility(View.GONE);
			prefs.putBoolean("preference_first_open_bargain", false);
			break;
		case R.id.icon_left:
			finish();
			break;
		case R.id.icon_right_1:
			Intent ii = new Intent();
			ii.setClass(this, HistoryListActivity.class);
			ii.putExtra("extra_history_type", 2);
			startActivity(ii);
			break;
		case R.id.icon_right_2:
			Intent rules = new Intent();
			rules.setClass(this, WebviewActivity.class);
			rules.putExtra("webview_type", 4);
			startActivity(rules);
			break;

		default:
			break;
		}
	}
}
