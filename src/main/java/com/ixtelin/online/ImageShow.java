/*
 * Full-screen pager over a list of image paths or URLs passed in the intent, with a page counter
 * and a row of dots. The static launchers pack the start position, the list and an isLocal flag
 * into the intent. onCreate reads them back, builds the title views and dots, then sets up the
 * pager at the requested or saved position. Each page is an ImagePageFragment given the whole list
 * and its own index, and onPageSelected keeps the counter and dots in step with the visible page.
 */
package com.ixtelin.online;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtelin.online.widget.imageview.HackyViewPager;
import com.ixtelin.online.widget.imageview.ImagePageFragment;

import java.util.ArrayList;
import java.util.List;

public class ImageShow extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private final String logTag = ImageShow.class.getName();

	/**
	 * Bundle key for the pager's current item: onSaveInstanceState writes it and initPager reads
	 * it back after the activity is recreated.
	 */
	private static final String statePositionKey = "STATE_POSITION";

	HackyViewPager viewPager;
	/**
	 * Read from the intent extra; initPager calls size() on it without a null check, so the intent
	 * must carry the list.
	 */
	ArrayList imageUrls;
	DisplayImageOptions imageLoaderConfig;
	int currentPosition;
	TextView pageCounter;
	ImagePagerAdapter pagerAdapter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private TextView titleView;
	private LinearLayout dotLayout;
	private int dotNormalRes;
	private int dotFocusedRes;
	private List<View> dots;
	/**
	 * Defaults to true and stays true when the extra is missing; the launchers in this class
	 * always set it.
	 */
	boolean isLocal = true;

	/**
	 * Passes isLocal as false.
	 */
	public static void startWithUrls(Context c, int pos, String[] urls) {
		startWithUrlsLocal(c, pos, urls, false);
	}

	public static void startWithUrlsLocal(Context c, int pos, String[] urls,
			boolean isLocal) {
		// A null or empty array produces an empty list, and the viewer still opens.
		ArrayList list = new ArrayList();
		if (urls != null && urls.length > 0) {
			for(int i = 0; i < urls.length; i++){
				list.add(urls[i]);
			}
		}

		launch(c, pos, list, isLocal);
	}
	
	public static void startWithList(Context c, int pos, ArrayList list){
		launch(c, pos, list, false);
	}

	public static void launch(Context c, int pos, ArrayList list,
			boolean isLocal) {
		Intent intent = new Intent(c, ImageShow.class);
		intent.putExtra("image_position", pos);
		intent.putExtra("image_is_local", isLocal);
		// The list goes into the intent as a Serializable extra, so its elements must be
		// serializable; readIntentExtras reads it back with getSerializable.
		intent.putExtra("image_page_list", list);
		c.startActivity(intent);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image_pager);

		dotNormalRes = R.drawable.dot_normal;
		dotFocusedRes = R.drawable.dot_focused;

		// Order matters: the extras come first because every later step reads imageUrls, and
		// initTitleViews must run before initDots, which uses dotLayout.
		readIntentExtras();
		initTitleViews();
		initDots();
		initPager(savedInstanceState);

	}

	private void readIntentExtras() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			imageUrls = (ArrayList) bundle.getSerializable("image_page_list");
			currentPosition = bundle.getInt("image_position", 0);
			isLocal = bundle.getBoolean("image_is_local", true);
		}
	}
	
	private void initPager(Bundle savedInstanceState) {
		pageCounter = (TextView) findViewById(R.id.current_page);
		// One-based counter: position 2 in a list of 5 shows "3/5".
		pageCounter.setText((currentPosition+1) + "/" + imageUrls.size());
		if (savedInstanceState != null) {
			currentPosition = savedInstanceState.getInt(statePositionKey);
		}

		viewPager = (HackyViewPager) findViewById(R.id.pager);
		pagerAdapter = new ImagePagerAdapter(imageUrls, true);
		viewPager.setAdapter(pagerAdapter);
		// The listener is attached only after setCurrentItem, so this jump does not call
		// onPageSelected; the counter and dots keep the values set during setup.
		viewPager.setCurrentItem(currentPosition);
		viewPager.setOnPageChangeListener(this);
	}

	private void initTitleViews() {
		titleView = (TextView) findViewById(R.id.title);
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);

		View backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
	}

	private void initDots() {
		// With zero or one image the dot row is hidden and dots stays null.
		if (imageUrls == null || imageUrls.size() <= 1) {
			dotLayout.setVisibility(View.GONE);
			return;
		}
		dotLayout.setVisibility(View.VISIBLE);
		if (dots == null) {
			dots = new ArrayList<View>();
		}

		// Clearing both the layout and the list first keeps them the same length if this runs
		// again.
		dotLayout.removeAllViews();
		dots.clear();
		for (int i = 0; i < imageUrls.size(); i++) {
			ImageView view = createDot(i);
			// LayoutParams sizes are in pixels, so each 15 x 15 dot with 4 px side margins looks
			// smaller on denser screens.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(15, 15);
			param.leftMargin = 4;
			param.rightMargin = 4;
			dotLayout.addView(view, param);
			dots.add(view);
		}
	}

	public ImageView createDot(int i) {
		ImageView view = new ImageView(this);
		// Only dot 0 starts focused, whatever the start position is.
		if (i == 0) {
			view.setBackgroundResource(dotFocusedRes);
		} else {
			view.setBackgroundResource(dotNormalRes);
		}
		return view;
	}

	private class ImagePagerAdapter extends FragmentPagerAdapter {

		ArrayList urls;
		boolean local = true;
		private LayoutInflater inflater;

		public ImagePagerAdapter(ArrayList urls, boolean local) {
			super(ImageShow.this.getSupportFragmentManager());
			this.local = local;
			this.urls = urls;
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			// No list means zero pages.
			return urls == null ? 0 : urls.size();
		}

		@Override
		public Fragment getItem(int i) {
			// FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment yet
			// for that position, so each new fragment is kept and reused.
			return new ImagePageFragment(ImageShow.this, urls, i,isLocal);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Same one-based format as the first counter text; onPageSelected uses it to update
			// the counter.
			String pageTitle = (position + 1) + "/" + urls.size();
			Log.e("ImagePagerActivity", "ImagePagerActivity getPageTitle - "
					+ pageTitle);
			return pageTitle;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(statePositionKey, viewPager.getCurrentItem());
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int pos) {
		Log.e(this.logTag, "ImagePagerActivity onPageSelected + " + pos);
		pageCounter.setText(pagerAdapter.getPageTitle(pos).toString());
		// The dot at pos gets the focused background and every other dot is reset to normal.
		for (int i = 0; i < dots.size(); i++) {
			if (i == pos) {
				View view = dots.get(pos);
				view.setBackgroundResource(dotFocusedRes);
			} else {
				View view = dots.get(i);
				view.setBackgroundResource(dotNormalRes);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
}
