/*
 * Shows the main activity's shade view over the content when the sliding menu opens;
 * MainMenuCloseListener hides it again on close.
 */
package com.ixtelin.online;

import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

class MainMenuOpenListener implements SlidingMenu.OnOpenListener {
        final MainActivity mainActivity;

        MainMenuOpenListener(MainActivity main) {
            mainActivity = main;
        }

        @Override
        public void onOpen() {
            System.out.println("menu is open............");
            mainActivity.shadeView.setVisibility(View.VISIBLE);
        }
    }
