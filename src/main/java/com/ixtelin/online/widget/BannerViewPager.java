/*
 * Endless banner pager. setup stores the pages, builds one indicator dot per page and installs an
 * adapter whose virtual count lets paging wrap. When an interval is given, it also starts a Timer
 * that advances one page per tick. AutoScrollTask and NextPageRunnable carry each tick onto the
 * activity's UI thread, and BannerTouchListener pauses the timer while a touch is in progress.
 * BannerPageChangeListener writes currentIndex and previousIndex, which it shares with this class.
 */
package com.ixtelin.online.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixtelin.online.util.ViewPagerScroller;

import java.util.List;
import java.util.Timer;

public class BannerViewPager extends ViewPager {
	/**
	 * Delay and period of the auto-scroll timer in milliseconds; 0 means no auto-scroll.
	 */
	int intervalMs = 0;
	/**
	 * Set by startAutoScroll and cleared to null by stopAutoScroll.
	 */
	Timer timer;

	List<View> pages;
	Activity activity;
	int previousIndex = 0; // 用来控制上一个选中状态标记
	/**
	 * Page index in 0..pages.size()-1. Only the page change listener writes it, so it stays 0 when
	 * no indicator container is given.
	 */
	int currentIndex = 0;

	public BannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 调用设置Adapter必须传进来Activity，因为自动滚动会用到
	 * 
	 * @param activity
	 *            自动滚动时用于切换到UI线程
	 * @param pages
	 *            轮播的页面
	 * @param intervalMs
	 *            轮播间隔
	 * @param container
	 *            指示点的容器
	 * @param indicatorLayout
	 *            指示点的布局
	 * @param indicatorId
	 *            指示点布局中设置背景的控件
	 * @param selectedIndicator
	 *            选中时的背景
	 * @param normalIndicator
	 *            未选中时的背景
	 */
	public void setup(Activity activity, List<View> pages, int intervalMs, LinearLayout container, int indicatorLayout, int indicatorId, int selectedIndicator, int normalIndicator) {
		this.activity = activity;
		this.pages = pages;
		this.intervalMs = intervalMs;
		setupIndicators(container, indicatorLayout, indicatorId, selectedIndicator, normalIndicator);
		setAdapter(new BannerPagerAdapter());
		// Auto-scroll and the touch pause are installed only for a non-zero interval and more than
		// one page. Timer.schedule rejects a period of zero or less.
		if (intervalMs != 0 && pages.size() > 1) {
			ViewPagerScroller scroller = new ViewPagerScroller(activity);
			scroller.attachTo(this, 700);
			startAutoScroll();
			setOnTouchListener(new BannerTouchListener(this));
		}
		if (this.pages.size() > 1) {
			// Starts mid-range on a multiple of the page count, so the user can swipe far in both
			// directions and the first page shows. For example, with 4 pages: 1073741823 - 3 =
			// 1073741820, and 1073741820 % 4 = 0, which matches the first dot selected in
			// setupIndicators.
			setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % pages.size());
		}
	}

	private void setupIndicators(LinearLayout container, int indicatorLayout, int indicatorId, int selectedIndicator, int normalIndicator) {
		if (container != null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			for (int i = 0; i < pages.size(); i++) {
				// One dot per page, so dot i lines up with page index i as used by the change
				// listener.
				container.addView(inflater.inflate(indicatorLayout, null));
			}
			View view = container.getChildAt(0);
			view.findViewById(indicatorId).setBackgroundResource(selectedIndicator);

			setOnPageChangeListener(new BannerPageChangeListener(this, container, indicatorId, normalIndicator, selectedIndicator));
		}

	}

	public int getCurIndex() {
		return currentIndex;
	}

	public void stopAutoScroll() {
		// Cancels and clears the timer, so a second stop call, or one with no timer running, does
		// nothing.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void startAutoScroll() {
		timer = new Timer();
		// Runs first after intervalMs and then every intervalMs on the Timer's own thread.
		timer.schedule(new AutoScrollTask(this), intervalMs, intervalMs);
	}

	private class BannerPagerAdapter extends PagerAdapter {
		// The position each page's view was last added for.
		private final int[] owners = new int[pages.size()];

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A single page gets a count of 1 so it can't be swiped. Otherwise the count is
			// Integer.MAX_VALUE and positions wrap through the pages by modulo.
			if (pages.size() == 1) {
				return pages.size();
			} else {
				return Integer.MAX_VALUE;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the key.
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Every position with the same remainder maps to the same View instance. The view moves
			// to the position added last, and only that position removes it in destroyItem.
			View view = pages.get(position % pages.size());
			// A view can have only one parent, so it is detached from wherever it sits before
			// being added.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			((ViewPager) container).addView(view, 0);
			owners[position % pages.size()] = position;
			return pages.get(position % pages.size());
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// For example, with 3 pages, positions 5 and 8 share page 2. Once 8 has taken the
			// view, owners[2] is 8 and destroying 5 leaves the view in place.
			if (owners[position % pages.size()] == position) {
				((ViewPager) container).removeView(pages.get(position % pages.size()));
			}
		}

	}
}
