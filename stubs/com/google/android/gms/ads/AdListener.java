// Stand-in for Google Mobile Ads' AdListener: callbacks the stand-in ads never make.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
