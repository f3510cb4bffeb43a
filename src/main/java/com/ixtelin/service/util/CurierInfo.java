package com.ixtelin.service.util;

import java.util.List;

/**
 * The courier query reply: status "200" with the steps newest first, or a message.
 */
public class CurierInfo {
    /**
     * A string, so it is compared with "200" as text.
     */
    private String status;
    private String message;
    /**
     * Left null by Gson when the reply has no data.
     */
    private List<CurierDataItem> data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<CurierDataItem> getData() {
        return data;
    }
}
