package com.alibaba.sdk.android.registry;

import java.util.List;
import java.util.Map;

/**
 * Services by the types they are registered under, each with optional params (e.g.
 * location_provider=native) that a lookup may ask for.
 */
public interface ServiceRegistry {

    /**
     * One service may be registered under several types and is then found by each.
     */
    void registerService(Class<?>[] types, Object service, Map<String, String> params);

    /** The first service of the type whose params hold all the given ones (null: any), or null. */
    <T> T getService(Class<T> type, Map<String, String> params);

    /** Every such service, in the order registered. */
    <T> List<T> getServices(Class<T> type, Map<String, String> params);
}
