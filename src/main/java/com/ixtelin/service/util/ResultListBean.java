package com.ixtelin.service.util;

import java.util.List;

/**
 * A reply carrying a list (one page) of results.
 */
public class ResultListBean<T> extends SimpleBean {
    /**
     * Without a TypeToken the elements come back as Gson maps, not T.
     */
    private List<T> results;

    public List<T> getResults() {
        return results;
    }
}
