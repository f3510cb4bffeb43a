/*
 * Timer task run two seconds after a first back press; it clears MainActivity.backPressed, so the
 * next press asks again.
 */
package com.ixtelin.online;

import java.util.TimerTask;

class MainResetTask extends TimerTask {
        final MainActivity mainActivity;

        MainResetTask(MainActivity main) {
            mainActivity = main;
        }

        @Override
        public void run() {
            MainActivity.backPressed = false;
        }
    }
