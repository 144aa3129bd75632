/*
 * Drives the Bluetooth, GPS and apps pages of MainActivity under Robolectric. Each test sets
 * shadow state (adapter, location fixes, installed packages), builds a fresh MainActivity through
 * Phone and moves the pager to page 5, 6 or 7. It then reads back button backgrounds, info-list
 * rows, toasts and started intents. Broadcasts and pause/resume only reach a page once the main
 * looper is idled, which is why resume and the broadcast steps end with idle.
 */
package com.almerio;

import static android.bluetooth.BluetoothAdapter.*;
import static android.location.LocationManager.*;
import static com.almerio.Phone.rows;
import static com.almerio.Phone.text;
import static com.almerio.Phone.view;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.*;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.*;

import androidx.test.platform.app.InstrumentationRegistry;

import com.daimajia.swipe.SwipeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

/** Bluetooth, GPS and apps screens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
	/**
	 * Receives the test broadcasts and holds the queue of started activities that the assertions
	 * read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	// BluetoothFragment: button turns adapter and icons on/off; list on resume, scan mode.
	@Test
	public void bluetoothScreen() {
		BluetoothAdapter a = getDefaultAdapter();
		// The adapter starts off before the page is built, so the first pass of the loop checks
		// the off state.
		shadowOf(a).setEnabled(false);
		shadowOf(a).setAddress("00:11:22:AA:BB:CC");
		a.setName("Pixel");
		shadowOf(a).setScanMode(SCAN_MODE_CONNECTABLE);
		MainActivity main = Phone.mainActivity();
		Fragment f = Phone.page(main, 5);
		// Each pass checks the state and then clicks. The three checks are off, on, off: i == 1 is
		// the only on pass. The click made at the end of the third pass is never checked.
		for (int i = 0; i < 3; i++) {
			boolean on = i == 1;
			assertEquals(on, a.isEnabled());
			assertEquals(on ? R.drawable.on_button : R.drawable.off_button, bg(f, R.id.btnOnb));
			assertEquals(on ? R.drawable.bluetooth_ico : R.drawable.bluetooth_disable,
					bg(f, R.id.btnBluetooth));
			view(f, R.id.btnOnb).performClick();
		}
		// The list still shows the name and scan mode set before the page was built. Connectable
		// mode is shown as "Connectable".
		assertEquals("MAC Address=00:11:22:AA:BB:CC;Device Name=Pixel;"
				+ "Device Visibility=Connectable;", rows(f, R.id.lvBluetoothInfo));
		// The new name and mode reach the list only after the pause and resume below.
		a.setName("Tab");
		shadowOf(a).setScanMode(SCAN_MODE_NONE);
		resume(main);
		assertTrue(rows(f, R.id.lvBluetoothInfo).endsWith("=Tab;Device Visibility=Not visible;"));
		// The adapter's mode stays SCAN_MODE_NONE here. "Visible" can therefore only come from the
		// broadcast's extra.
		app.sendBroadcast(new Intent(ACTION_SCAN_MODE_CHANGED)
				.putExtra(EXTRA_SCAN_MODE, SCAN_MODE_CONNECTABLE_DISCOVERABLE));
		idle();
		assertTrue(rows(f, R.id.lvBluetoothInfo).endsWith("=Tab;Device Visibility=Visible;"));
	}

	// With no adapter a toast says so and the button does nothing.
	@Test
	public void bluetoothMissing() {
		// With Bluetooth unsupported, the page finds no adapter and shows the toast as soon as it
		// is built.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Fragment f = Phone.page(Phone.mainActivity(), 5);
		assertEquals("Bluetooth adapter is not avaiable on your device",
				ShadowToast.getTextOfLatestToast());
		view(f, R.id.btnOnb).performClick();
		// The click changes nothing, so the off background stays.
		assertEquals(R.drawable.off_button, bg(f, R.id.btnOnb));
	}

	// BestLocation: GPS on lists the best of 3 fixes; disable dialog opens settings.
	@Test
	public void gpsScreen() {
		String[] p = { GPS_PROVIDER, NETWORK_PROVIDER, FUSED_PROVIDER };
		// These are the accuracies for GPS, network and fused. The GPS fix has the smallest value
		// (5 m), so it is the one expected in the list.
		float[] acc = { 5, 30, 20 };
		for (int i = 0; i < 3; i++) {
			Location l = new Location(p[i]);
			// Latitudes are 45.5, 44.5 and 43.5, so the shown latitude tells which fix was picked.
			l.setLatitude(45.5 - i);
			l.setLongitude(9.25);
			l.setAltitude(12.34567);
			l.setSpeed(10 + i);
			l.setAccuracy(acc[i]);
			// Every provider is enabled and given a fix before the page is built, so all three
			// fixes exist when the page first reads locations.
			locations().setProviderEnabled(p[i], true);
			locations().simulateLocation(l);
		}
		Fragment f = Phone.page(Phone.mainActivity(), 6);
		assertEquals(R.drawable.gps_enable, bg(f, R.id.btnGPS));
		// For the GPS fix, a speed of 10 m/s times 3.6 gives "36.0 Km/h". Altitude 12.34567 is
		// shown with three decimals.
		assertEquals("Latitude=45.5;Longitude=9.25;Altitude=12.346 m;Speed=36.0 Km/h;"
				+ "Precision=5.0 m;", rows(f, R.id.lvGPSInfo));
		assertEquals("GPS is enable in your device. Would you like to disable it?",
				tapAndAccept(f));
	}

	// GPSFragment, BestLocation: no fix lists zeros; GPS off clears the list; enable dialog too.
	@Test
	public void gpsOffAndNoFix() {
		// GPS is on but has no fix, so every field shows zero.
		locations().setProviderEnabled(GPS_PROVIDER, true);
		Fragment f = Phone.page(Phone.mainActivity(), 6);
		assertEquals("Latitude=0.0;Longitude=0.0;Altitude=0 m;Speed=0.0 Km/h;Precision=0.0 m;",
				rows(f, R.id.lvGPSInfo));
		locations().setProviderEnabled(GPS_PROVIDER, false);
		// Turning GPS off and sending the broadcast empties the list and switches the button to
		// the disabled image.
		app.sendBroadcast(new Intent(PROVIDERS_CHANGED_ACTION));
		idle();
		assertEquals("", rows(f, R.id.lvGPSInfo));
		assertEquals(R.drawable.gps_disable, bg(f, R.id.btnGPS));
		assertEquals("GPS is disabled in your device. Would you like to enable it?",
				tapAndAccept(f));
	}

	// AppInfo: user apps as swipe rows, one open; Uninstall; rebuilt on resume.
	@Test
	public void appsScreen() throws Exception {
		// Mail is a user app and Dialer is a system app. Only user apps, plus this app itself, are
		// expected in the list.
		Phone.installApp("my.mail", "Mail", false);
		Phone.installApp("my.dialer", "Dialer", true);
		MainActivity main = Phone.mainActivity();
		ListView lv = (ListView) view(Phone.page(main, 7), R.id.lvAppsInfo);
		// apps waits because the list fills in the background.
		var rows = apps(lv, 2);
		assertEquals("[Mail 1.0, Phone Booster 1.0]", rows.keySet().toString());
		var mail = rows.get("Mail 1.0");
		var self = rows.get("Phone Booster 1.0");
		// Opening one swipe row closes the one already open. After the second open, only this
		// app's row stays open.
		mail.open();
		self.open();
		assertFalse(mail.isOpen());
		assertTrue(self.isOpen());
		// Uninstall starts ACTION_DELETE with a "package:" URI for that row's app.
		mail.findViewById(R.id.btnUninstall).performClick();
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, i.getAction());
		assertEquals("package:my.mail", i.getDataString());

		// An app installed while the page is shown appears only after the page is rebuilt on
		// resume.
		Phone.installApp("my.maps", "Maps", false);
		resume(main);
		assertEquals("[Mail 1.0, Maps 1.0, Phone Booster 1.0]", apps(lv, 3).keySet().toString());
	}

	/** Waits for n rows; gives them (SwipeLayouts) by "name version". */
	private static Map<String, SwipeLayout> apps(ListView lv, int n) throws Exception {
		// Polls in real time for up to 5 s, idling the main looper between checks, until the
		// adapter has exactly n rows.
		assertTrue(Phone.waitFor(() -> lv.getCount() == n, 5000));
		// A TreeMap sorts the keys, so the asserted order does not depend on the adapter's order.
		// Rows with the same name and version would overwrite each other.
		Map<String, SwipeLayout> rows = new TreeMap<>();
		for (int i = 0; i < n; i++) {
			// Passing a null convertView makes the adapter build a fresh row for each position.
			SwipeLayout r = (SwipeLayout) lv.getAdapter().getView(i, null, lv);
			rows.put(text(r, R.id.txtAppName) + " " + text(r, R.id.txtVersion), r);
		}
		return rows;
	}

	/** Taps GPS, accepts the dialog, checks that settings open; gives its text. */
	private String tapAndAccept(Fragment f) {
		view(f, R.id.btnGPS).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button is the one expected to open location settings, whichever direction
		// the dialog offers.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(app).getNextStartedActivity().getAction());
		// The message is read after the click. String.valueOf turns a missing message into "null".
		return String.valueOf(shadowOf(d).getMessage());
	}

	private ShadowLocationManager locations() {
		// Gives the shadow of the app's LocationManager, which lets tests enable providers and
		// feed fixes.
		return shadowOf(app.getSystemService(LocationManager.class));
	}

	/** The user leaves the app and comes back. */
	private static void resume(MainActivity main) {
		Instrumentation i = InstrumentationRegistry.getInstrumentation();
		// Pausing and then resuming runs the page's resume path, which rebuilds the lists. idle
		// then runs any work that was posted.
		i.callActivityOnPause(main);
		i.callActivityOnResume(main);
		idle();
	}

	private static void idle() {
		// Runs the main-looper tasks that are already due, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int bg(Fragment f, int id) {
		// Gives the resource id the view's background drawable was inflated from, so a test can
		// tell which image a button shows.
		return shadowOf(view(f, id).getBackground()).getCreatedFromResId();
	}
}
