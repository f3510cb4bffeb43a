/*
 * Backs a ViewPager of category tabs with fragments built in the constructor, so getItem hands out
 * the prebuilt instance for a position instead of creating one. Tab titles come from the category
 * names, and the tab count is the category list size, or zero when the list is null. On every
 * instantiateItem, the category id of a CategoryFragment is reapplied from the current list.
 */
package com.ixtelin.online.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.ixtelin.online.data.Category;
import com.ixtelin.online.fragment.CategoryFragment;
import com.ixtelin.online.fragment.HomeFragment2;
import com.ixtelin.online.fragment.SubjectFragment;
import com.ixtelin.online.fragment.TodayGoodsFragment;

import java.util.List;

/**
 * Tab 0 is the home fragment, tab 1 is today's goods, and every later tab is a category fragment
 * (the subject list for the category id -1, the subjects' type id).
 * All of them are built up front, one per category.
 */
public class CategoryFragmentPagerAdapter extends FragmentPagerAdapter {
	List<Category> categories;
	private Fragment[] fragments;
	private boolean[] loaded;
	private boolean isFirstTab;
	FragmentManager fragmentManager;
	public CategoryFragmentPagerAdapter(FragmentManager fm, List<Category> categories,boolean isFirstTab) {
		super(fm);
		this.fragmentManager = fm;
		this.isFirstTab = isFirstTab;
		this.categories = categories;
		// With a null or empty list the arrays stay null, and getCount then returns 0, so the
		// pager asks for no pages.
		if (this.categories != null && this.categories.size() > 0) {
			fragments = new Fragment[this.categories.size()];
			loaded = new boolean[this.categories.size()];
			for (int i = 0; i < this.categories.size(); i++) {
				if(i == 0){
					fragments[i] = HomeFragment2.newInstance();
				}else if(i == 1){
					fragments[i] = new TodayGoodsFragment();
				}else if(this.categories.get(i).getId() == -1){
					fragments[i] = SubjectFragment.newInstance();
				}else{
					fragments[i] = new CategoryFragment(this.categories.get(i).getId());
				}
				loaded[i] = false;
			}
		}
	}


	@Override
	public Fragment getItem(int position) {
		Log.e("xxx", "Fragment getItem" + position);
		// The modulo keeps the index inside the array: with 4 categories, position 5 maps to
		// fragment 1, and positions below the count map to themselves.
		return fragments[position % fragments.length];
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.e("xxx", "Fragment instantiateItem position = " + position);
		// The superclass first looks up an existing fragment by its tag in the fragment manager
		// and calls getItem only when none is found, so the returned fragment may be a restored
		// one rather than the one in the array.
		Fragment f = (Fragment) super.instantiateItem(container, position);
		String fragmentTag = f.getTag();
		Log.e("xxx", "Fragment instantiateItem fragmentTag = " + fragmentTag);
		// Resetting the id makes a reused or restored category fragment show the category now at
		// this position.
		if(f instanceof CategoryFragment){
			((CategoryFragment)f).setCategoryId(categories.get(position%getCount()).getId());
		}
		return f;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return categories.get(position % getCount()).getName();
	}

	@Override
	public int getCount() {
		return categories == null ? 0 : categories.size();
	}

}
