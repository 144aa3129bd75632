// Stand-in for Google Mobile Ads' AdView: no ad server here, nothing loads; it is a plain grey box.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setBackgroundColor(0xFFDDDDDD);
	}

	/** No ad server: nothing is requested or shown. */
	public void loadAd(AdRequest request) {
	}
}
