/*
 * Gson TypeToken subclass capturing MsgBean<GuideGoods>, so a single-result goods detail response
 * can be parsed with its generic type kept intact.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.service.util.MsgBean;

class GoodsDetailTypeToken extends TypeToken<MsgBean<GuideGoods>> {
        final GoodsDetail detailActivity;

        GoodsDetailTypeToken(GoodsDetail goodsDetail) {
            detailActivity = goodsDetail;
        }
    }
