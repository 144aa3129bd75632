package com.almerio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.almerio.model.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.Processes.class)
public class TaskListTest {
	private TaskListActivity activity;
	private ListView list;

	private void open(Intent intent) throws Exception {
		take(Robolectric.buildActivity(TaskListActivity.class, intent).setup().get());
	}

	private void take(TaskListActivity a) throws Exception {
		activity = a;
		list = activity.findViewById(R.id.lvTaskList);
		assertTrue(Phone.waitFor(() -> list.getAdapter() != null, 5000));
	}

	/** Each row as "name memory", read from the row views. */
	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertNotNull(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable());
			rows.add(((TextView) row.findViewById(R.id.txtName)).getText() + " "
					+ ((TextView) row.findViewById(R.id.txtMemory)).getText());
		}
		return rows;
	}

	/** Selects "Clean", gives the report's message and presses its OK, which reloads the list. */
	private String clean() throws Exception {
		AlertDialog wait = pressClean();
		assertEquals("Please wait...", shadowOf(wait).getMessage().toString());
		String msg = Phone.waitForDialog(wait);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		return msg;
	}

	private AlertDialog pressClean() {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.getItem(0));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses the report's OK and waits for the list that it reloads. */
	private void ok(AlertDialog report) throws Exception {
		Object shown = list.getAdapter();
		report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Phone.waitFor(() -> list.getAdapter() != shown, 5000));
	}

	/** Swipes the row away and gives the latest dialog. */
	private AlertDialog swipe(int pos) {
		activity.onDismiss(list, new int[] { pos });
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// Circle tap lists processes largest first; swipe kills one, Clean kills the rest and reports; back closes.
	@Test
	public void circleOpensListSwipeAndCleanKill() throws Exception {
		Phone.installApp("com.game", "Game", false);
		Phone.installApp("com.chat", "Chat", false);
		Phone.installApp("com.mail", "Mail", false);
		Phone.installApp("com.zero", "Zero", false);
		Phone.processes().setFreeMemory(1L << 30);
		Phone.processes().run("com.chat", 101, 100000);
		Phone.processes().run("com.game", 102, 300000);
		Phone.processes().run("com.mail", 103, 2048);
		Phone.processes().run("com.zero", 104, 0);
		Phone.processes().run("com.unknown", 105, 50000);
		View root = Phone.page(Phone.mainActivity(), 0).getView();
		root.findViewById(R.id.progressDisplay).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TaskListActivity.class.getName(), started.getComponent().getClassName());
		open(started);
		assertEquals("[Game 293 MB, Chat 98 MB, Mail 2 MB]", rows().toString());
		assertEquals("3", ((TextView) activity.findViewById(R.id.txtTaskCount)).getText());

		swipe(1);
		assertEquals("[Game 293 MB, Mail 2 MB]", rows().toString());
		assertEquals("[com.game, com.mail, com.zero, com.unknown]", Phone.processes().names().toString());

		assertEquals("Processes killed: 2\nMemory cleaned: 295 MB", clean());
		assertEquals("[com.zero, com.unknown]", Phone.processes().names().toString());
		assertEquals("[]", rows().toString());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	// Rules: a swiped core system process asks first (Cancel keeps, Kill kills); unchecked rows survive Clean; own process never listed; home closes.
	@Test
	public void systemProcessAsksFirstAndSurvivesClean() throws Exception {
		Phone.installApp("com.android.systemui", "System UI", true);
		Phone.installApp("com.game", "Game", false);
		Phone.processes().run("com.game", 101, 100000);
		Phone.processes().run("com.android.systemui", 102, 200000);
		Phone.processes().run("com.almerio", 103, 400000);
		open(new Intent());
		assertEquals("[System UI 195 MB, Game 98 MB]", rows().toString());
		assertFalse(((Task) list.getAdapter().getItem(0)).isChceked());

		AlertDialog ask = swipe(0);
		assertEquals("This is a system process. Do you want to kill it?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[System UI 195 MB, Game 98 MB]", rows().toString());

		assertTrue(clean().startsWith("Processes killed: 1\n"));
		assertEquals("[com.android.systemui, com.almerio]", Phone.processes().names().toString());
		assertEquals("[System UI 195 MB]", rows().toString());

		swipe(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[com.almerio]", Phone.processes().names().toString());
		assertEquals("[]", rows().toString());
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(activity.isFinishing());
	}

	// Rules: a turn in Clean's wait drops the report; Home keeps it for the return; a turn then keeps it and its OK,
	// and drops a kill question.
	@Test
	public void cleanOutlivesLeaving() throws Exception {
		Phone.installApp("com.android.systemui", "System UI", true);
		Phone.processes().run("com.android.systemui", 102, 200000);
		ActivityController<TaskListActivity> c = Robolectric.buildActivity(TaskListActivity.class).setup();
		take(c.get());
		pressClean();
		take(c.recreate().get());
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(report(c));
		pressClean();
		c.pause().saveInstanceState(new Bundle()).stop();
		assertTrue(Phone.waitFor(() -> report(c) != null, 5000));
		String shown = shadowOf(report(c.restart().resume())).getMessage().toString();
		take(c.recreate().get());
		assertEquals(shown, shadowOf(report(c)).getMessage().toString());
		ok(report(c));
		assertEquals("[System UI 195 MB]", rows().toString());
		assertTrue(swipe(0).isShowing());
		take(c.recreate().get());
		assertNull(c.get().getSupportFragmentManager().findFragmentByTag("task"));
	}

	private static AlertDialog report(ActivityController<TaskListActivity> c) {
		DialogFragment f = (DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("dialog");
		return f == null ? null : (AlertDialog) f.getDialog();
	}
}
