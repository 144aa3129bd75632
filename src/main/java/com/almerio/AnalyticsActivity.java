package com.almerio;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application class; hands out one analytics tracker per tracker name.
 */
public class AnalyticsActivity extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Makes the tracker on the first call for a name and hands the same one back after.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		// The method is synchronized, so two callers cannot both miss the key and make two
		// trackers for one name.
		if (!mTrackers.containsKey(trackerId)) {
			// Every tracker name gets a tracker on the same tracking id.
			Tracker t = GoogleAnalytics.getInstance(this).newTracker(
					getString(R.string.ga_trackingId));
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}
}
