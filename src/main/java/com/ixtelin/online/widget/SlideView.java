package com.ixtelin.online.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ixtelin.online.R;

/**
 * A list row that slides left under the finger to reveal an action area on its right (e.g. a
 * delete button). The merged layout holds the content frame (view_content) and the action area
 * (holder); on release the row snaps open or shut, whichever is nearer. A tap on a shut row is
 * passed to the list as an item click.
 */
public class SlideView extends LinearLayout {

	private final ViewGroup contentView;
	private final int holderWidth;
	private final Scroller scroller;
	private final int touchSlop;
	private Object data;

	private float downX;
	private float downY;
	private float lastX;
	private boolean dragging;

	public SlideView(Context context, int mergeLayoutId, int holderWidthDp) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		// A merge root makes the content frame and action area direct children, which onLayout
		// places side by side.
		LayoutInflater.from(context).inflate(mergeLayoutId, this);
		contentView = (ViewGroup) findViewById(R.id.view_content);
		// 80 dp at density 3.0 gives a 240 px action area.
		holderWidth = Math.round(holderWidthDp * context.getResources().getDisplayMetrics().density);
		View holder = findViewById(R.id.holder);
		holder.getLayoutParams().width = holderWidth;
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContentView(View view) {
		contentView.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * Shuts the row at once.
	 */
	public void reset() {
		// Stops a running snap so it cannot move the row again after the jump.
		scroller.forceFinished(true);
		scrollTo(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The content takes the full row width; the action area lies past the right edge.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		contentView.layout(0, 0, width, height);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != contentView) {
				// Every other child sits just past the right edge, shown by scrolling right by up
				// to holderWidth.
				child.layout(width, 0, width + holderWidth, height);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// A drag starts only beyond the touch slop and when more horizontal than vertical, so
			// vertical swipes still scroll the list.
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				startDrag(ev);
			}
			break;
		}
		// Once dragging, the row takes the rest of the gesture from its children.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			// Returning true on down is what brings the later move and up events here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				float dx = Math.abs(ev.getX() - downX);
				if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
					startDrag(ev);
				}
			} else {
				// Moving the finger left raises scrollX and opens the row; clamped to 0 to
				// holderWidth.
				int x = (int) (getScrollX() + lastX - ev.getX());
				scrollTo(Math.max(0, Math.min(holderWidth, x)), 0);
				lastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging && getScrollX() == 0) {
				// A tap on a shut row is the list's item click, as this row took the touch.
				if (getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) getParent();
					int position = list.getPositionForView(this);
					list.performItemClick(this, position, list.getItemIdAtPosition(position));
				}
				return true;
			}
			// fall through: a drag snaps to the nearer end, a tap on an open row shuts it
		case MotionEvent.ACTION_CANCEL:
			// Opens only if dragged past half: with holderWidth 240 the row opens at a scrollX
			// above 120.
			int target = dragging && getScrollX() > holderWidth / 2 ? holderWidth : 0;
			dragging = false;
			scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0);
			invalidate();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void startDrag(MotionEvent ev) {
		dragging = true;
		lastX = ev.getX();
		if (getParent() != null) {
			// Keeps the list from taking the gesture over for vertical scrolling mid-drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			// Keeps calling computeScroll until the scroller has finished.
			postInvalidate();
		}
	}
}
