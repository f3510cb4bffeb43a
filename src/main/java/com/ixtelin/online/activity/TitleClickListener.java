/*
 * Click listener that setTitleIcon attaches to the action-bar title. Only a view with id
 * actionbar_title reports ACTION_TITLE to onNavigationAction; clicks from any other view are
 * ignored.
 */
package com.ixtelin.online.activity;

import android.view.View;

import com.ixtelin.online.R;

class TitleClickListener implements View.OnClickListener {

    final BaseActivity activity;

    TitleClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_title:
                activity.onNavigationAction(BaseActivity.ACTION_TITLE);
                break;

            default:
                break;
        }

    }

}
