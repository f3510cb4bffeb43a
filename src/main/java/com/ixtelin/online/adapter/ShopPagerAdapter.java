/*
 * Supplies a pager with one tab per category. Position 0 gets a new OneYuanCurrentFragment and
 * every other position a new OneYuanNextFragment. Tab titles are the category names, and the page
 * count is the list size, or zero when the list is null.
 */
package com.ixtelin.online.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.ixtelin.online.data.Category;
import com.ixtelin.online.fragment.OneYuanCurrentFragment;
import com.ixtelin.online.fragment.OneYuanNextFragment;

import java.util.List;

public class ShopPagerAdapter extends FragmentPagerAdapter{
    List<Category> categories;

    public ShopPagerAdapter(FragmentManager fm, List<Category> categories) {
        super(fm);
        this.categories = categories;
    }

    @Override
    public Fragment getItem(int position) {
        Log.e("xxx", "Fragment getItem" + position);
        if(position == 0){
            return OneYuanCurrentFragment.newInstance();
        }
        return OneYuanNextFragment.newInstance();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles index the list directly, so the category order must match the tab order.
        return categories.get(position).getName();
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }
}
