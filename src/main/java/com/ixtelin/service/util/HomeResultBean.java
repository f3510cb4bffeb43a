package com.ixtelin.service.util;

import java.util.List;
import com.ixtelin.online.data.ActivityBean;
import com.ixtelin.online.data.GuideGoods;

/**
 * The home page reply: the slides, the ad goods and the first page of hot goods.
 */
public class HomeResultBean extends SimpleBean {
    /**
     * Field names must match the JSON keys as spelled; a missing key leaves the list null.
     */
    private List<ActivityBean> activitys;
    private List<GuideGoods> adgoods;
    private List<GuideGoods> hotgoods;

    public List<ActivityBean> getActivitys() {
        return activitys;
    }

    public List<GuideGoods> getAdgoods() {
        return adgoods;
    }

    public List<GuideGoods> getHotgoods() {
        return hotgoods;
    }
}
