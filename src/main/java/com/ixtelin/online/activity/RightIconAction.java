/*
 * Right action-bar icon added by setRightIcon when the right side has no child yet; a tap reports
 * ACTION_RIGHT to the activity's onNavigationAction.
 */
package com.ixtelin.online.activity;

import android.view.View;

import com.ixtelin.online.widget.CustomActionBar;

class RightIconAction extends CustomActionBar.Action {

    final BaseActivity activity;

    RightIconAction(BaseActivity activity, int drawableId) {
        super(drawableId);
        this.activity = activity;
    }

    @Override
    public void performAction(View v) {
        activity.onNavigationAction(BaseActivity.ACTION_RIGHT);
    }

}
