// Stand-in for Google Analytics' Tracker: hits go nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	Tracker() {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void setScreenName(String screenName) {
	}

	/** The hit goes nowhere. */
	public void send(Map<String, String> hit) {
	}
}
