/*
 * Receives location callbacks for SystemLocationProvider and keeps only the first fix, then
 * unregisters itself; status and provider enable/disable callbacks do nothing.
 */
package com.alibaba.sdk.android.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

final class LocationUpdateListener implements LocationListener {
	
	final SystemLocationProvider provider;
	final LocationManager manager;
	
	LocationUpdateListener(SystemLocationProvider provider, LocationManager manager) {
		this.provider = provider;
		this.manager = manager;
	}

	@Override
	public void onLocationChanged(Location location) {
		provider.lastLocation = location;
		// Removing itself turns the continuous update request into a one-shot one.
		manager.removeUpdates(this);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}
}
