package com.alibaba.tcms;

import android.content.Context;
import android.os.PowerManager;

/**
 * 推送通道的唤醒锁: 推送服务以其 context 创建, 之后 getInstance(null) 取回同一个
 */
public class WakeLockManager {

    private static WakeLockManager instance;

    private final Context context;

    private final PowerManager.WakeLock wakeLock;

    private WakeLockManager(Context context) {
        this.context = context;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tcms:push");
        // Not reference counted: one release() frees the lock however many acquire() calls came
        // before.
        wakeLock.setReferenceCounted(false);
    }

    /**
     * @return the manager of the application the context belongs to, or with a null context the
     * one made last; null while none was made.
     */
    public static synchronized WakeLockManager getInstance(Context context) {
        // Compared by identity with the application context, so any context of the same app reuses
        // the manager.
        if (context != null && (instance == null || instance.context != context.getApplicationContext())) {
            instance = new WakeLockManager(context.getApplicationContext());
        }
        return instance;
    }

    public void acquireWakeLock() {
        // No timeout: the lock is held until releaseWakeLock().
        wakeLock.acquire();
    }

    public void releaseWakeLock() {
        wakeLock.release();
    }
}
