/*
 * Registers itself with the map library's LocationManagerProxy for each enabled GPS or network
 * provider. It forwards every LocationListener callback to the one target given to startListening.
 * stopListening removes the registration and then clears the target field. Each callback copies
 * that field into a local first, so a target cleared during the call is not read again.
 */
package com.hs.ttmail.util.map;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.mapabc.mapapi.LocationManagerProxy;

import java.util.List;

/**
 * Listens to the GPS and network providers on behalf of one target and hands every update on to
 * it, until stopListening.
 */
public class LocationListenerProxy implements LocationListener {

	private final LocationManagerProxy mLocationManager;
	private LocationListener mTarget;

	public LocationListenerProxy(LocationManagerProxy locationManager) {
		mLocationManager = locationManager;
	}

	/**
	 * Registers for updates from each enabled GPS or network provider.
	 * @return false when neither is enabled, so no update will come
	 */
	public boolean startListening(LocationListener target, long minTime, float minDistance) {
		// A second call replaces the target and registers again with each provider.
		mTarget = target;
		boolean listening = false;
		// getProviders(true) lists only enabled providers; a null list means nothing is registered
		// and false is returned.
		List<String> providers = mLocationManager.getProviders(true);
		if (providers != null) {
			for (String provider : providers) {
				// Any other provider in the list is left unregistered.
				if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)) {
					mLocationManager.requestLocationUpdates(provider, minTime, minDistance, this);
					listening = true;
				}
			}
		}
		return listening;
	}

	public void stopListening() {
		// The target is cleared after unregistering, so a callback still arriving afterwards finds
		// no target and is dropped.
		mLocationManager.removeUpdates(this);
		mTarget = null;
	}

	@Override
	public void onLocationChanged(Location location) {
		// the target may stop listening from inside its callback
		LocationListener target = mTarget;
		if (target != null) {
			target.onLocationChanged(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		LocationListener target = mTarget;
		if (target != null) {
			target.onStatusChanged(provider, status, extras);
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		LocationListener target = mTarget;
		if (target != null) {
			target.onProviderEnabled(provider);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		LocationListener target = mTarget;
		if (target != null) {
			target.onProviderDisabled(provider);
		}
	}
}
