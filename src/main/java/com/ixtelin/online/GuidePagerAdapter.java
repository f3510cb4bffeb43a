/*
 * Pages the guide activity's pre-built pageViews list through a ViewPager, adding and removing
 * those same View objects rather than inflating new ones. The key object for each page is the View
 * itself, which is why isViewFromObject compares by identity.
 */
package com.ixtelin.online;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

class GuidePagerAdapter extends PagerAdapter {
        final GuideActivity guideActivity;

        GuidePagerAdapter(GuideActivity guide) {
            guideActivity = guide;
        }

        @Override
        public int getCount() {
            return guideActivity.pageViews.size();
        }

        @Override
        public void destroyItem(View v, int position, Object arg2) {
            ((ViewPager) v).removeView(guideActivity.pageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View v, Object arg1) {
            return v == arg1;
        }

        @Override
        public Object instantiateItem(View v, int position) {
            ((ViewPager) v).addView(guideActivity.pageViews.get(position), 0);
            // findViewById searches the whole pager, so the button must exist in the last page's
            // layout. With a three-page list, only position 2 attaches the listener that ends the
            // guide.
            if (position == guideActivity.pageViews.size() - 1) {
                Button btn = (Button) v.findViewById(R.id.button);
                btn.setOnClickListener(new GuideNextClickListener(this));
            }
            return guideActivity.pageViews.get(position);
        }
    }
