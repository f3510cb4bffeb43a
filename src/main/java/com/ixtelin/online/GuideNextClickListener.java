/*
 * Click handler for the button on the last guide page: it calls saveAppVersion and then goToMain
 * on the guide activity, in that order.
 */
package com.ixtelin.online;

import android.view.View;

class GuideNextClickListener implements View.OnClickListener {
        final GuidePagerAdapter pagerAdapter;

        GuideNextClickListener(GuidePagerAdapter adapter) {
            pagerAdapter = adapter;
        }

        @Override
        public void onClick(View v) {
            pagerAdapter.guideActivity.saveAppVersion();
            pagerAdapter.guideActivity.goToMain();
        }
    }
