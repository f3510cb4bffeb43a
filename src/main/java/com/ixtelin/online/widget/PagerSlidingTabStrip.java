/*
 * Mirrors a ViewPager in a scrolling row of text tabs. setViewPager builds one TextView per
 * adapter page in tabsContainer and installs PageListener. As the pager scrolls, onPageScrolled
 * stores currentPosition and currentOffset, scrolls the strip and invalidates, and onDraw uses
 * those two fields to place the indicator between the current tab and the next one. onPageSelected
 * recolours the titles, and an idle pager snaps the strip to the current tab; setItemWidth must be
 * called before setViewPager to take effect.
 */
package com.ixtelin.online.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtelin.online.R;

/**
 * A scrolling row of tabs, one per page of a ViewPager, titled by the adapter's page titles. A
 * line under the tabs follows the pager as it scrolls, the current tab's text is highlighted, and
 * tapping a tab shows its page (TabClickListener).
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	ViewPager pager;

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint();
	private final int indicatorHeight;
	private final int tabPadding;
	private final int selectedColor;
	private final int normalColor;
	/**
	 * 0 until setItemWidth is called, which leaves the tabs at WRAP_CONTENT width.
	 */
	private float itemWidth;
	private int currentPosition;
	/**
	 * Fraction from 0 to 1 of the way from currentPosition to the next page, as the pager reports
	 * it.
	 */
	private float currentOffset;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setFillViewport stretches the container to the strip's width when the tabs are narrower,
		// and setWillNotDraw(false) lets onDraw run so the indicator is drawn.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		float density = getResources().getDisplayMetrics().density;
		// Sizes given in dp are converted to pixels: at density 2.0 the line is 4 px tall and each
		// tab is padded 24 px on each side.
		indicatorHeight = (int) (2 * density);
		tabPadding = (int) (12 * density);
		selectedColor = getResources().getColor(R.color.main_red);
		normalColor = getResources().getColor(R.color.main_black);
		indicatorPaint.setColor(selectedColor);
	}

	/**
	 * How many tabs share the screen width, e.g. 2.0 gives each tab half of it. Unset, each tab is
	 * as wide as its title. Takes effect on setViewPager.
	 */
	public void setItemWidth(float tabsPerScreen) {
		itemWidth = tabsPerScreen;
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// setOnPageChangeListener replaces any listener already set on the pager.
		pager.setOnPageChangeListener(new PageListener());
		tabsContainer.removeAllViews();
		int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		// Example: a 1080 px screen with itemWidth 2.0 gives 540 px tabs; the cast truncates any
		// fraction.
		int width = itemWidth > 0 ? (int) (getResources().getDisplayMetrics().widthPixels / itemWidth)
				: LinearLayout.LayoutParams.WRAP_CONTENT;
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setOnClickListener(new TabClickListener(this, i));
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// Starting at the pager's current page with zero offset puts the indicator under that tab
		// before any scroll happens.
		currentPosition = pager.getCurrentItem();
		currentOffset = 0;
		updateTabColors(currentPosition);
		invalidate();
	}

	private void updateTabColors(int selected) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selected ? selectedColor : normalColor);
		}
	}

	/**
	 * Scrolls so the tab at position, moved on by offset pixels, sits near the left edge.
	 */
	private void scrollToChild(int position, int offset) {
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			// Subtracting four tab paddings leaves room to the left of the tab (96 px at 24 px
			// padding), and max keeps the scroll from going negative.
			scrollTo(Math.max(0, tab.getLeft() + offset - tabPadding * 4), 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		// Both edges are interpolated toward the next tab: at offset 0.5, going from a tab at
		// 0..200 to a next tab at 200..300, the line spans 100..250.
		if (currentOffset > 0 && next != null) {
			left += (next.getLeft() - left) * currentOffset;
			right += (next.getRight() - right) * currentOffset;
		}
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// The offset times the tab's width moves the strip along smoothly as the page
				// moves.
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			updateTabColors(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Once scrolling stops, the strip re-aligns to the page the pager settled on, with no
			// offset.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}
	}
}
