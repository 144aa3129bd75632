/*
 * Shows a splash screen for six seconds while downloading remote content into static fields that
 * later screens read, then opens MainActivity. onCreate records a screen view, starts LoadImage to
 * fetch seven bitmaps, and starts a thread that fetches two text files: the first fills link with
 * up to seven lines, the second sets link2 to "1" or "0". A separate timer thread opens
 * MainActivity after six seconds whether or not either download has finished, so readers of these
 * statics can still find null in them.
 */
package com.almerio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Scanner;

public class SplashActivity extends Activity  {

	/**
	 * Created in LoadImage.onPreExecute and dismissed only in onDestroy, so the dialog stays up
	 * for the whole splash.
	 */
	ProgressDialog pDialog;
	/**
	 * Static so other screens can read them after this activity finishes; each stays null if its
	 * download fails or an earlier one in the same try block throws.
	 */
	public static Bitmap bitmap,bitmap2,bitmap3,bitmap4
	,bitmap5,bitmap6,bitmap7;
	private String linkAll;
	private  String linkAll2;
	/**
	 * Next free slot in link; it starts at 0 for each activity instance, so every launch refills
	 * from slot 0.
	 */
	private int i = 0;
	/**
	 * Slots past the last line of the first file keep whatever they held before, which is null on
	 * a fresh process.
	 */
	public static String link[] = new String[7];
	/**
	 * Stays null until the UI-thread callback below runs, and remains null if either download
	 * throws.
	 */
	public static String link2;
	SharedPreferences pref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		Tracker mTracker = ((AnalyticsActivity) getApplication()).getTracker(
				AnalyticsActivity.TrackerName.APP_TRACKER); // Get tracker.
		mTracker.enableAdvertisingIdCollection(true);
		mTracker.setScreenName("Main");
		mTracker.send(new HitBuilders.AppViewBuilder().build());
		
			// Runs on its own background thread, in parallel with the text downloads and the timer
			// below.
			new LoadImage().execute();
		new Thread() {
	        public void run() {
	        	String path = "https://content.example/booster/links.txt";
	        	String path2 = "https://content.example/booster/links2.txt";
	        	try
	        	{	        		
	            	URL u = new URL(path);
	            	URL u2 = new URL(path2);
	            	// Both connections are opened and connected before either body is read.
	            	final HttpURLConnection c = (HttpURLConnection) u.openConnection();
	            	final HttpURLConnection c2 = (HttpURLConnection) u2.openConnection();
	            	c.setRequestMethod("GET");
	            	c2.setRequestMethod("GET");
	            	c.connect();
	            	c2.connect();
	            	final InputStream in = c.getInputStream();
	            	final InputStream in2 = c2.getInputStream();
	            	final ByteArrayOutputStream bo = new ByteArrayOutputStream();
	            	final ByteArrayOutputStream bo2 = new ByteArrayOutputStream();
	            	byte[] buffer = new byte[1024];
	            	// A single one-byte read is made on the second stream, so bo2 never holds more
	            	// than one byte.
	            	byte[] buffer2 = new byte[1];

	            	int b = 0;
	        		int b2 = 0;
	        		// read returns -1 at end of stream, which the b2 > 0 check below filters out.
	        		b2 = in2.read(buffer2);
	        		// write only the bytes that were actually read, the first file to its end
	        		while ((b = in.read(buffer)) > 0)
	        			bo.write(buffer, 0, b);
	        		if (b2 > 0)
	        			bo2.write(buffer2, 0, b2);
	        		in.close();
	        		in2.close();
	        		
	        		// Parsing and assignment to the static fields happen on the UI thread, after
	        		// both streams are closed.
	        		SplashActivity.this.runOnUiThread(new Runnable() {
	        			@Override
	        			public void run() {
	        				
	        				linkAll = bo.toString();
	        				linkAll2 = bo2.toString();
	        				Scanner scan = new Scanner(linkAll);
	        				
	        				while(scan.hasNextLine() && i < link.length)
	        				{
	        					link[i] = scan.nextLine();
	        					i++;
	        				}
	        					// Because only one byte is kept, a second file starting with the
	        					// character 1 gives "1" whatever follows it; an empty file or any
	        					// other first byte gives "0".
	        					if (linkAll2.equals("1"))
	        						link2 = "1";
	        					else
	        						link2 = "0";
	        				
	        				scan.close();
	        					try {
									bo.close();
									bo2.close();
									
								} catch (IOException e) {
									e.printStackTrace();
								}
	        				}
	        			});
	        					        		
	        	}
	        	catch (MalformedURLException e) {
					e.printStackTrace();
				}
	        	catch (ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
		}.start();
		
		// The timer, not the downloads, decides when the splash ends.
		Thread background = new Thread() {
			public void run() {

				try {
					
					// If this sleep is interrupted, the empty catch swallows the exception and
					// MainActivity is not started.
					sleep(6 * 1000);
					Intent i = new Intent(getBaseContext(), MainActivity.class);
					startActivity(i);
					finish();

				} catch (Exception e) {

				}
			}
		};

		background.start();
	}
	
	/**
	 * Back is ignored, so only the timer can leave the splash.
	 */
	@Override
	public void onBackPressed() {}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pDialog.dismiss();
	}


	private class LoadImage extends AsyncTask<String, String, Bitmap> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(new ContextThemeWrapper(SplashActivity.this, android.R.style.Theme_Holo_Light_Dialog));
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * The seven downloads run one after another; the task returns the first bitmap, and the
		 * others are reached only through the static fields.
		 */
		protected Bitmap doInBackground(String... args) {

			try {
				// getContent is cast to InputStream so BitmapFactory can decode the response body.
				bitmap = BitmapFactory.decodeStream((InputStream)new URL("https://content.example/booster/1.png").getContent());
				bitmap2 = BitmapFactory.decodeStream((InputStream)new URL("https://content.example/booster/2.png").getContent());
				bitmap3 = BitmapFactory.decodeStream((InputStream)new URL("https://content.example/booster/3.png").getContent());
				bitmap4 = BitmapFactory.decodeStream((InputStream)new URL("https://content.example/booster/4.png").getContent());
				bitmap5 = BitmapFactory.decodeStream((InputStream)new URL("https://content.example/booster/5.png").getContent());
				bitmap6 = BitmapFactory.decodeStream((InputStream)new URL("https://content.example/booster/6.png").getContent());
				bitmap7 = BitmapFactory.decodeStream((InputStream)new URL("https://content.example/booster/ad.png").getContent());
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;

		}
	}
	
	@Override
	protected void onStart() {
	  super.onStart();
	  // Paired with reportActivityStop in onStop so analytics can measure visible time.
	  GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
	  super.onStop();
	  GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
