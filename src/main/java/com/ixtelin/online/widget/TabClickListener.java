/*
 * Click handler for one tab; it switches the strip's pager to the page index captured at
 * construction.
 */
package com.ixtelin.online.widget;

import android.view.View;

class TabClickListener implements View.OnClickListener {
    private final int position;

    final PagerSlidingTabStrip strip;

    TabClickListener(PagerSlidingTabStrip strip, int position) {
        this.strip = strip;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        strip.pager.setCurrentItem(position);
    }
}
