// Stands in for the SlidingMenu library (com.slidingmenu.lib, which no registry serves): a side
// menu behind an activity's window. attachToActivity moves the window's content into this view,
// over the menu; toggle() slides the content aside to show the menu, leaving the behind offset
// of the content in view, and slides it back.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	/** The menu is on the left. */
	public static final int LEFT = 0;
	/** The menu is on the right. */
	public static final int RIGHT = 1;
	/** The menu cannot be dragged open from the content. */
	public static final int TOUCHMODE_NONE = 2;
	/** The whole window, action bar included, slides. */
	public static final int SLIDING_WINDOW = 0;

	private static final int SLIDE_DURATION = 250;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private final FrameLayout menuFrame;
	private View content;
	private int side = LEFT;
	private int behindOffset;
	private boolean menuShowing;
	private OnOpenListener openListener;
	private OnCloseListener closeListener;

	public SlidingMenu(Context context) {
		super(context);
		menuFrame = new FrameLayout(context);
		menuFrame.setVisibility(GONE);
		addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** LEFT or RIGHT. */
	public void setMode(int side) {
		// Any value other than LEFT is taken here as the menu on the right. The SlidingMenu
		// library also takes LEFT_RIGHT, a menu on each side, and throws IllegalStateException for
		// any other mode.
		this.side = side;
		requestLayout();
	}

	/** Inflates the layout as the menu. */
	public void setMenu(int layoutResId) {
		menuFrame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, true);
	}

	/**
	 * How the content may be dragged to open the menu. Only TOUCHMODE_NONE is offered: the menu
	 * moves through toggle() alone.
	 */
	public void setTouchModeAbove(int touchMode) {
	}

	/** The width of content left in view while the menu shows, from a dimension resource. */
	public void setBehindOffsetRes(int dimenResId) {
		behindOffset = getResources().getDimensionPixelSize(dimenResId);
		requestLayout();
	}

	/**
	 * Takes the activity window's content in and puts this view in its place; only
	 * SLIDING_WINDOW is offered.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/** Opens the menu when it is closed and closes it when it is open. */
	public void toggle() {
		if (menuShowing) {
			menuShowing = false;
			content.animate().translationX(0).setDuration(SLIDE_DURATION).withEndAction(new Runnable() {
				@Override
				public void run() {
					if (!menuShowing) {
						menuFrame.setVisibility(GONE);
					}
				}
			});
			if (closeListener != null) {
				closeListener.onClose();
			}
		} else {
			menuShowing = true;
			menuFrame.setVisibility(VISIBLE);
			int width = getMenuWidth();
			content.animate().translationX(side == LEFT ? width : -width).setDuration(SLIDE_DURATION);
			if (openListener != null) {
				openListener.onOpen();
			}
		}
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LayoutParams params = (LayoutParams) menuFrame.getLayoutParams();
		params.width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - behindOffset);
		params.gravity = side == LEFT ? Gravity.LEFT : Gravity.RIGHT;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
