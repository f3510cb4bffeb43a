/*
 * Two no-argument callbacks a listener implements to hear of app visibility switches.
 */
package com.alibaba.tcms.listeners;

public interface LifecycleListener
{
    /**
     * 应用切换到后台
     */
    void onBackground();

    /**
     * 应用切换到前台
     */
    void onForeground();
}
