package com.ixtelin.online.slideimage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixtelin.online.R;
import com.ixtelin.online.data.ActivityBean;
import com.ixtelin.service.util.SystemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * The home banner: one TextSliderView per activity in a ViewPagerEx (layout slider_layout), a row
 * of dots marking the shown slide, and a timer that moves to the next slide every period and back
 * to the first after the last. A touch pauses the cycling, which resumes RESUME_DELAY ms later.
 */
public class SliderLayout extends RelativeLayout {

	/**
	 * Where the dots sit; each names its dot row in slider_layout.
	 */
	public enum IndicatorPosition {
		Center_Bottom(R.id.default_center_bottom_indicator);

		final int resId;

		IndicatorPosition(int resId) {
			this.resId = resId;
		}
	}

	/**
	 * Six seconds after a touch the cycling starts again.
	 */
	private static final long RESUME_DELAY = 6000;

	/**
	 * Moves to the next slide on each message; the cycle timer sends them from its own thread.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {

		// The handler runs on the main looper, so the page change happens on the UI thread even
		// though the timer sends from its own thread.
		@Override
		public void handleMessage(Message msg) {
			moveNextPosition();
		}
	};

	private final ViewPagerEx viewPager;
	private final SliderAdapter adapter = new SliderAdapter();
	private LinearLayout indicator;
	private Timer cycleTimer;
	private Timer resumingTimer;
	private long duration;
	private boolean autoCycle;

	public SliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.slider_layout, this, true);
		viewPager = (ViewPagerEx) findViewById(R.id.daimajia_slider_viewpager);
		viewPager.setPageTransformer(new RotateTransformer());
		viewPager.setOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Shows one slide per bean, its picture and name; the bean rides in the slide's bundle as
	 * "extra". Cycling starts with period ms between slides.
	 */
	public void setSliders(List<ActivityBean> beans, BaseSliderView.OnSliderClickListener listener, long period,
			IndicatorPosition position) {
		// Slides are added to any already present; call removeAllSliders first to replace them.
		for (ActivityBean bean : beans) {
			BaseSliderView slider = new TextSliderView(getContext());
			slider.description(bean.getName()).image(imageUrl(bean.getPic_path())).setOnSliderClickListener(listener);
			slider.getBundle().putSerializable("extra", bean);
			adapter.sliders.add(slider);
		}
		// The adapter is set again because ViewPagerEx only picks up adapter changes in
		// setAdapter, which also returns to page 0.
		viewPager.setAdapter(adapter);
		indicator = (LinearLayout) findViewById(position.resId);
		indicator.removeAllViews();
		for (int i = 0; i < adapter.sliders.size(); i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// These margins are pixels, not dp.
			params.leftMargin = params.rightMargin = 4;
			indicator.addView(dot, params);
		}
		// The first dot is focused because setAdapter has just returned the pager to page 0.
		updateIndicator(0);
		startAutoCycle(period);
	}

	public void removeAllSliders() {
		stopAutoCycle();
		adapter.sliders.clear();
		viewPager.setAdapter(adapter);
		if (indicator != null) {
			indicator.removeAllViews();
		}
	}

	private static String imageUrl(String path) {
		// Relative paths get the image host in front and are trimmed, e.g. "a/b.jpg" becomes
		// IMAGE_BASE_URL + "a/b.jpg"; anything starting with "http", https included, passes
		// unchanged.
		if (path != null && !path.startsWith("http")) {
			return SystemInfo.IMAGE_BASE_URL + path.trim();
		}
		return path;
	}

	private void updateIndicator(int position) {
		if (indicator == null) {
			return;
		}
		for (int i = 0; i < indicator.getChildCount(); i++) {
			((ImageView) indicator.getChildAt(i)).setImageResource(i == position ? R.drawable.dot_focused
					: R.drawable.dot_normal);
		}
	}

	private void moveNextPosition() {
		int count = adapter.getCount();
		if (count > 1) {
			// This wraps to the first slide; with 3 slides, from 2 it goes to (2 + 1) % 3 = 0.
			// With 0 or 1 slides it does not move.
			viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
		}
	}

	/**
	 * The timer threads call resumeAutoCycle, so every change to the timers and autoCycle holds
	 * this object's lock.
	 */
	private synchronized void startAutoCycle(long period) {
		duration = period;
		autoCycle = true;
		scheduleCycle();
	}

	private synchronized void stopAutoCycle() {
		autoCycle = false;
		cancelTimers();
	}

	private void scheduleCycle() {
		// Old timers are cancelled first, so there is never more than one cycle timer.
		cancelTimers();
		// A daemon timer thread cannot keep the process alive.
		cycleTimer = new Timer(true);
		// The first move comes one period after scheduling, not at once.
		cycleTimer.schedule(new SliderHandlerTask(this), duration, duration);
	}

	private void cancelTimers() {
		if (cycleTimer != null) {
			cycleTimer.cancel();
			cycleTimer = null;
		}
		if (resumingTimer != null) {
			resumingTimer.cancel();
			resumingTimer = null;
		}
	}

	/**
	 * Stops the cycling for now and has SliderCycleTask start it again after RESUME_DELAY.
	 */
	private synchronized void pauseAutoCycle() {
		// When cycling has been stopped, a touch must not start it again.
		if (!autoCycle) {
			return;
		}
		cancelTimers();
		resumingTimer = new Timer(true);
		resumingTimer.schedule(new SliderCycleTask(this), RESUME_DELAY);
	}

	synchronized void resumeAutoCycle() {
		if (autoCycle) {
			scheduleCycle();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			pauseAutoCycle();
		}
		// Returning false leaves every touch to the pager; this only watches for the start of a
		// touch.
		return false;
	}

	/**
	 * The timers run only while the banner is in a window, e.g. not while a list has scrolled it
	 * away.
	 */
	@Override
	protected synchronized void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoCycle) {
			// autoCycle stays true while detached, so cycling resumes where a detach cut it off.
			scheduleCycle();
		}
	}

	@Override
	protected synchronized void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching cancels the timers but keeps autoCycle, so a later attach restarts them.
		cancelTimers();
	}

	private static class SliderAdapter extends PagerAdapter {
		final List<BaseSliderView> sliders = new ArrayList<BaseSliderView>();

		@Override
		public int getCount() {
			return sliders.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// getView is called each time the page is made again after being dropped.
			View view = sliders.get(position).getView();
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the view itself.
			return view == object;
		}
	}
}
