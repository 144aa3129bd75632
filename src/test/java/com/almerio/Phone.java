package com.almerio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import content.ContentServer;

/**
 * What the phone does for a run: serves the content host, waits for background work.
 */
public class Phone {

	/** Serves the folder as the content host, reached through the HTTP proxy settings. */
	public static ContentServer serveContent(File root) throws IOException {
		ContentServer server = new ContentServer(root);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	/** Runs the main looper until an activity is started, in real time. */
	public static Intent waitForStartedActivity(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		Intent intent = null;
		while (intent == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return intent;
	}
}
