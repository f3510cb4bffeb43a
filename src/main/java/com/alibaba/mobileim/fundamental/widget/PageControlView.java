/*
 * Binding makes one ImageView dot for each child the scroller has then, and sets this view as the
 * scroller's listener, replacing any earlier one. Each screen change re-marks the dots and passes
 * the page to the optional callback.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.mobileim.utility.ResourceLoader;

/**
 * The dots under the smiley pages: one a page of the bound ViewScroller, the current one marked;
 * its callback hears each page turned to.
 */
public class PageControlView extends LinearLayout {
	private scrollSreenCallback callback;

	public interface scrollSreenCallback {
		void callback(int page);
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollToScreenCallback(scrollSreenCallback callback) {
		this.callback = callback;
	}

	public void bindScrollViewGroup(ViewScroller scroller) {
		// Rebinding drops the old dots; pages added after binding get none.
		removeAllViews();
		for (int i = 0; i < scroller.getChildCount(); i++) {
			addView(new ImageView(getContext()));
		}
		scroller.setOnScreenChangeListener(new ViewScroller.OnScreenChangeListener() {
			@Override
			public void onScreenChange(int screen) {
				showPage(screen);
				if (callback != null) {
					callback.callback(screen);
				}
			}
		});
		showPage(scroller.getCurrentScreen());
	}

	private void showPage(int page) {
		// Both drawables are looked up by name on every page change.
		int selected = ResourceLoader.getIdByName(getContext(), "drawable", "aliwx_selected");
		int unselected = ResourceLoader.getIdByName(getContext(), "drawable", "aliwx_unselected");
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i == page ? selected : unselected);
		}
	}
}
