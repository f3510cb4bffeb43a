/*
 * ScrollView that shows toggleView once the vertical scroll offset reaches anchorView's height and
 * hides it below that. Until bindViews supplies both views, scrolling changes nothing.
 */
package com.ixtelin.online.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class HeaderScrollView extends ScrollView {

    View anchorView;
    View toggleView;

    public HeaderScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (anchorView != null && toggleView != null){
            // For example, with an anchor height of 300, t 299 hides the view and t 300 shows it.
            if (t >= anchorView.getHeight()){
                toggleView.setVisibility(View.VISIBLE);
            }
            else{
                toggleView.setVisibility(View.GONE);
            }
        }
    }

    public void bindViews(View anchorView, View toggleView) {
        this.anchorView = anchorView;
        this.toggleView = toggleView;
    }
}
