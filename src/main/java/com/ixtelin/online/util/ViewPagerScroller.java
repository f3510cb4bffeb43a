/*
 * A Scroller that makes every page scroll of a ViewPager last a fixed duration, 500 ms unless
 * changed. attachTo swaps this scroller into the pager's private mScroller field by reflection,
 * after which both startScroll overloads use the stored duration.
 */
package com.ixtelin.online.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 自定义ViewPagerScroller,通过duration来控制ViewPager的翻页速度
 *
 */
public class ViewPagerScroller extends Scroller {
	private int duration = 500;
	Context context;

	public ViewPagerScroller(Context context) {
		super(context);
		this.context = context;
	}

	public ViewPagerScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
		this.context = context;
	}

	/**
	 * 设置ViewPager的scroller属性
	 * 
	 * @param viewpager
	 *            需要设置的viewpager
	 * @param duration
	 *            过渡的速度
	 */
	public void attachTo(final ViewPager viewpager, final int duration) {
		try {
			Field mScroller = null;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			// Needed because mScroller is private; if the field can't be found or set, the
			// exception is swallowed and the pager keeps its own scroller.
			mScroller.setAccessible(true);
			// The duration is stored before the swap so the first scroll already uses it.
			ViewPagerScroller.this.setDuration(duration);
			mScroller.set(viewpager, ViewPagerScroller.this);
		} catch (final Exception e) {
		}
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// Ignore received duration, use fixed one instead
		super.startScroll(startX, startY, dx, dy, this.duration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		// Ignore received duration, use fixed one instead
		super.startScroll(startX, startY, dx, dy, duration);
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
