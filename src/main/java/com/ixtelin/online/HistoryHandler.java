/*
 * Handles messages for the history list; only what == 134 acts, re-applying for the goods item
 * whose id arrives in arg1.
 */
package com.ixtelin.online;

import android.os.Handler;
import android.os.Message;

import com.ixtelin.service.util.HttpUtilsHelp;

class HistoryHandler extends Handler {
        final HistoryListActivity historyActivity;

        HistoryHandler(HistoryListActivity listActivity) {
            historyActivity = listActivity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 134:
                // Without a logged-in user the request is skipped and login is started instead.
                if (historyActivity.user == null) {
                    historyActivity.startLogin();
                    return;
                }
                int goodsId = msg.arg1;
                // History type 1 sends request type 3; any other history type, such as 2, sends 4.
                int type = historyActivity.historyType == 1 ? 3 : 4;

                // A non-cancelable dialog is shown before the request, and the reply is routed to
                // the activity's ResponseCallback tagged 4169.
                historyActivity.showNonCancelableDialog(null);
                HttpUtilsHelp httpHelper4 = new HttpUtilsHelp(historyActivity);
                httpHelper4.applyAgain(historyActivity.userId, goodsId, type, historyActivity.new ResponseCallback(4169));
                break;
            default:
                break;
            }
        }
    }
