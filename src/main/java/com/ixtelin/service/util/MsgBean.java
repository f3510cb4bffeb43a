package com.ixtelin.service.util;

/**
 * A reply carrying one result object.
 */
public class MsgBean<T> extends SimpleBean {
    /**
     * T is erased at runtime, so parse with the TypeToken overload to get a real T.
     */
    private T result;

    public T getResult() {
        return result;
    }
}
