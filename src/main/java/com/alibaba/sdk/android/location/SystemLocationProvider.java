/*
 * Gets locations from Android's LocationManager, using the best enabled provider that meets a low
 * power requirement. requestSingleLocationUpdate registers a LocationUpdateListener on the
 * executor's default looper, and that listener later stores the fix in lastLocation. The request
 * therefore returns only a fix cached by an earlier callback. getLastKnownLocation prefers the
 * system's cached fix and falls back to lastLocation. The constructor sends one request so that a
 * fix may already be stored before the first real call.
 */
package com.alibaba.sdk.android.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.alibaba.sdk.android.location.LocationServiceProvider;
import com.alibaba.sdk.android.system.SystemContext;
import com.alibaba.sdk.android.util.TaeSdkLog;

public class SystemLocationProvider implements LocationServiceProvider {

    private static final String TAG = SystemLocationProvider.class.getSimpleName();
    /**
     * Passed to requestLocationUpdates: at most one update every 500 ms, and a minDistance of 0
     * lets any movement trigger an update.
     */
    private long minTime = 500;
    private float minDistance = 0;
    Location lastLocation;
    /**
     * Listener from the latest request. It is removed before a new one is added, so repeated calls
     * leave at most one registered listener.
     */
    private LocationListener pendingListener;


    public SystemLocationProvider() {
        //创建时主动请求一次定位
        try {
            requestSingleLocationUpdate();
        } catch (Exception e) {
            TaeSdkLog.e(TAG, "Fail to request single location update, the error message is " + e.getMessage());
        }
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public Location getLastKnownLocation() {
        LocationManager lm = (LocationManager) SystemContext.sdkContext.getAndroidContext().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        String provider = lm.getBestProvider(criteria, true);
        // Null when no enabled provider meets the criteria. The log text names
        // requestSingleLocationUpdate here as well.
        if (provider == null) {
            TaeSdkLog.e(TAG, "Unable to find the best provider, requestSingleLocationUpdate failed");
            return null;
        }
        Location lc = lm.getLastKnownLocation(provider);
        if (lc == null) {
            lc = lastLocation;
        }
        return lc;
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public Location requestSingleLocationUpdate() {
        LocationManager lm = (LocationManager) SystemContext.sdkContext.getAndroidContext().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        String provider = lm.getBestProvider(criteria, true);
        if (provider == null) {
            TaeSdkLog.e(TAG, "Unable to find the best provider, requestSingleLocationUpdate failed");
            return null;
        }

        if (pendingListener != null) {
            lm.removeUpdates(pendingListener);
        }
        LocationListener ll = new LocationUpdateListener(this, lm);
        pendingListener = ll;
        lm.requestLocationUpdates(provider, minTime, minDistance, ll, SystemContext.executorService.getDefaultLooper());
        // The new listener has not fired yet, so this is the previous fix, null on the first call.
        return lastLocation;
    }
}
