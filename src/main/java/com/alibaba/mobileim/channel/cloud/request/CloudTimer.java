package com.alibaba.mobileim.channel.cloud.request;

import com.alibaba.mobileim.channel.util.WxLog;

/**
 * Measures and logs how long a cloud request takes. The label records whether the tcp or the http
 * path was used.
 */
public class CloudTimer {

    private long startTime;
    private String label;

    /**
     * The enable flag only selects the " use tcp" or " use http" suffix added to the label.
     */
    public CloudTimer(String label, boolean enable){
        this.label = label;
        if(enable){
            this.label += " use tcp";
        } else {
            this.label += " use http";
        }
    }

    public void start(){
        startTime = System.currentTimeMillis();
    }

    /**
     * Measures from the last start() call. Without one, startTime is 0 and the result is the
     * current epoch time in milliseconds.
     */
    public long logElapsed(){
        long ms = System.currentTimeMillis()-startTime;
        WxLog.i("CloudPref", label + " time cost(ms):" + ms);
        return ms;
    }

}
