/*
 * Each registration becomes one Entry in a copy-on-write list, which lookups walk as a snapshot;
 * getService returns the first result of getServices, so the earliest matching registration wins.
 */
package com.alibaba.sdk.android.registry.impl;

import com.alibaba.sdk.android.registry.ServiceRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultServiceRegistry implements ServiceRegistry {

    private final List<Entry> entries = new CopyOnWriteArrayList<Entry>();

    @Override
    public void registerService(Class<?>[] types, Object service, Map<String, String> params) {
        // Null params are stored as an empty map, so such a service matches only a lookup whose
        // params are null or empty.
        entries.add(new Entry(Arrays.asList(types), service,
                params == null ? Collections.<String, String>emptyMap() : params));
    }

    @Override
    public <T> T getService(Class<T> type, Map<String, String> params) {
        List<T> services = getServices(type, params);
        return services.isEmpty() ? null : services.get(0);
    }

    @Override
    public <T> List<T> getServices(Class<T> type, Map<String, String> params) {
        List<T> services = new ArrayList<T>();
        for (Entry entry : entries) {
            // An entry matches when it was registered under exactly this class and its params hold
            // every asked pair with an equal value; for example, asking for
            // location_provider=native finds SystemLocationProvider.
            if (entry.types.contains(type)
                    && (params == null || entry.params.entrySet().containsAll(params.entrySet()))) {
                services.add(type.cast(entry.service));
            }
        }
        return services;
    }

    private static final class Entry {
        final List<Class<?>> types;
        final Object service;
        final Map<String, String> params;

        Entry(List<Class<?>> types, Object service, Map<String, String> params) {
            this.types = types;
            this.service = service;
            this.params = params;
        }
    }
}
