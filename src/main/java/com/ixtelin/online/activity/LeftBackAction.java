/*
 * Left action-bar action added by setLeftIcon; a tap reports ACTION_LEFT to the activity's
 * onNavigationAction, which by default finishes the screen.
 */
package com.ixtelin.online.activity;

import android.view.View;

import com.ixtelin.online.widget.CustomActionBar;

class LeftBackAction extends CustomActionBar.Action {

    final BaseActivity activity;

    LeftBackAction(BaseActivity activity, int drawableId) {
        super(drawableId);
        this.activity = activity;
    }

    @Override
    public void performAction(View view) {
        activity.onNavigationAction(BaseActivity.ACTION_LEFT);
    }

}
