/*
 * Confirm action for HomeFragment2's login dialog: when the user confirms, it starts the Login
 * activity from the fragment's host activity.
 */
package com.ixtelin.online.fragment;

import android.content.Intent;

import com.ixtelin.online.Login;
import com.ixtelin.online.util.DialogHelper;

class LoginRedirectListener implements DialogHelper.OnConfirmListener {

    final HomeFragment2 fragment;

    LoginRedirectListener(HomeFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        Intent intent = new Intent(fragment.activity, Login.class);
        fragment.startActivity(intent);
    }
}
