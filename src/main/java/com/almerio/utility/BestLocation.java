package com.almerio.utility;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The most accurate of the enabled providers' last known locations; every value is 0 when there
 * is none.
 */
public class BestLocation {
	private Location location;

	public BestLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// true returns only the enabled providers.
		for (String provider : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(provider);
			// A lower accuracy value is a smaller error radius in metres, so it wins; the age of a
			// fix is not compared.
			if (l != null && (location == null || l.getAccuracy() < location.getAccuracy())) {
				location = l;
			}
		}
	}

	public double getlat() {
		return location != null ? location.getLatitude() : 0;
	}

	public double getLon() {
		return location != null ? location.getLongitude() : 0;
	}

	public double getAltitude() {
		return location != null ? location.getAltitude() : 0;
	}

	/**
	 * In km/h: the location gives m/s.
	 */
	public float getSpeed() {
		// Example: 10 m/s is 36 km/h.
		return location != null ? location.getSpeed() * 3.6f : 0;
	}

	public float getAccuracy() {
		return location != null ? location.getAccuracy() : 0;
	}
}
