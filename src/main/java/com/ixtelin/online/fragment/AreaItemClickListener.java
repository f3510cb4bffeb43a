/*
 * Handles taps in one level of the region list and steps one level down per tap. The tapped row's
 * name is stored on the host activity. At levels 1 and 2, a new LocalAreaFragment for the next
 * level is shown, keyed by that row's index. At level 3 the choice ends with onAddImage.
 */
package com.ixtelin.online.fragment;

import android.view.View;
import android.widget.AdapterView;

class AreaItemClickListener implements AdapterView.OnItemClickListener {

    final LocalAreaFragment fragment;

    AreaItemClickListener(LocalAreaFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String provinceName = null;
        int zParId = 0;
        provinceName = fragment.adapter.getCityName2(position);
        // The row's index becomes the parentId that the next level's fragment passes to getAreas
        // in its onResume.
        zParId = fragment.adapter.getIndex2(position);
        LocalAreaFragment jobListView = null;
        if (fragment.level == 1) {
            fragment.localAreaActivity.setProvinceName(provinceName);
            jobListView = new LocalAreaFragment();
            jobListView.setAreaParams(2, zParId);
            fragment.localAreaActivity.showFragment(jobListView);
        } else if (fragment.level == 2) {
            fragment.localAreaActivity.setCityName(provinceName);
            jobListView = new LocalAreaFragment();
            jobListView.setAreaParams(3, zParId);
            fragment.localAreaActivity.showFragment(jobListView);
        } else if (fragment.level == 3) {
            fragment.localAreaActivity.setZoneName(provinceName);
            fragment.localAreaActivity.onAddImage();
        }
    }
}
