/*
 * Hosts one ViewPager whose adapter builds the eight tool fragments on demand. The pager calls
 * getCount for the number of pages, getPageTitle for each label and getItem for a new fragment
 * whenever a page has to be created. The titles array and the switch in getItem are matched only
 * by position, so reordering one without the other puts the wrong title over a screen.
 */
package com.almerio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;

import com.almerio.fragment.AppsFragment;
import com.almerio.fragment.BatteryFragment;
import com.almerio.fragment.BluetoothFragment;
import com.almerio.fragment.CPUFragment;
import com.almerio.fragment.GPSFragment;
import com.almerio.fragment.MemoryBoostFragment;
import com.almerio.fragment.NetworkFragment;
import com.almerio.fragment.RAMFragment;

/**
 * Shows the eight tool screens as pages; swiping or tapping a title moves between them.
 */
public class MainActivity extends ActionBarActivity {

	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ToolPagerAdapter(getSupportFragmentManager()));
	}

	/**
	 * A state adapter destroys the pages that leave, so each fragment's onDestroy unregisters
	 * the receivers its onCreateView registered.
	 */
	private class ToolPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Order must match the cases in getItem; its length is the page count, so adding a screen
		 * needs both a title here and a case there.
		 */
		private final String[] titles = { "Boost", "RAM", "CPU", "Battery",
				"Network", "Bluetooth", "GPS", "Apps" };

		public ToolPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return new MemoryBoostFragment();
			case 1:
				return new RAMFragment();
			case 2:
				return new CPUFragment();
			case 3:
				return new BatteryFragment();
			case 4:
				return new NetworkFragment();
			case 5:
				return new BluetoothFragment();
			case 6:
				return new GPSFragment();
			// Position 7, the last page, lands here; any position above 6 would also get the apps
			// screen.
			default:
				return new AppsFragment();
			}
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Indexes the array directly, so a position outside 0 to getCount() - 1 would throw.
			return titles[position];
		}
	}
}
