package com.ixtelin.service.util;

import java.util.List;
import com.ixtelin.online.data.Comment;
import com.ixtelin.online.data.GuideGoods;

/**
 * The shop goods detail reply: the goods and its comments.
 */
public class ShopGoodsDetailsResultBean extends SimpleBean {
    /**
     * "result" is the goods and "results" the comments, as the reply names them.
     */
    private GuideGoods result;
    private List<Comment> results;

    public GuideGoods getResult() {
        return result;
    }

    public List<Comment> getResults() {
        return results;
    }
}
