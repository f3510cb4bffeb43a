/*
 * Lays out adapter pages in a row, each as wide as the view, and scrolls between them. While
 * dragging, touch events move scrollX directly. On release, determineTargetPage picks a page and
 * setCurrentItemInternal sets curItem, calls populate to keep only that page and its neighbours,
 * and starts a Scroller animation that computeScroll steps frame by frame. Each change of scroll
 * position goes through pageScrolled, which reports page and offset to the listener and gives
 * every child its offset for the transformer. The current page and the adapter's state are saved
 * in SavedState and restored only when an adapter is already set.
 */
package com.ixtelin.online.slideimage;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A pager for the slider: pages from a PagerAdapter side by side, one page wide each, moved by
 * dragging or flinging and settling on a whole page. Only the shown page and its neighbours are
 * kept, and each page can be changed by a PageTransformer while it scrolls. After an adapter change
 * call setAdapter again.
 */
public class ViewPagerEx extends ViewGroup {

	/**
	 * Values passed to onPageScrollStateChanged; setScrollState reports a state only when it
	 * differs from the previous one.
	 */
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	/**
	 * Upper bound in milliseconds on a settle animation, applied after the distance and speed
	 * estimates in smoothScrollTo.
	 */
	private static final int MAX_SETTLE_DURATION = 600;
	/**
	 * In dp per second, scaled by display density in the constructor; a release must beat both
	 * this speed and flingDistance to count as a fling.
	 */
	private static final int MIN_FLING_VELOCITY = 400;
	private static final int MIN_FLING_DISTANCE = 25;

	@SuppressWarnings("unchecked")
	private static final Comparator<PageItem> COMPARATOR = new PageItemComparator();

	/**
	 * onPageScrolled gets the page at the left edge, the fraction 0 to 1 of its width scrolled
	 * past, and that offset in pixels.
	 */
	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	/**
	 * A page the adapter made: the adapter's object for it and its position.
	 */
	static class PageItem {
		Object object;
		int position;
	}

	/**
	 * Pages made by the adapter, at most three after populate (the current page and one on each
	 * side), sorted with COMPARATOR.
	 */
	private final ArrayList<PageItem> items = new ArrayList<PageItem>();
	private final Scroller scroller;
	private final Runnable endScrollRunnable = new ScrollStateResetTask(this);
	/**
	 * A move must travel more than this many pixels sideways, and more sideways than down, before
	 * a drag starts.
	 */
	private final int touchSlop;
	private final int minimumVelocity;
	private final int maximumVelocity;
	private final int flingDistance;

	private PagerAdapter adapter;
	private int curItem;
	private int scrollState = SCROLL_STATE_IDLE;
	private OnPageChangeListener pageChangeListener;
	private PageTransformer pageTransformer;

	/**
	 * Set from startDrag until endDrag; while set, onInterceptTouchEvent takes events from the
	 * children and move events scroll the pager.
	 */
	private boolean isBeingDragged;
	/**
	 * lastMotionX is the x of the last move applied to the scroll; initialMotionX and
	 * initialMotionY are the touch-down point, used for the total swipe length and the vertical
	 * check.
	 */
	private float lastMotionX;
	private float initialMotionX;
	private float initialMotionY;
	private VelocityTracker velocityTracker;

	public ViewPagerEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context, new QuintOutInterpolator());
		ViewConfiguration configuration = ViewConfiguration.get(context);
		float density = context.getResources().getDisplayMetrics().density;
		touchSlop = configuration.getScaledPagingTouchSlop();
		minimumVelocity = (int) (MIN_FLING_VELOCITY * density);
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
		flingDistance = (int) (MIN_FLING_DISTANCE * density);
	}

	/**
	 * The old adapter's pages are destroyed inside a startUpdate/finishUpdate pair before the new
	 * adapter is set; the pager then jumps to page 0 without animation and without calling
	 * onPageSelected.
	 */
	public void setAdapter(PagerAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.startUpdate(this);
			for (PageItem item : items) {
				this.adapter.destroyItem(this, item.position, item.object);
			}
			this.adapter.finishUpdate(this);
			items.clear();
			removeAllViews();
		}
		this.adapter = adapter;
		// Stops any settle, so a later computeScroll does not move the view on toward an old page.
		scroller.abortAnimation();
		curItem = 0;
		scrollTo(0, 0);
		if (adapter != null) {
			populate();
		}
		requestLayout();
	}

	public PagerAdapter getAdapter() {
		return adapter;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setPageTransformer(PageTransformer transformer) {
		pageTransformer = transformer;
	}

	public int getCurrentItem() {
		return curItem;
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		setCurrentItemInternal(item, smoothScroll, 0);
	}

	/**
	 * Clamps item to the adapter's range, so 7 with 5 pages becomes 4; a missing or empty adapter
	 * makes the call do nothing. velocity is the release speed and only shortens the animation.
	 */
	private void setCurrentItemInternal(int item, boolean smoothScroll, int velocity) {
		if (adapter == null || adapter.getCount() <= 0) {
			return;
		}
		item = Math.max(0, Math.min(item, adapter.getCount() - 1));
		boolean changed = curItem != item;
		curItem = item;
		populate();
		// Page n starts n widths to the right, so with a width of 720 page 2 sits at scrollX 1440.
		int destX = getWidth() * item;
		if (smoothScroll) {
			smoothScrollTo(destX, velocity);
		} else {
			// A pending settle is ended first so it cannot keep moving the view after the jump.
			completeScroll(false);
			scrollTo(destX, 0);
			pageScrolled(destX);
		}
		// onPageSelected fires as soon as the target is chosen, before a smooth scroll ends, and
		// not when the same page is chosen again.
		if (changed && pageChangeListener != null) {
			pageChangeListener.onPageSelected(item);
		}
	}

	void setScrollState(int newState) {
		if (scrollState == newState) {
			return;
		}
		scrollState = newState;
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(newState);
		}
	}

	/**
	 * Makes the pages next to the current one and drops the others.
	 */
	@SuppressWarnings("unchecked")
	void populate() {
		if (adapter == null) {
			return;
		}
		// Keeps positions start to end, the current page and one on each side clipped to the
		// adapter's range: with 5 pages, curItem 0 gives 0 to 1 and curItem 3 gives 2 to 4. With
		// count 0, end is -1 and no page is made.
		int count = adapter.getCount();
		int start = Math.max(0, curItem - 1);
		int end = Math.min(count - 1, curItem + 1);
		adapter.startUpdate(this);
		// Walks backwards so that removing by index does not skip the next item.
		for (int i = items.size() - 1; i >= 0; i--) {
			PageItem item = items.get(i);
			if (item.position < start || item.position > end) {
				items.remove(i);
				adapter.destroyItem(this, item.position, item.object);
			}
		}
		// Only missing positions are made; pages already kept are reused.
		for (int position = start; position <= end; position++) {
			if (itemAt(position) == null) {
				PageItem item = new PageItem();
				item.position = position;
				item.object = adapter.instantiateItem(this, position);
				items.add(item);
			}
		}
		Collections.sort(items, COMPARATOR);
		PageItem current = itemAt(curItem);
		adapter.setPrimaryItem(this, curItem, current != null ? current.object : null);
		adapter.finishUpdate(this);
	}

	private PageItem itemAt(int position) {
		for (PageItem item : items) {
			if (item.position == position) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Finds a child's page by asking the adapter; a child that matches no kept page gets null and
	 * is not laid out.
	 */
	private PageItem infoForChild(View child) {
		for (PageItem item : items) {
			if (adapter.isViewFromObject(child, item.object)) {
				return item;
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the whole size offered and makes every child exactly that size, so each page is
		// one pager wide and high.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the current page in view when the width changes: page 2 at a new width of 1280
		// sits at scrollX 2560.
		if (w != oldw) {
			completeScroll(false);
			scrollTo(curItem * w, 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			PageItem item = infoForChild(child);
			if (item != null) {
				// Page n is placed n widths from the left, so a page is shown by scrolling the
				// pager, not by moving children.
				int left = item.position * width;
				child.layout(left, 0, left + width, height);
			}
		}
		pageScrolled(getScrollX());
	}

	/**
	 * Tells the listener where the pages are and lets the transformer change each page.
	 */
	private void pageScrolled(int xpos) {
		// Before layout the width is zero, and the integer division below would throw.
		int width = getWidth();
		if (width == 0) {
			return;
		}
		// With width 720 and xpos 1000, position is 1 and the offset 280 pixels, about 0.389 of a
		// page.
		int position = xpos / width;
		int offsetPixels = xpos - position * width;
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, (float) offsetPixels / width, offsetPixels);
		}
		if (pageTransformer != null) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Each child gets its left edge relative to the visible area in pages: 0 when on
				// screen, -1 one page to the left, 1 one page to the right, fractions mid-scroll.
				pageTransformer.transformPage(child, (float) (child.getLeft() - xpos) / width);
			}
		}
	}

	private void smoothScrollTo(int x, int velocity) {
		int sx = getScrollX();
		int dx = x - sx;
		// No distance to cover: the pages are refreshed and the state goes idle at once, with no
		// animation.
		if (dx == 0) {
			completeScroll(false);
			populate();
			setScrollState(SCROLL_STATE_IDLE);
			return;
		}
		setScrollState(SCROLL_STATE_SETTLING);
		int width = Math.max(getWidth(), 1);
		// 250 ms plus 250 ms per page of distance, so half a page gives 375 ms. A release speed
		// can shorten it to 4000·|dx|/velocity (360 px at 2400 px/s gives 600 ms), and
		// MAX_SETTLE_DURATION caps the result.
		int duration = (int) ((1f + (float) Math.abs(dx) / width) * 250);
		if (velocity > 0) {
			duration = Math.min(duration, (int) (4000f * Math.abs(dx) / velocity));
		}
		scroller.startScroll(sx, 0, dx, 0, Math.min(duration, MAX_SETTLE_DURATION));
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the scroller's x, reports it through pageScrolled and asks for
		// another frame.
		if (!scroller.isFinished() && scroller.computeScrollOffset()) {
			int x = scroller.getCurrX();
			if (x != getScrollX()) {
				scrollTo(x, 0);
				pageScrolled(x);
			}
			postInvalidateOnAnimation();
			return;
		}
		// Also reached on ordinary redraws, where completeScroll does nothing unless the state is
		// settling.
		completeScroll(true);
	}

	/**
	 * Ends a settling scroll at its end point; the state goes back to idle right away or, with
	 * postEvents, on the next loop (ScrollStateResetTask).
	 */
	private void completeScroll(boolean postEvents) {
		if (scrollState != SCROLL_STATE_SETTLING) {
			return;
		}
		// Aborting moves the scroller to its end point, so reading x afterwards makes the view
		// jump to the destination.
		scroller.abortAnimation();
		int x = scroller.getCurrX();
		if (x != getScrollX()) {
			scrollTo(x, 0);
			pageScrolled(x);
		}
		if (postEvents) {
			post(endScrollRunnable);
		} else {
			endScrollRunnable.run();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// Up and cancel end any drag and leave the event to the children.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			endDrag();
			return false;
		}
		// Velocity is tracked from touch down, so the release speed covers the whole gesture even
		// before a drag starts.
		trackVelocity(ev);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = initialMotionX = ev.getX();
			initialMotionY = ev.getY();
			if (scrollState == SCROLL_STATE_SETTLING) {
				// Catching a settling page starts a drag at once.
				scroller.abortAnimation();
				startDrag();
			} else {
				isBeingDragged = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent.
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null || adapter.getCount() == 0) {
			return false;
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			lastMotionX = initialMotionX = ev.getX();
			initialMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isBeingDragged) {
				checkStartDrag(ev);
			}
			if (isBeingDragged) {
				float x = ev.getX();
				// The pager moves opposite to the finger: dragging 30 px left raises scrollX by
				// 30. The result is clamped between the first page (0) and the last (width ×
				// (count − 1)).
				float scrollX = getScrollX() + lastMotionX - x;
				lastMotionX = x;
				float last = (float) getWidth() * (adapter.getCount() - 1);
				int newX = (int) Math.max(0, Math.min(last, scrollX));
				scrollTo(newX, 0);
				pageScrolled(newX);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isBeingDragged) {
				// Pixels per second, capped at maximumVelocity; a positive value means the finger
				// moved right.
				velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
				int velocity = (int) velocityTracker.getXVelocity();
				int width = Math.max(getWidth(), 1);
				// currentPage is the page at the left edge and pageOffset how far past it, so
				// scrollX 1000 at width 720 gives page 1 with an offset of about 0.389.
				int currentPage = getScrollX() / width;
				float pageOffset = (float) (getScrollX() - currentPage * width) / width;
				int totalDelta = (int) (ev.getX() - initialMotionX);
				setCurrentItemInternal(determineTargetPage(currentPage, pageOffset, velocity, totalDelta), true,
						Math.abs(velocity));
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (isBeingDragged) {
				// A cancelled drag settles back on the page it was on.
				setCurrentItemInternal(curItem, true, 0);
			}
			endDrag();
			break;
		}
		return true;
	}

	/**
	 * A fast, long enough swipe moves one page its way; otherwise the nearer page wins.
	 */
	private int determineTargetPage(int currentPage, float pageOffset, int velocity, int deltaX) {
		// With both travel and speed past their limits, a finger moving right goes to currentPage
		// and one moving left to currentPage + 1. Otherwise offset 0.6 on page 1 gives page 2 and
		// offset 0.4 gives page 1. setCurrentItemInternal clamps results past the last page.
		if (Math.abs(deltaX) > flingDistance && Math.abs(velocity) > minimumVelocity) {
			return velocity > 0 ? currentPage : currentPage + 1;
		}
		return pageOffset >= 0.5f ? currentPage + 1 : currentPage;
	}

	private void checkStartDrag(MotionEvent ev) {
		// dx is measured from the last applied x and dy from the touch-down point.
		float dx = Math.abs(ev.getX() - lastMotionX);
		float dy = Math.abs(ev.getY() - initialMotionY);
		if (dx > touchSlop && dx > dy) {
			// Resets the reference so the first scroll step does not include the slop distance.
			lastMotionX = ev.getX();
			startDrag();
		}
	}

	private void startDrag() {
		isBeingDragged = true;
		if (getParent() != null) {
			// Keeps a scrolling parent from taking over the gesture once the pager owns it.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		setScrollState(SCROLL_STATE_DRAGGING);
	}

	private void trackVelocity(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void endDrag() {
		isBeingDragged = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		// adapterState stays null when no adapter is set.
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.position = curItem;
		if (adapter != null) {
			state.adapterState = adapter.saveState();
		}
		return state;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		// The adapter must be set before restore; without one the saved page and adapter state are
		// dropped.
		if (adapter != null) {
			adapter.restoreState(saved.adapterState, saved.loader);
			setCurrentItemInternal(saved.position, false, 0);
		}
	}

	/**
	 * The current page and the adapter's own state.
	 */
	public static class SavedState extends BaseSavedState {
		int position;
		Parcelable adapterState;
		/**
		 * The class loader the state was read with, passed on to restoreState; it is not written
		 * to the parcel.
		 */
		ClassLoader loader;

		@SuppressWarnings("unchecked")
		public static final Parcelable.Creator<SavedState> CREATOR = ParcelableCompat.newCreator(new SavedStateCreator());

		public SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in, ClassLoader loader) {
			super(in);
			// With no loader given, the one that loaded this class is used to read adapterState.
			if (loader == null) {
				loader = getClass().getClassLoader();
			}
			// Fields are read in the order writeToParcel writes them: position, then adapterState.
			position = in.readInt();
			adapterState = in.readParcelable(loader);
			this.loader = loader;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(position);
			out.writeParcelable(adapterState, flags);
		}
	}
}
