package com.ixtelin.service.util;

import java.util.List;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.online.data.Subject;

/**
 * The subject detail reply: the subject and its goods.
 */
public class SubjectBean extends SimpleBean {
    /**
     * Keys as the reply spells them; a missing key leaves the field null.
     */
    private Subject result;
    private List<GuideGoods> results;

    public Subject getResult() {
        return result;
    }

    public List<GuideGoods> getResults() {
        return results;
    }
}
