/*
 * Right action-bar action added by setupActionBar when a right icon id is given; a tap reports
 * ACTION_RIGHT, which the base onNavigationAction ignores.
 */
package com.ixtelin.online.activity;

import android.view.View;

import com.ixtelin.online.widget.CustomActionBar;

class RightClickAction extends CustomActionBar.Action {

    final BaseActivity activity;

    RightClickAction(BaseActivity activity, int drawableId) {
        super(drawableId);
        this.activity = activity;
    }

    @Override
    public void performAction(View view) {
        activity.onNavigationAction(BaseActivity.ACTION_RIGHT);
    }
}
