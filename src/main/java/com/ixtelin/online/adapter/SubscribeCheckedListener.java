/*
 * Passes a user's check-box toggle for one Subscribe to the MySubscribe activity's
 * toggleSelection. Changes made in code, such as the reset in getView, are ignored because the box
 * is not pressed.
 */
package com.ixtelin.online.adapter;

import android.widget.CompoundButton;

import com.ixtelin.online.data.Subscribe;

class SubscribeCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final SubscribeAdapter adapter;
    private final Subscribe subscribe;

    SubscribeCheckedListener(SubscribeAdapter adapter, Subscribe subscribe) {
        this.adapter = adapter;
        this.subscribe = subscribe;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isPressed())
            adapter.activity.toggleSelection(subscribe);
    }
}
