/*
 * Left action-bar action added by setupActionBar when a left icon id is given; a tap reports
 * ACTION_LEFT, which finishes the screen by default.
 */
package com.ixtelin.online.activity;

import android.view.View;

import com.ixtelin.online.widget.CustomActionBar;

class LeftClickAction extends CustomActionBar.Action {

    final BaseActivity activity;

    LeftClickAction(BaseActivity activity, int drawableId) {
        super(drawableId);
        this.activity = activity;
    }

    @Override
    public void performAction(View view) {
        activity.onNavigationAction(BaseActivity.ACTION_LEFT);
    }

}
