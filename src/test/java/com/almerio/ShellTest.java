/*
 * Checks MainActivity's pager shell: the page titles and their order, a tap on the title strip's
 * right edge that moves to the next page, and the rate dialog opened by the proApp button on page
 * 0. pressProApp clicks, idles the main looper and returns the latest alert dialog. When no new
 * dialog opens, that is the earlier one.
 */
package com.almerio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	// Eight titled pages in order; a tap on the strip right of the title moves on.
	@Test
	public void mainScreenPagesAndTitleTap() {
		MainActivity main = Phone.mainActivity();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		List<CharSequence> titles = new ArrayList<>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			titles.add(pager.getAdapter().getPageTitle(i));
		}
		assertEquals(Arrays.asList("Boost", "RAM", "CPU", "Battery", "Network", "Bluetooth", "GPS",
				"Apps"), titles);
		// The pager's first child is its title strip.
		View strip = pager.getChildAt(0);
		// The tap lands 5 px inside the strip's right edge, at half its height.
		float x = strip.getWidth() - 5, y = strip.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A DOWN followed 50 ms later by an UP at the same point is read as a tap.
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
	}

	// The proApp button shows the rate dialog; "Rate" opens the app's market page.
	@Test
	public void rateOpensMarket() {
		AlertDialog rate = pressProApp(Phone.mainActivity());
		assertEquals("Rate Phone Booster", shadowOf(rate).getTitle().toString());
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The VIEW intent opens the market details page for the app's own package.
		assertEquals("market://details?id=com.almerio", market.getDataString());
	}

	// AppRater: after "No, thanks" the next proApp press shows nothing.
	@Test
	public void noThanksStopsAsking() {
		MainActivity main = Phone.mainActivity();
		AlertDialog rate = pressProApp(main);
		rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After "No, thanks" no new dialog is made, so the latest one is still the dismissed
		// dialog and it is no longer showing.
		assertSame(rate, pressProApp(main));
		assertFalse(rate.isShowing());
	}

	private static AlertDialog pressProApp(MainActivity main) {
		Phone.page(main, 0).getView().findViewById(R.id.proApp).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
