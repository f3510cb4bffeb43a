/*
 * Checks that LocationService answers from the device's last known location and from fixes its
 * listener has received. The service is looked up from AlibabaSDK after the SDK's looper has run
 * its start-up work. Later fixes arrive only once that looper is idled, so the order of idles and
 * assertions matters.
 */
package com.alibaba.sdk.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.system.SystemContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @Test
    public void lastKnownLocationAndLaterFixesReachTheService() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager device = shadowOf(lm);
        Looper sdkLooper = SystemContext.executorService.getDefaultLooper();
        shadowOf(sdkLooper).idle(); // YoumeApplication's asyncInit runs on the SDK's thread
        LocationService service = AlibabaSDK.getService(LocationService.class);
        assertNotNull(service);

        // every location source off: no location, and no exception
        for (String provider : lm.getAllProviders()) {
            device.setProviderEnabled(provider, false);
        }
        assertNull(service.getCurrentLocation());

        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location known = fix(30.27, 120.15);
        device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, known);
        // With only the network provider on, the cached fix comes back as the same instance.
        assertSame(known, service.getCurrentLocation());

        // a later fix reaches the listener on the SDK's looper, and the service then gives it
        // even when the device has no cached location
        Location later = fix(31.23, 121.47);
        // The fix goes to registered listeners on the SDK's looper, so it reaches the service only
        // through the idle that follows.
        device.simulateLocation(later);
        shadowOf(sdkLooper).idle();
        // Clearing the device cache shows the answer now comes from the fix the listener got.
        device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        assertEquals(later, service.getCurrentLocation()); // a copy of it
    }

    private static Location fix(double latitude, double longitude) {
        // Each fix is a network-provider location stamped with the current wall-clock time.
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis());
        return l;
    }
}
