/*
 * Sorts ViewPagerEx page items by ascending position; the untyped compare casts both arguments, so
 * any other type throws ClassCastException.
 */
package com.ixtelin.online.slideimage;

import java.util.Comparator;

class PageItemComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
		return compareItems((ViewPagerEx.PageItem) lhs, (ViewPagerEx.PageItem) rhs);
    }

    public int compareItems(ViewPagerEx.PageItem lhs, ViewPagerEx.PageItem rhs) {
		return lhs.position - rhs.position;
    }
}
