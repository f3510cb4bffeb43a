/*
 * Text action added by setRightText when the right side is empty; a tap reports ACTION_RIGHT to
 * onNavigationAction, where the base activity does nothing.
 */
package com.ixtelin.online.activity;

import android.view.View;

import com.ixtelin.online.widget.CustomActionBar;

class RightTextAction extends CustomActionBar.Action {

    final BaseActivity activity;

    RightTextAction(BaseActivity activity, int drawableId) {
        super(drawableId);
        this.activity = activity;
    }

    @Override
    public void performAction(View view) {
        activity.onNavigationAction(BaseActivity.ACTION_RIGHT);
    }

}
