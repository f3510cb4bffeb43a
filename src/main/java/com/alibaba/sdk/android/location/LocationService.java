package com.alibaba.sdk.android.location;

import android.location.Location;

/**
 * The SDK's location service, as registered with the service registry.
 */
public interface LocationService {

	Location getCurrentLocation();
}
