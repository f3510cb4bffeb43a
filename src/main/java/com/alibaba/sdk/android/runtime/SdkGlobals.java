/*
 * Holds static state shared across the process: an SDK tag, an initialization flag, the
 * application context, a cached Boolean flag, and a service registry and executor built when the
 * class loads.
 */
package com.alibaba.sdk.android.runtime;

import android.content.Context;

import com.alibaba.sdk.android.executor.ExecutorService;

import java.util.concurrent.locks.ReentrantLock;

public final class SdkGlobals {
    public static String sdkTag;
    
    public static final ReentrantLock lock = new ReentrantLock();
    
    public static volatile boolean initialized;
    public static volatile Context appContext;
    
    public static volatile Boolean cachedFlag;
    
    public static com.alibaba.sdk.android.registry.ServiceRegistry registry;
    public static ExecutorService executor;
    
    static {
	registry = new com.alibaba.sdk.android.registry.impl.DefaultServiceRegistry();
	executor = new com.alibaba.sdk.android.executor.impl.DefaultExecutorService();
    }
    
    public static Boolean getCachedFlag() {
	try {
	    // Reading under the shared lock orders this read after any other section that holds the
	    // same lock.
	    lock.lock();
	    return cachedFlag;
	} finally {
	    lock.unlock();
	}
    }
}
