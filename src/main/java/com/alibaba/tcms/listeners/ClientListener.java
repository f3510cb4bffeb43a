/*
 * Callback pair receiving an Android context and user id on attach and detach.
 */
package com.alibaba.tcms.listeners;

import android.content.Context;

public interface ClientListener
{

    public abstract void onAttach(Context context, String userId);

    public abstract void onDetach(Context context, String userId);
}
