/*
 * Opens the bargain history screen for a tapped row, passing that row's goods id as
 * extra_goods_id; taps do nothing unless the list shows history type 2.
 */
package com.ixtelin.online;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixtelin.online.data.HistoryGoods;

class HistoryItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        final HistoryListActivity historyActivity;

        HistoryItemClickListener(HistoryListActivity listActivity) {
            historyActivity = listActivity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (historyActivity.historyType == 2) { // 抢购
                Intent intent = new Intent(historyActivity, BargainHistoryActivity.class);
                // position indexes historyItems directly, so the list's adapter must show that
                // list in the same order, with no header rows shifting the positions.
                intent.putExtra("extra_goods_id", ((HistoryGoods) historyActivity.historyItems.get(position)).getId());
                historyActivity.startActivity(intent);
            }
        }
    }
