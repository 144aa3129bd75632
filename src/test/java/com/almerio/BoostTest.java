/*
 * Robolectric tests that drive the Boost page of MainActivity through the Phone helper, whose
 * Processes shadow supplies free memory and the list of running processes. Each test sets free
 * memory and processes, opens page 0, advances the main looper so the page's timed work runs, and
 * then checks the texts, the circle, the dialogs and which processes are left.
 */
package com.almerio;

import static com.almerio.fragment.MemoryBoostFragment.formatMemSize;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.almerio.progress.CircleDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.Processes.class)
public class BoostTest {

	private View root;

	private String text(int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private void idle(int seconds) {
		// Runs main-looper work posted within the given virtual seconds; no real time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * MemTotal is the first line of /proc/meminfo; stripping every non-digit leaves its kB count,
	 * and times 1024 gives bytes. Example: 2048000 kB gives 2097152000.
	 */
	private long total() throws Exception {
		String line = Files.readAllLines(Paths.get("/proc/meminfo")).get(0);
		return Long.parseLong(line.replaceAll("\\D", "")) * 1024;
	}

	/** Presses Boost; checks "Please wait" is shown, gives the result dialog's message. */
	private String boost() throws Exception {
		root.findViewById(R.id.btnBoost).performClick();
		AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please wait...", shadowOf(wait).getMessage().toString());
		// The wait dialog has to be a ProgressDialog, not just any alert with that message.
		assertTrue(wait instanceof ProgressDialog);
		return Phone.waitForDialog(wait);
	}

	private void open() throws Exception {
		root = Phone.page(Phone.mainActivity(), 0).getView();
	}

	// RAM figures and free share, 5 s refresh, Boost kills background processes, reports and shows the last boost.
	@Test
	public void boostShowsMemoryKillsAndReports() throws Exception {
		long total = total();
		Phone.processes().setFreeMemory(total / 4);
		Phone.processes().run("com.game", 101, 100000);
		Phone.processes().run("com.chat", 102, 50000);
		Phone.processes().run("com.android.systemui", 103, 70000);
		open();
		// After 3 s the first reading is shown: a quarter free gives "25.0%" and a 90 degree arc.
		idle(3);
		CircleDisplay circle = root.findViewById(R.id.progressDisplay);
		assertEquals("25.0%", circle.getText());
		assertEquals(90f, circle.getAngle(), 0.01f);
		assertEquals("Free: " + formatMemSize(total / 4, 0), text(R.id.txtFree));
		assertEquals("Used: " + formatMemSize(total - total / 4, 0), text(R.id.txtUsed));
		assertEquals("Total: " + formatMemSize(total, 0), text(R.id.txtTotal));

		Phone.processes().setFreeMemory(total / 2);
		// Nothing is called on the page here, so "50.0%" can only come from its own 5 s refresh.
		idle(5);
		assertEquals("50.0%", circle.getText());
		assertEquals("Free: " + formatMemSize(total / 2, 0), text(R.id.txtFree));

		Phone.processes().setFreeMemory(total / 4);
		String msg = boost();
		// com.android.systemui is spared, so only the 100000 and 50000 entries count, and the
		// message shows them as 146 MB; the cache figure varies, so only its digits are matched.
		assertTrue(msg, msg.matches("Processes killed: 2\nMemory cleaned: 146 MB\nCache cleaned: \\d+ MB"));
		// Only com.android.systemui is left in the shadow's process list.
		assertEquals("[com.android.systemui]", Phone.processes().names().toString());
		idle(5);
		// The last-boost line holds a formatted date and time, so only a digit is required.
		assertTrue(text(R.id.txtLastClean).matches("Last 4G Boost: .*\\d.*"));
		assertEquals("Memory Cleaned: 146 MB", text(R.id.txtMemoryClean));
		// The page's cache line must repeat whatever cache figure the dialog reported.
		assertEquals("Cache Cleaned: " + msg.split("Cache cleaned: ")[1], text(R.id.txtCacheClean));
	}

	// Rule: a second Boost within 10 minutes kills nothing and shows the last counts again.
	@Test
	public void secondBoostWithinTenMinutesRepeatsLastCounts() throws Exception {
		Phone.processes().setFreeMemory(total() / 4);
		Phone.processes().run("com.game", 101, 100000);
		Phone.processes().run("com.android.systemui", 103, 70000);
		open();
		String first = boost();
		// OK on the result dialog closes it before the second run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.processes().run("com.chat", 102, 50000);
		// 60 s is well inside 10 minutes, so the second Boost must return the first result
		// unchanged.
		idle(60);
		assertEquals(first, boost());
		// com.chat, started after the first boost, is still running, so the second Boost killed
		// nothing.
		assertEquals("[com.android.systemui, com.chat]", Phone.processes().names().toString());
	}

	// Rule: formatMemSize at each unit step.
	@Test
	public void formatMemSizeSteps() {
		// 1023 stays in bytes, one short of a KB.
		assertEquals("1023 B", formatMemSize(1023, 0));
		// Each unit step divides by 1024: 1536 B is 1.5 KB, shown as 2 with 0 digits, and 1572864
		// is exactly 1.5 MB.
		assertEquals("2 KB", formatMemSize(1536, 0));
		assertEquals("1.5 MB", formatMemSize(1572864, 1));
		// 1610612736 is 1.5 GB; the GB case expects two decimals even though 0 digits are asked.
		assertEquals("1.50 GB", formatMemSize(1610612736L, 0));
	}
}
