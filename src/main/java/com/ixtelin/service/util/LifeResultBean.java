package com.ixtelin.service.util;

import java.util.List;
import com.ixtelin.online.data.Subscribe;

/**
 * The life page reply: the first and the second row of shops.
 */
public class LifeResultBean extends SimpleBean {
    /**
     * Names must match the reply's keys; a missing row stays null.
     */
    private List<Subscribe> results1;
    private List<Subscribe> results2;

    public List<Subscribe> getResults1() {
        return results1;
    }

    public List<Subscribe> getResults2() {
        return results2;
    }
}
