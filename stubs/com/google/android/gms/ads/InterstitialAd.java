// Stand-in for Google Mobile Ads' InterstitialAd: no ad server here, nothing loads and nothing shows.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/** Nothing loads, so the listener is kept but never called. */
	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** Shows nothing; the log line tells that the app asked for the ad. */
	public void show() {
		Log.i("InterstitialAd", "show: no ad server, nothing to show");
	}
}
