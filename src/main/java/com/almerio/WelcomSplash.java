/*
 * Binds seven image views, in order, to seven static bitmaps and the static link array held by
 * SplashActivity, so index i of ids, bitmaps and SplashActivity.link all describe the same tile.
 * Every tile sends its clicks to onClick, which finds the tile's index and opens that link in a
 * viewer.
 */
package com.almerio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the images that SplashActivity fetched; tapping one opens its link. An image that was
 * not fetched keeps the layout's placeholder.
 */
public class WelcomSplash extends Activity implements View.OnClickListener {

	/**
	 * The length 7 bounds both loops, so SplashActivity.link must have at least seven entries.
	 */
	private ImageView[] images = new ImageView[7];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcom_splash);

		int[] ids = { R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5,
				R.id.img6, R.id.img7 };
		Bitmap[] bitmaps = { SplashActivity.bitmap, SplashActivity.bitmap2,
				SplashActivity.bitmap3, SplashActivity.bitmap4, SplashActivity.bitmap5,
				SplashActivity.bitmap6, SplashActivity.bitmap7 };
		for (int i = 0; i < images.length; i++) {
			images[i] = (ImageView) findViewById(ids[i]);
			if (bitmaps[i] != null) {
				images[i].setImageBitmap(bitmaps[i]);
			}
			// The listener is set even on a tile with no bitmap; onClick then acts only if that
			// tile's link is not null.
			images[i].setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < images.length; i++) {
			if (v == images[i] && SplashActivity.link[i] != null) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(SplashActivity.link[i])));
			}
		}
	}
}
