/*
 * An image view that scrolls its content horizontally to follow one finger and reports the scroll
 * to a listener as a page position and fraction. Touch handling tracks the active pointer and
 * keeps sub-pixel leftovers, so slow drags are not lost. Every down and move event ends with
 * onPageScrolled.
 */
package com.ixtelin.online.widget.cardview;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PagingImageView extends ImageView {

	private OnPageChangeListener listener;

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	public PagingImageView(Context context) {
		super(context);
	}

	public PagingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PagingImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private float lastX;
	private float lastY;
	private int activePointerId;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Masking drops the pointer-index bits, so only the action type is compared.
		switch (action & 0xff) {
		case MotionEvent.ACTION_DOWN :
			activePointerId = MotionEventCompat.getPointerId(ev, 0);
			final float x = ev.getX();
			final float y = ev.getY();
			lastX = x;
			lastY = y;
			// falls through: a down event also scrolls to the touch position
		case MotionEvent.ACTION_MOVE :
			int pointerIndex = findActivePointerIndex(ev, activePointerId);
			final float xAtPointer = MotionEventCompat.getX(ev, pointerIndex);
			// On down, lastX equals the touch X, so d is the current scroll and nothing moves.
			// Example: scroll 100, lastX 50.0 and finger at 47.6 give d 102.4, a scroll to 102,
			// and lastX 48.0, carrying the 0.4 into the next move.
			final float d = lastX - xAtPointer + getScrollX();
			lastX = xAtPointer;
			int truncDelta = (int) d;
			lastX += d - truncDelta;

			scrollTo(truncDelta, getScrollY());
			notifyPageScrolled(truncDelta);
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// The content is laid out from the origin at the view's own size, ignoring the view's
		// position in its parent.
		super.onLayout(changed, 0, 0, right - left, bottom - top);
	}

	private int findActivePointerIndex(MotionEvent ev, int id) {
		int activePointerIndex = MotionEventCompat.findPointerIndex(ev, id);
		// Falls back to the first pointer when the tracked id is not in the event.
		return activePointerIndex == -1 ? 0 : activePointerIndex;
	}

	private void notifyPageScrolled(int scrollX) {
		final int width = getWidth();
		// Example: width 300 and scroll 450 give position 1, offset 150 and ratio 0.5. A negative
		// scroll such as -100 gives position 0 and a ratio of about -0.33, because Java division
		// truncates toward zero.
		final int position = scrollX / width;
		final int offset = scrollX % width;
		final float offsetRatio = (float) offset / width;
		if (listener != null) {
			listener.onPageScrolled(this, position, offsetRatio,  offset);
		}
	}

	public static interface OnPageChangeListener {
		void onPageSelected(PageItem newSelected, int oldPosition);

		void onPageChanged(PageItem pageItem, int startingPosition,
						   int oldPosition);

		void onPageScrolled(PagingImageView currentView, int position,
							float offsetPercent, int offsetPex);

		void onPageRemoved(PageItem pageItem, int index, int pageSize);
	}

}
