/*
 * Checks the RAM, CPU, battery and network pages and the boost result dialog, with the Processes
 * shadow standing in for ActivityManager. Expected values come from the host's /proc and /sys
 * files, or from battery broadcasts and TrafficStats counts the test sets. They are compared
 * against text views, pie slices and list rows. idle(s) advances the main-looper clock by whole
 * seconds, which drives the pages' periodic refreshes. boost taps a page's Boost button and waits
 * in real time for the new result dialog.
 */
package com.almerio;

import static com.almerio.Phone.rows;
import static com.almerio.Phone.text;
import static com.almerio.Phone.view;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowTrafficStats.*;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.*;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.*;
import android.view.View;
import android.widget.*;

import com.almerio.dialog.MemoryInfoDialog;
import com.echo.holographlibrary.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.net.NetworkInterface;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Executors;

/** RAM, CPU, battery and network screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.Processes.class)
public class InfoScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();

	// RAM pie, free share, list and boost dialog.
	@Test
	public void ramScreen() throws Exception {
		// The total memory is the first line of the host's /proc/meminfo, a value in kB times
		// 1024. The page's total is expected to match it.
		long total = Long.parseLong(Files.readAllLines(Paths.get("/proc/meminfo")).get(0)
				.split("\\s+")[1]) * 1024;
		// With a quarter of memory free, the slices split 75/25 and the level reads "Free: 25%".
		Phone.processes().setFreeMemory(total / 4);
		Fragment f = Phone.page(Phone.mainActivity(), 1);
		List<PieSlice> s = ((PieGraph) view(f, R.id.graph)).getSlices();
		// The tolerance of one millionth of the total absorbs float rounding in the slice values.
		assertEquals(total * .75f, s.get(0).getValue(), total / 1e6f);
		assertEquals(total * .25f, s.get(1).getValue(), total / 1e6f);
		assertEquals("Free: 25%", text(f, R.id.txtRamLevel));
		// For a total of exactly 8 GiB, these read "2.00 GB" free and "6.00 GB" used.
		String free = mem(total / 4), used = mem(total - total / 4);
		assertEquals("Free Memory=" + free + ";Total Memory=" + mem(total) + ";Used Memory=" + used
				+ ";", rows(f, R.id.lvRAMInfo));
		assertEquals("Processes killed: n\nRAM free: " + free + "\nRAM used: " + used, boost(f));
	}

	// CPUFragment: shares since boot, redone every 2 s; cores; MHz from cpufreq, else 0.
	@Test
	public void cpuScreen() throws Exception {
		Fragment f = Phone.page(Phone.mainActivity(), 2);
		// The first line of /proc/stat is "cpu" followed by tick counters. total is the sum of
		// every counter after that label.
		String[] t = Files.readAllLines(Paths.get("/proc/stat")).get(0).split("\\s+");
		double total = Arrays.stream(t).skip(1).mapToLong(Long::parseLong).sum();
		String[] names = "System User Idle Nice".split(" ");
		// col maps each shown name to its /proc/stat column: user is 1, nice 2, system 3 and idle
		// 4.
		int[] col = { 3, 1, 4, 2 };
		int[] ids = { R.id.txtSystem, R.id.txtUser, R.id.txtIdle, R.id.txtNice };
		List<PieSlice> s = ((PieGraph) view(f, R.id.graph)).getSlices();
		// Pass 0 compares the shares since boot with the file, within 0.2 points, since the file
		// is read at a different moment. Pass 1 compares the text with the refreshed slices, with
		// negatives clamped to 0. Its 0.051 tolerance covers one-decimal rounding.
		for (int k = 0; k < 2; k++) {
			PieSlice first = s.get(0);
			for (int i = 0; i < 4; i++) {
				// Strips "Name: " and "%" and keeps the one-decimal number. Text in any other form
				// is left whole and fails to parse.
				double shown = Double.parseDouble(text(f, ids[i])
						.replaceFirst("^" + names[i] + ": (\\d+\\.\\d)%$", "$1"));
				assertEquals(k == 0 ? Long.parseLong(t[col[i]]) * 100 / total
						: Math.max(0, s.get(i).getValue()), shown, k == 0 ? .2 : .051);
			}
			// Two seconds of looper time make the page rebuild its slices, so the first slice is a
			// new object.
			idle(2);
			assertNotSame(first, s.get(0));
		}
		// The expected core count is the number of cpuN entries on the host.
		assertEquals("Total Core: " + new java.io.File("/sys/devices/system/cpu/")
				.list((d, n) -> n.matches("cpu[0-9]+")).length, text(f, R.id.txtCore));
		assertEquals("Max Frequency: " + mhz("max") + " MHz", text(f, R.id.txtMax));
		assertEquals("Min Frequency: " + mhz("min") + " MHz", text(f, R.id.txtMin));
	}

	// Battery pie, level and list from the sticky broadcast; boost dialog.
	@Test
	public void batteryScreen() throws Exception {
		Fragment f = Phone.page(Phone.mainActivity(), 3);
		// Health 2, plugged 2 and status 2 are Android's GOOD, USB and CHARGING. A temperature of
		// 312 tenths shows as 31.2 °C.
		battery(80, 2, 2, 2);
		List<PieSlice> s = ((PieGraph) view(f, R.id.graph)).getSlices();
		assertEquals(80, s.get(0).getValue(), 1e-4);
		assertEquals(20, s.get(1).getValue(), 1e-4);
		assertEquals("Level: 80%", text(f, R.id.txtbatteryLevel));
		assertEquals("Power Source=USB;Technology=Li-ion;Temperature=31.2 °C;Voltage=4100 mV;"
				+ "Health=Good;Status=Charging;", rows(f, R.id.lvBatteryInfo));
		assertEquals("Processes killed: n\nBattery level: 80%\nBattery health: Good", boost(f));
	}

	// BatteryFragment: every health, status and power-source code, and unknown ones.
	@Test
	public void batteryCodes() {
		Fragment f = Phone.page(Phone.mainActivity(), 3);
		// h is indexed by health code minus 1. p and st are indexed by j, which is capped at 5, so
		// index 5 covers every code past the named ones.
		String[] h = "Unknown,Good,Overheat,Dead,Over Voltage,Unspecified Failure,Cold,Unknown"
				.split(","), p = "Battery,AC,USB,Battery,Wireless,Battery".split(","),
				st = "Unknown,Charging,Discharging,Not Charging,Full,Unknown".split(",");
		// Health and status run from 1 to 8 and plugged from 0 to 5. For example, i = 3 sends
		// health 4 (Dead), plugged 3 (Battery) and status 4 ("Not Charging"). Plugged 3 and 5, and
		// status 6 and up, show the defaults.
		for (int i = 0; i < 8; i++) {
			int j = Math.min(i, 5);
			battery(50, i + 1, j, i + 1);
			String r = rows(f, R.id.lvBatteryInfo);
			assertTrue(r, r.startsWith("Power Source=" + p[j] + ";"));
			assertTrue(r, r.endsWith(";Health=" + h[i] + ";Status=" + st[j] + ";"));
		}
	}

	// Speeds each second, connected list and button, toast, boost dialog.
	@Test
	public void networkScreen() throws Exception {
		// These base byte counts exist before the page is built, so its first one-second tick
		// measures only the changes below.
		setTotalRxBytes(1000);
		setTotalTxBytes(500);
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		// Registers the same manager for the default data subscription, so lookups by that id see
		// the values set here.
		shadowOf(tm).setTelephonyManagerForSubscriptionId(
				SubscriptionManager.getDefaultDataSubscriptionId(), tm);
		shadowOf(tm).setDataEnabled(true);
		shadowOf(tm).setDeviceId("3569380356");
		shadowOf(tm).setNetworkOperatorName("Vodafone");
		// Grants READ_PHONE_STATE so the page can read the device id.
		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
		Fragment f = Phone.page(Phone.mainActivity(), 4);
		// In one second, 3072 bytes down show as "3 KB/s" and 200 bytes up as "200 B/s".
		setTotalRxBytes(1000 + 3 * 1024);
		setTotalTxBytes(700);
		idle(1);
		assertEquals("Download: 3 KB/s Upload: 200 B/s", speeds(f));
		// Another 2 MiB down in the next second shows "2 MB/s". Upload is unchanged, so it shows
		// 0.
		setTotalRxBytes(1000 + 3 * 1024 + 2 * 1024 * 1024);
		idle(1);
		assertEquals("Download: 2 MB/s Upload: 0 B/s", speeds(f));

		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// A sticky broadcast reaches the receiver whenever it registers. idle(0) delivers it
		// without moving the clock.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(0);
		assertEquals(R.drawable.network_enable,
				shadowOf(view(f, R.id.btnNetwork).getBackground()).getCreatedFromResId());
		String r = rows(f, R.id.lvNetworkInfo);
		assertTrue(r, r.startsWith("IP Address=") && r.endsWith(";IMEI=3569380356;ISP=Vodafone;"));
		// "IP Address=" is 11 characters, so the address runs from there up to the first ';'.
		String ip = r.substring(11, r.indexOf(';'));
		// The shown address must be one of the host's non-loopback addresses, or blank when the
		// host has none.
		List<String> ips = NetworkInterface.networkInterfaces().flatMap(n -> n.inetAddresses())
				.filter(a -> !a.isLoopbackAddress()).map(a -> a.getHostAddress()).toList();
		assertTrue(ip, ips.isEmpty() ? ip.isEmpty() : ips.contains(ip));

		view(f, R.id.btnNetwork).performClick();
		assertEquals("Mobile Network is good", ShadowToast.getTextOfLatestToast());
		// The network dialog repeats the last speeds shown on the page.
		assertEquals("Processes cleaned: n\nDownload: 2 MB/s\nUpload: 0 B/s", boost(f));
	}

	// Boost, RAM, battery and network: turning the phone in the 1.5 s wait drops the result; Home keeps it for the
	// return, and a turn then keeps each result.
	@Test
	public void boostWaitOutlivesLeaving() throws Exception {
		// AsyncTasks run on real threads, so the 1.5 s wait passes in real time. That is why the
		// test sleeps and polls.
		ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		boostAll(c.get());
		// Recreating during the wait, and then letting it run out, leaves no result dialog.
		c.recreate();
		Thread.sleep(2000);
		idle(0);
		assertTrue(results(c.get()).isEmpty());
		boostAll(c.get());
		// The activity is stopped with its state saved while the four waits finish. All four
		// results must still arrive.
		c.pause().saveInstanceState(new Bundle()).stop();
		assertTrue(Phone.waitFor(() -> results(c.get()).size() == 4, 5000));
		// The messages seen after returning must survive one more recreation unchanged.
		List<String> shown = results(c.restart().resume().get());
		assertEquals(shown, results(c.recreate().get()));
	}

	private static void boostAll(MainActivity main) {
		((ViewPager) main.findViewById(R.id.pager)).setOffscreenPageLimit(7);
		for (int p : new int[] { 0, 1, 3, 4 }) {
			view(Phone.page(main, p), R.id.btnBoost).performClick();
		}
	}

	/** The result dialogs' messages, "" for one not made yet. */
	private static List<String> results(MainActivity main) {
		List<String> m = new ArrayList<>();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MemoryInfoDialog) {
				Dialog d = ((MemoryInfoDialog) f).getDialog();
				// A MemoryInfoDialog whose dialog has not been made yet adds "", so the list size
				// still counts every fragment.
				m.add(d == null ? "" : String.valueOf(shadowOf((AlertDialog) d).getMessage()));
			}
		}
		return m;
	}

	/** Taps Boost, gives the dialog text (count as n); MemoryInfoDialog doesn't store it. */
	private String boost(Fragment f) throws Exception {
		view(f, R.id.btnBoost).performClick();
		// The latest dialog is taken right after the click, before the background wait ends, so
		// waitForDialog waits for a newer one.
		String m = Phone.waitForDialog(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(app.getSharedPreferences("last_boost", 0).getAll().isEmpty());
		// The killed or cleaned count varies between runs, so its first single digit from 0 to 4
		// becomes "n".
		return m.replaceFirst(": [0-4]\n", ": n\n");
	}

	private void battery(int level, int health, int plugged, int status) {
		// The broadcast is sticky, so a page that registers after it is sent still gets these
		// values.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
				.putExtra("health", health).putExtra("plugged", plugged)
				.putExtra("technology", "Li-ion").putExtra("temperature", 312)
				.putExtra("voltage", 4100).putExtra("status", status));
		idle(0);
	}

	private static void idle(int s) {
		// Advances the looper clock by s seconds, running each task that falls due. s = 0 runs
		// only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
	}

	private static String mem(long b) {
		// 1 << 30 is the number of bytes in a GiB, shown with two decimals.
		return String.format("%.2f GB", b / (float) (1 << 30));
	}

	private static int mhz(String m) throws Exception {
		Path p = Paths.get("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_" + m + "_freq");
		// cpufreq values are in kHz, so dividing by 1000 gives MHz. A missing file gives 0.
		return Files.exists(p) ? Integer.parseInt(Files.readAllLines(p).get(0).trim()) / 1000 : 0;
	}

	private static String speeds(Fragment f) {
		return text(f, R.id.txtNetworkDownload) + " " + text(f, R.id.txtNetworkUpload);
	}
}
