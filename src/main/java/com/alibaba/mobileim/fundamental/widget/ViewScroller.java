/*
 * Lays children side by side at this view's size and shows one by scrolling to currentScreen times
 * the width. A drag follows the finger once it passes the touch slop, and release snaps through
 * scrollToScreen, which clamps the index and tells the listener.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pages of the smiley panel side by side, one screen wide each; a swipe of more than a quarter of
 * the width turns to the next or the previous page.
 */
public class ViewScroller extends ViewGroup {
	private final int touchSlop;
	private int currentScreen;
	private float downX;
	private OnScreenChangeListener listener;

	interface OnScreenChangeListener {
		void onScreenChange(int screen);
	}

	public ViewScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	void setOnScreenChangeListener(OnScreenChangeListener listener) {
		this.listener = listener;
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	public void scrollToScreen(int screen) {
		// Clamps into 0..childCount-1, so 5 with three pages becomes 2; with no children max(0,
		// -1) gives 0.
		currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		scrollTo(currentScreen * getWidth(), 0);
		if (listener != null) {
			listener.onScreenChange(currentScreen);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * (r - l), 0, (i + 1) * (r - l), b - t);
		}
		// Re-applies the scroll after layout so a width change keeps the current page in view.
		scrollTo(currentScreen * (r - l), 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		}
		// Only a move farther than the slop from the down point is taken from the children, so
		// taps still reach them.
		return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Offsets the page's scroll by the finger's travel: moving left 30 px on page 1 of a
			// 400 px view scrolls to 430.
			scrollTo((int) (currentScreen * getWidth() - (event.getX() - downX)), 0);
			break;
		case MotionEvent.ACTION_UP:
		// A cancel settles the same way as a release.
		case MotionEvent.ACTION_CANCEL:
			float moved = event.getX() - downX;
			if (moved < -getWidth() / 4f) {
				scrollToScreen(currentScreen + 1);
			} else if (moved > getWidth() / 4f) {
				scrollToScreen(currentScreen - 1);
			} else {
				scrollToScreen(currentScreen);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
