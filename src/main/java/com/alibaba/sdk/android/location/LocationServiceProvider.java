package com.alibaba.sdk.android.location;

import android.location.Location;

/**
 * A source of locations, registered with a "location_provider" parameter naming it.
 */
public interface LocationServiceProvider {

	Location getLastKnownLocation();

	Location requestSingleLocationUpdate();
}
