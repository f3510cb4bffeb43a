package com.ixtelin.service.util;

import java.util.List;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.online.data.Subscribe;

/**
 * A life shop reply: the shop and a page of its goods.
 */
public class LifeGoodsListResultBean extends SimpleBean {
    /**
     * The keys "result" (the shop) and "results" (the goods) differ by one letter and must stay as
     * they are.
     */
    private Subscribe result;
    private List<GuideGoods> results;

    public Subscribe getResult() {
        return result;
    }

    public List<GuideGoods> getResults() {
        return results;
    }
}
