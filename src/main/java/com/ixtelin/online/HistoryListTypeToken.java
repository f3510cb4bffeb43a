/*
 * Gson TypeToken subclass that captures ResultListBean<HistoryGoods>, the generic shape used to
 * parse a page of history goods for HistoryListActivity.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.HistoryGoods;
import com.ixtelin.service.util.ResultListBean;

class HistoryListTypeToken extends TypeToken<ResultListBean<HistoryGoods>> {
        final HistoryListActivity historyActivity;

        HistoryListTypeToken(HistoryListActivity listActivity) {
            historyActivity = listActivity;
        }
    }
