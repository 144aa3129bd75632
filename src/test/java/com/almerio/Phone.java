package com.almerio;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import content.ContentServer;

/**
 * What the phone does for a run: serves the content host, runs processes that take memory and
 * free it when killed, installs apps, and waits for the app's background work.
 */
public class Phone {

	/** Serves the folder as the content host, reached through the HTTPS proxy settings. */
	public static ContentServer serveContent(File root) throws IOException {
		ContentServer server = new ContentServer(root);
		// These are JVM-wide properties, so every HTTPS connection goes through the server until
		// they are cleared.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
		// The default factory uses the server's SSL context, so its certificate is accepted.
		HttpsURLConnection.setDefaultSSLSocketFactory(server.getSslContext().getSocketFactory());
		return server;
	}

	/** Runs the main looper, in real time, until the condition holds or the time is up. */
	public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		// This uses wall-clock time, because the background threads run in real time and not on
		// the looper clock.
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// Sleeping gives background threads time; idling then runs what they posted to the
			// main thread.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One last check, so a condition met right at the deadline still counts.
		return condition.getAsBoolean();
	}

	/** Runs the main looper until an activity is started, in real time. */
	public static Intent waitForStartedActivity(long millis) throws InterruptedException {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// A timeout is ignored here; the caller then gets null.
		waitFor(() -> app.peekNextStartedActivity() != null, millis);
		return app.getNextStartedActivity();
	}

	/** Waits for an alert dialog other than the one given and gives its message. */
	public static String waitForDialog(AlertDialog before) throws InterruptedException {
		// Dialogs are compared by identity; on timeout the message is still read from the latest
		// dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 5000);
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	public static MainActivity mainActivity() {
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Moves MainActivity's pager to the page and gives that page's fragment. */
	public static Fragment page(MainActivity main, int position) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// No smooth scroll; the idle lets the pager create the page's fragment.
		pager.setCurrentItem(position, false);
		shadowOf(Looper.getMainLooper()).idle();
		// For a position already made, instantiateItem gives back the existing fragment.
		return (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager,
				position);
	}

	public static View view(Fragment page, int id) {
		return page.getView().findViewById(id);
	}

	/** The text of a TextView in a page (a Fragment) or in a row (a View). */
	public static String text(Object pageOrView, int id) {
		View root = pageOrView instanceof Fragment ? ((Fragment) pageOrView).getView() : (View) pageOrView;
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** An info list's rows as "title=description;". */
	public static String rows(Fragment page, int id) {
		ListView lv = (ListView) view(page, id);
		String s = "";
		for (int i = 0; i < lv.getCount(); i++) {
			// A null convertView gives a new row, so rows are never reused; an empty list gives
			// "".
			View r = lv.getAdapter().getView(i, null, lv);
			s += text(r, R.id.txtTitle) + "=" + text(r, R.id.txtDescription) + ";";
		}
		return s;
	}

	/** Installs an app whose package name is its process name. */
	public static void installApp(String packageName, String label, boolean system) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Rows show the version, so test rows read "Label 1.0".
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	public static Processes processes() {
		// The cast fails unless the test class runs with Phone.Processes as a shadow.
		return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(
				Context.ACTIVITY_SERVICE));
	}

	/**
	 * The phone's processes: each takes memory (its PSS), and killing its package frees that
	 * memory. Tests that list or kill processes run with this shadow.
	 */
	@Implements(ActivityManager.class)
	public static class Processes extends ShadowActivityManager {
		private final List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
		private final HashMap<Integer, Integer> pssKb = new HashMap<>();
		private final ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();

		public void setFreeMemory(long bytes) {
			// The same MemoryInfo is kept, so each kill adds to the free memory already set.
			memory.availMem = bytes;
			setMemoryInfo(memory);
		}

		/**
		 * pss is in kB.
		 */
		public void run(String name, int pid, int pss) {
			ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
					name, pid, new String[] { name });
			info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
			running.add(info);
			pssKb.put(pid, pss);
		}

		public List<String> names() {
			List<String> names = new ArrayList<>();
			for (ActivityManager.RunningAppProcessInfo info : running) {
				names.add(info.processName);
			}
			return names;
		}

		/** A new list each call, as the phone gives it. */
		@Implementation
		@Override
		protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
			// A copy keeps callers from changing the running list.
			return new ArrayList<>(running);
		}

		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
			for (int i = 0; i < pids.length; i++) {
				infos[i] = new Debug.MemoryInfo();
				// PSS goes into otherPss; unknown pids get 0 kB.
				infos[i].otherPss = pssKb.getOrDefault(pids[i], 0);
			}
			return infos;
		}

		@Implementation
		@Override
		protected void killBackgroundProcesses(String packageName) {
			super.killBackgroundProcesses(packageName);
			// Looping over a copy lets matching processes be removed during the loop; every
			// process with that name is removed.
			for (ActivityManager.RunningAppProcessInfo info : new ArrayList<>(running)) {
				if (info.processName.equals(packageName)) {
					running.remove(info);
					// kB to bytes in long arithmetic: 2048 kB frees 2097152 bytes.
					setFreeMemory(memory.availMem + pssKb.get(info.pid) * 1024L);
				}
			}
		}
	}
}
