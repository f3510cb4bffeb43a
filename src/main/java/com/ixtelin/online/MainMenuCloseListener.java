/*
 * Hides the main activity's shade view whenever the sliding menu closes, undoing what
 * MainMenuOpenListener shows on open, and prints a trace line.
 */
package com.ixtelin.online;

import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

class MainMenuCloseListener implements SlidingMenu.OnCloseListener {
        final MainActivity mainActivity;

        MainMenuCloseListener(MainActivity main) {
            mainActivity = main;
        }

        @Override
        public void onClose() {
            System.out.println("menu is Close...................");
            mainActivity.shadeView.setVisibility(View.GONE);
        }
    }
