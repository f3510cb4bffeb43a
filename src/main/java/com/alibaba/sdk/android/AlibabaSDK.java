package com.alibaba.sdk.android;

import android.content.Context;

import com.alibaba.sdk.android.app.AppContext;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.location.LocationService;
import com.alibaba.sdk.android.location.LocationServiceImpl;
import com.alibaba.sdk.android.location.LocationServiceProvider;
import com.alibaba.sdk.android.location.SystemLocationProvider;
import com.alibaba.sdk.android.plugin.PluginConfigurations;
import com.alibaba.sdk.android.plugin.PluginContext;
import com.alibaba.sdk.android.plugin.PluginLifecycleAdapter;
import com.alibaba.sdk.android.rpc.RpcService;
import com.alibaba.sdk.android.rpc.impl.HttpRpcService;
import com.alibaba.sdk.android.runtime.SdkGlobals;
import com.alibaba.sdk.android.system.SystemContext;
import com.alibaba.sdk.android.util.TaeSdkLog;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's entry: set properties and the environment, then asyncInit registers the SDK's own
 * services and starts the plug-ins on the SDK's thread; getService finds what they registered.
 */
public final class AlibabaSDK {

    private static final String TAG = "AlibabaSDK";

    /**
     * Plug-ins by name (the group of their properties) and class, started in this order. They are
     * loaded by name, and one whose class is not in the build is skipped.
     */
    private static final String[][] PLUGINS = {
            { "login", "com.alibaba.sdk.android.login.LoginComponent" },
            { "trade", "com.alibaba.sdk.android.trade.TradeComponent" },
            { "openim", "com.taobao.tae.sdk.openim.YWComponent" },
    };

    /**
     * Groups are made on first use and handed to the plug-in's PluginConfigurations as they are,
     * so later setProperty calls are seen there.
     */
    private static final Map<String, Map<String, String>> properties = new ConcurrentHashMap<String, Map<String, String>>();

    /**
     * volatile because it is set on the caller's thread and read on the SDK's thread at init.
     */
    private static volatile Environment environment = Environment.ONLINE;

    private AlibabaSDK() {
    }

    /** Sets a property of the plug-in named group; set it before asyncInit. */
    public static void setProperty(String group, String key, String value) {
        group(group).put(key, value);
    }

    /** Chooses the environment; set it before asyncInit. */
    public static void setEnvironment(Environment env) {
        environment = env;
    }

    /**
     * Starts the SDK once on its thread, then tells the callback on the main thread. A later call
     * only takes the new context and succeeds.
     */
    public static void asyncInit(Context context, final InitResultCallback callback) {
        // Taken at every call, also after init, so getAndroidContext gives the latest.
        SdkGlobals.appContext = context.getApplicationContext();
        SdkGlobals.executor.postTask(new Runnable() {
            public void run() {
                // With initialized, this lets init run only once however many calls arrive.
                SdkGlobals.lock.lock();
                try {
                    if (!SdkGlobals.initialized) {
                        // initialized is set only after init returns, so a failed init is tried
                        // again on the next call.
                        init();
                        SdkGlobals.initialized = true;
                    }
                } catch (final Exception e) {
                    TaeSdkLog.printStackTraceAndMore(e);
                    SdkGlobals.executor.postUITask(new Runnable() {
                        public void run() {
                            callback.onFailure(ResultCode.SYSTEM_EXCEPTION.code, e.toString());
                        }
                    });
                    // Returns so that onFailure is not followed by onSuccess.
                    return;
                } finally {
                    SdkGlobals.lock.unlock();
                }
                SdkGlobals.executor.postUITask(new Runnable() {
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }
        });
    }

    /** The service registered under the type, or null (also before init has finished). */
    public static <T> T getService(Class<T> type) {
        return SdkGlobals.registry.getService(type, null);
    }

    private static void init() throws Exception {
        AppContext appContext = new AppContext(environment);
        // Set before any plug-in starts, as HttpRpcService looks up the session service through
        // it.
        SystemContext.sdkContext = appContext;
        appContext.registerService(new Class[] { RpcService.class }, new HttpRpcService(), null);
        appContext.registerService(new Class[] { LocationService.class }, new LocationServiceImpl(), null);
        // The location_provider=native param lets a lookup ask for this source by name.
        appContext.registerService(new Class[] { LocationServiceProvider.class }, new SystemLocationProvider(),
                Collections.singletonMap("location_provider", "native"));
        for (String[] plugin : PLUGINS) {
            Class<?> pluginClass;
            try {
                // Loaded by name so a build without a plug-in still starts.
                pluginClass = Class.forName(plugin[1]);
            } catch (ClassNotFoundException e) {
                TaeSdkLog.e(TAG, "Plugin " + plugin[1] + " is not present, skipped");
                continue;
            }
            // A missing no-arg constructor or a class that is no PluginLifecycleAdapter ends init
            // with onFailure, and later plug-ins do not start.
            PluginLifecycleAdapter adapter = (PluginLifecycleAdapter) pluginClass.getDeclaredConstructor().newInstance();
            adapter.start(appContext, new PluginContext(new PluginConfigurations(group(plugin[0]))));
        }
    }

    private static Map<String, String> group(String name) {
        Map<String, String> group = properties.get(name);
        if (group == null) {
            // putIfAbsent keeps the first map when two threads make the group at once; both then
            // read that one.
            properties.putIfAbsent(name, new ConcurrentHashMap<String, String>());
            group = properties.get(name);
        }
        return group;
    }
}
