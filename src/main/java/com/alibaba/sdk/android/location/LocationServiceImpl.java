/*
 * Resolves the device's current location from two LocationServiceProvider services looked up by a
 * location_provider parameter, trying amap first and native second. For each provider a new single
 * update is requested, and its last known fix is read only if that returns null. Exceptions from
 * either call are swallowed, so the result is simply null when nothing works.
 */
package com.alibaba.sdk.android.location;

import android.location.Location;

import com.alibaba.sdk.android.location.LocationService;
import com.alibaba.sdk.android.location.LocationServiceProvider;
import com.alibaba.sdk.android.system.SystemContext;

import java.util.Collections;
import java.util.Map;

public final class LocationServiceImpl implements LocationService {
	
	private static final Map<String, String> AMAP_PROVIDER_PARAMS = Collections.singletonMap("location_provider", "amap");
	private static final Map<String, String> NATIVE_PROVIDER_PARAMS = Collections.singletonMap("location_provider", "native");

	@Override
	public Location getCurrentLocation() {
		Location amapLocation = null;
		LocationServiceProvider amapProvider = SystemContext.sdkContext.getService(LocationServiceProvider.class, AMAP_PROVIDER_PARAMS);
		if(amapProvider != null) {
			try {
				// If this call throws, getLastKnownLocation is skipped and the catch leaves
				// amapLocation null.
				amapLocation = amapProvider.requestSingleLocationUpdate();
				if(amapLocation == null) {
					amapLocation = amapProvider.getLastKnownLocation();
				}
			} catch (Exception e) {
				// 忽略一切异常
			}
		}
		// The native provider is reached only when amap is unregistered, threw, or gave no fix.
		if(amapLocation != null) {
			return amapLocation;
		}
		
		Location l = null;
		LocationServiceProvider nativeProvider = SystemContext.sdkContext.getService(LocationServiceProvider.class, NATIVE_PROVIDER_PARAMS);
		if(nativeProvider != null) {
			try {
				l = nativeProvider.requestSingleLocationUpdate();
				if(l == null) {
					l = nativeProvider.getLastKnownLocation();
				}
			} catch (Exception e) {
				// 忽略一切异常
			}
		}
		return l;
	}

}
