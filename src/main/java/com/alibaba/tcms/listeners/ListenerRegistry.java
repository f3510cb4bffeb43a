/*
 * Process-wide singleton that keeps lifecycle and client listeners in two concurrent maps, each
 * keyed by the listener's runtime class name, so registering a second instance of the same class
 * replaces the first. Callers add listeners and later read the collections back to dispatch
 * events. The lifecycle map is handed out directly, so callers see later additions and can modify
 * it.
 */
package com.alibaba.tcms.listeners;

import com.alibaba.tcms.utils.PushLog;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 注册监听者
 */
public class ListenerRegistry
{
    private static final String tag  = ListenerRegistry.class.getSimpleName();
    private static ListenerRegistry instance = new ListenerRegistry();

    public static ListenerRegistry getInstance()
    {
        return instance;
    }
    private Map<String, LifecycleListener> lifecycleListeners = new ConcurrentHashMap<String, LifecycleListener>();
    private Map<String, ClientListener> clientListeners = new ConcurrentHashMap<String, ClientListener>();
    public void addLifecycleListener(LifecycleListener lifecycListener)
    {
        // Null lifecycle listeners are silently ignored.
        if (lifecycListener != null)
        {
            lifecycleListeners.put(lifecycListener.getClass().getName(), lifecycListener);
            logListeners();
        }
    }
    
    public Map<String, LifecycleListener> getLifecycleListeners() {
        return lifecycleListeners;
    }
    public void addClientListener(ClientListener clientListener)
    {
        // There is no null check here, so a null listener throws NullPointerException from
        // getClass().
        clientListeners.put(clientListener.getClass().getName(), clientListener);
    }

    public Collection<ClientListener> getClientListeners()
    {
        // This is the map's live values view; iteration over a ConcurrentHashMap view is weakly
        // consistent, so concurrent adds never throw ConcurrentModificationException.
        return clientListeners.values();
    }
    private void logListeners()
    {
        // Logs every registered key and listener, and runs after each successful add.
        Iterator<Entry<String, LifecycleListener>> iterator = lifecycleListeners.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<java.lang.String, com.alibaba.tcms.listeners.LifecycleListener> entry = (Map.Entry<java.lang.String, com.alibaba.tcms.listeners.LifecycleListener>) iterator
                    .next();
            PushLog.i(tag, "key:" + entry.getKey() + "---value:" + entry.getValue());
        }
    }
}
