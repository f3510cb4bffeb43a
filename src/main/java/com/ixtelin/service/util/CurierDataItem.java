package com.ixtelin.service.util;

/**
 * One step of a parcel's route from the courier query: where and when.
 */
public class CurierDataItem {
    /**
     * The step's text, not an Android Context.
     */
    private String context;
    private String time;

    public String getContext() {
        return context;
    }

    public String getTime() {
        return time;
    }
}
