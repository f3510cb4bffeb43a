/*
 * Forwards every touch the attached view receives to the goods ViewPager and returns whether the
 * pager consumed it, so swipes on that view move the pager.
 */
package com.ixtelin.online;

import android.view.MotionEvent;
import android.view.View;

class LifeShopTouchListener implements View.OnTouchListener {
        final LifeShopGoods lifeShopGoods;

        LifeShopTouchListener(LifeShopGoods lifeShopGoods2) {
            lifeShopGoods = lifeShopGoods2;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return lifeShopGoods.viewPager.dispatchTouchEvent(event);
        }
    }
