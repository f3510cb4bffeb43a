/*
 * Keeps the page indicator text in step with the selected page of the goods pager; the two scroll
 * callbacks do nothing.
 */
package com.ixtelin.online;

import android.support.v4.view.ViewPager;

class LifeShopPageListener implements ViewPager.OnPageChangeListener {
        final LifeShopGoods lifeShopGoods;

        LifeShopPageListener(LifeShopGoods lifeShopGoods2) {
            lifeShopGoods = lifeShopGoods2;
        }

        @Override
        public void onPageSelected(int position) {
            // position is zero-based, so the label gets position + 1: selecting the first page
            // passes 1. While goods is null the text is left alone.
            if (lifeShopGoods.goods != null) {
                lifeShopGoods.indexText.setText(lifeShopGoods.buildPageIndex(position + 1));
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }
