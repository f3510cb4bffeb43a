/*
 * Captures the generic type ResultListBean<GuideGoods> as a Gson TypeToken, so that
 * JSONUtils.fromJson can parse HomeFragment2's load-more reply into typed GuideGoods items.
 */
package com.ixtelin.online.fragment;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.service.util.ResultListBean;

class GuideGoodsResultType extends TypeToken<ResultListBean<GuideGoods>> {
    final HomeFragment2 fragment;

    GuideGoodsResultType(HomeFragment2 fragment) {
        super();
        this.fragment = fragment;
    }
}
