/*
 * Supplies a pager with one tab per category. Position 0 gets a BargainListFragment and every
 * later position a BargainListFragment2, each created fresh by getItem. Titles are the category
 * names, and the count is the list size, or zero for a null list.
 */
package com.ixtelin.online.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.ixtelin.online.data.Category;
import com.ixtelin.online.fragment.BargainListFragment;
import com.ixtelin.online.fragment.BargainListFragment2;

import java.util.List;

public class HomePagerAdapter extends FragmentPagerAdapter {
    List<Category> categories;

    public HomePagerAdapter(FragmentManager fm, List<Category> categories) {
        super(fm);
        this.categories = categories;
    }

    @Override
    public Fragment getItem(int position) {
        Log.e("xxx", "Fragment getItem" + position);
        if(position == 0){
            return  BargainListFragment.newInstance();
        }else {
            return BargainListFragment2.newInstance();
        }

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }
}
