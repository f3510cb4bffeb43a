// Stands in for the Android-PullToRefresh library's base view (com.handmark.pulltorefresh.library,
// which no registry serves). A vertical layout of a header, the list or grid, and a footer: a
// drag down at the top of the list shows the header and, let go far enough, refreshes; a drag
// up at the bottom does the same with the footer (the app loads its next page then). The view
// stays refreshing until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * T must be an AbsListView in this stub, while the library's base takes any View, as its scroll
 * view and web view versions show.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {
	/** Pulled distances count half, so the list follows the finger at half speed. */
	private static final float FRICTION = 2f;
	private static final int RELEASE_DISTANCE_DP = 60;

	/**
	 * This stub has four modes; the library's Mode also has MANUAL_REFRESH_ONLY.
	 */
	public enum Mode {
		/** No pulling. */
		DISABLED,
		/** Pulled down from the top. */
		PULL_FROM_START,
		/** Pulled up from the bottom. */
		PULL_FROM_END,
		/** Either. */
		BOTH
	}

	public interface OnRefreshListener<V extends AbsListView> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final Loading header;
	private final Loading footer;
	private final int touchSlop;
	private final int releaseDistance;
	/**
	 * The default here is BOTH until setMode is called, unlike the library, which defaults to
	 * pulling from the start only.
	 */
	private Mode mode = Mode.BOTH;
	private Mode currentMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private String pullLabel = "Pull to refresh";
	private String releaseLabel = "Release to refresh";
	private String refreshingLabel = "Loading...";
	private boolean refreshing;
	/** The direction being pulled, or null when no pull is going on. */
	private Mode pulling;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		releaseDistance = (int) (RELEASE_DISTANCE_DP * getResources().getDisplayMetrics().density);
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setId(android.R.id.list);
		refreshableView.setVisibility(VISIBLE);
		header = new Loading(context);
		footer = new Loading(context);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/** The list or grid inside, made from this view's XML attributes. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		refreshableView.setOnScrollListener(listener);
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	/** Which pulls are allowed; BOTH unless set. */
	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/** The direction of the latest pull. */
	public Mode getCurrentMode() {
		return currentMode;
	}

	public void setPullLabel(String label) {
		pullLabel = label;
	}

	public void setReleaseLabel(String label) {
		releaseLabel = label;
	}

	public void setRefreshingLabel(String label) {
		refreshingLabel = label;
	}

	/** Ends a refresh: the header or footer closes and the next pull may start. */
	public void onRefreshComplete() {
		refreshing = false;
		// In this stub the header and footer shut at once, whereas the library scrolls them back
		// smoothly.
		header.show(0, null, false);
		footer.show(0, null, false);
	}

	private boolean allows(Mode direction) {
		return mode == Mode.BOTH || mode == direction;
	}

	private boolean atTop() {
		T v = refreshableView;
		return v.getChildCount() == 0
				|| (v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= v.getPaddingTop());
	}

	private boolean atBottom() {
		T v = refreshableView;
		int last = v.getChildCount() - 1;
		return last < 0 || (v.getLastVisiblePosition() == v.getCount() - 1
				&& v.getChildAt(last).getBottom() <= v.getHeight() - v.getPaddingBottom());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (refreshing || mode == Mode.DISABLED) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = null;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			if (dy > touchSlop && allows(Mode.PULL_FROM_START) && atTop()) {
				pulling = Mode.PULL_FROM_START;
			} else if (dy < -touchSlop && allows(Mode.PULL_FROM_END) && atBottom()) {
				pulling = Mode.PULL_FROM_END;
			}
			return pulling != null;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing || mode == Mode.DISABLED) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// reached only when the list took no part of the touch, e.g. when it is empty
			downY = event.getY();
			pulling = null;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pulling == null) {
				onInterceptTouchEvent(event);
			}
			if (pulling != null) {
				int distance = pulledDistance(event);
				loading(pulling).show(distance, distance >= releaseDistance ? releaseLabel : pullLabel, false);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (pulling != null && pulledDistance(event) >= releaseDistance) {
				startRefresh(pulling);
			} else if (pulling != null) {
				loading(pulling).show(0, null, false);
			}
			pulling = null;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (pulling != null) {
				loading(pulling).show(0, null, false);
			}
			pulling = null;
			return true;
		}
		return true;
	}

	private int pulledDistance(MotionEvent event) {
		float dy = event.getY() - downY;
		return (int) Math.max(0, (pulling == Mode.PULL_FROM_START ? dy : -dy) / FRICTION);
	}

	private Loading loading(Mode direction) {
		return direction == Mode.PULL_FROM_END ? footer : header;
	}

	private void startRefresh(Mode direction) {
		refreshing = true;
		currentMode = direction;
		loading(direction).show(releaseDistance, refreshingLabel, true);
		if (listener != null) {
			listener.onRefresh(this);
		}
	}

	/** The header or footer: a spinner while refreshing and a label. */
	private static class Loading extends LinearLayout {
		private final ProgressBar progress;
		private final TextView label;

		Loading(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			label = new TextView(context);
			label.setPadding(8, 0, 8, 0);
			addView(progress);
			addView(label);
		}

		void show(int height, String text, boolean spinning) {
			getLayoutParams().height = height;
			label.setText(text);
			progress.setVisibility(spinning ? View.VISIBLE : View.GONE);
			requestLayout();
		}
	}
}
