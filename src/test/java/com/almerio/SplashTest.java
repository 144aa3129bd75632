/*
 * Tests the splash flow and what TaskListActivity does with its results. The splash fetches seven
 * links and a redirect flag through a content host. TaskListActivity opens WelcomSplash when link2
 * is "1" and otherwise waits for a full-screen ad. SplashActivity keeps its results in static
 * fields (link, link2, bitmap to bitmap7). reset runs before and after every test to clear them
 * along with the HTTPS proxy properties that Phone.serveContent sets. Ad display is detected
 * through log entries tagged InterstitialAd.
 */
package com.almerio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import content.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	/**
	 * The temporary folder's root is served as the content host.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	@After
	public void reset() throws Exception {
		// Each test starts with a fresh seven-slot link array and no flag.
		SplashActivity.link = new String[7];
		SplashActivity.link2 = null;
		bitmaps(false);
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	// "1" opens WelcomSplash, whose images open their links; another value shows the ad once it loads.
	@Test
	public void redirectOrAd() throws Exception {
		Bitmap[] b = bitmaps(true);
		for (int i = 0; i < 7; i++) {
			SplashActivity.link[i] = "http://content.example/page" + i;
		}
		SplashActivity.link2 = "1";
		// started builds TaskListActivity and returns the next intent it started, or null when it
		// started none.
		Intent next = started(TaskListActivity.class);
		assertEquals(WelcomSplash.class.getName(), next.getComponent().getClassName());
		Activity welcome = Robolectric.buildActivity(WelcomSplash.class, next).setup().get();
		for (int i = 0; i < 7; i++) {
			// The images are looked up by name, img1 to img7, matching link and bitmap indexes 0
			// to 6.
			ImageView image = (ImageView) welcome.findViewById(welcome.getResources()
					.getIdentifier("img" + (i + 1), "id", "com.almerio"));
			// Each image shows exactly the static bitmap set for its slot.
			assertSame(b[i], ((BitmapDrawable) image.getDrawable()).getBitmap());
			image.performClick();
			Intent view = shadowOf(welcome).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(SplashActivity.link[i], view.getDataString());
		}
		// The redirect path shows no ad.
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
		SplashActivity.link2 = "0";
		TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class).setup().get();
		// With flag "0" nothing is started, and no ad shows until one loads.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
		// Reads the listener that the ad in the activity's fullScreenAd field holds. Calling its
		// onAdLoaded shows the ad, which logs once.
		AdListener ad = ReflectionHelpers.getField(ReflectionHelpers.getField(list, "fullScreenAd"), "listener");
		ad.onAdLoaded();
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
	}

	// SplashActivity: a nine-line links file, longer than one read, keeps seven; a flag other than "1" becomes "0".
	@Test
	public void splashKeepsSevenLinksAndZeroFlag() throws Exception {
		File booster = tmp.newFolder("booster");
		String lines = "";
		for (int i = 1; i <= 9; i++) {
			// Nine lines of more than 200 characters each make the file longer than one read, and
			// only the first seven must be kept.
			lines += "http://content.example/l" + i + "?" + "x".repeat(200) + "\n";
		}
		Files.write(new File(booster, "links.txt").toPath(), lines.getBytes());
		// The flag file holds "x", which is not "1", so the splash stores "0".
		Files.write(new File(booster, "links2.txt").toPath(), "x".getBytes());
		ContentServer server = Phone.serveContent(tmp.getRoot());
		try {
			Robolectric.buildActivity(SplashActivity.class).setup();
			// The fetch runs in the background, so the test waits for link2 to be set.
			assertTrue(Phone.waitFor(() -> SplashActivity.link2 != null, 5000));
			assertEquals("0", SplashActivity.link2);
			// The kept links are whole lines without the newline. Slot 6 holds the seventh line.
			assertEquals(lines.split("\n")[0], SplashActivity.link[0]);
			assertEquals(lines.split("\n")[6], SplashActivity.link[6]);
		} finally {
			// The server is stopped even when an assertion fails.
			server.stop();
		}
	}

	// SplashActivity without a content host leaves link2 null; TaskList then neither redirects nor shows the ad.
	@Test
	public void noHostNoRedirectNoAd() throws Exception {
		// Binding a port and then closing it gives a local port with nothing listening, so
		// connections through this proxy fail.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// After the fetch fails, the splash still finishes and starts MainActivity. The 10 s limit
		// allows for the failed connection.
		assertTrue(Phone.waitFor(splash::isFinishing, 10000));
		assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
		assertNull(SplashActivity.link2);
		// With link2 still null, TaskListActivity starts nothing.
		assertNull(started(TaskListActivity.class));
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
	}

	private static Intent started(Class<? extends Activity> cls) {
		Robolectric.buildActivity(cls).setup();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static Bitmap[] bitmaps(boolean make) throws Exception {
		Bitmap[] b = new Bitmap[7];
		for (int i = 0; i < 7; i++) {
			b[i] = make ? Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) : null;
			// Fills or clears the static fields bitmap and bitmap2 to bitmap7 by reflection. Slot
			// 0 has no number suffix.
			SplashActivity.class.getField("bitmap" + (i == 0 ? "" : i + 1)).set(null, b[i]);
		}
		return b;
	}
}
