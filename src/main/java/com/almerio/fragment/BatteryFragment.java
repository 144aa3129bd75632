/*
 * Shows live battery state. A receiver for ACTION_BATTERY_CHANGED is registered when the view is
 * built and unregistered in onDestroyView. On each report it redraws a two-slice pie of the charge
 * level and rebuilds a list of power source, technology, temperature, voltage, health and status.
 * It also stores the level and health code in fields that the boost button reads later. Pressing
 * the button runs DialogTask, which holds a non-cancelable progress dialog for 1.5 seconds and
 * then opens a MemoryInfoDialog filled from those fields. A banner ad loads with the view, and an
 * interstitial is shown as soon as it finishes loading.
 */
package com.almerio.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.almerio.R;
import com.almerio.adapter.ItemListAdapter;
import com.almerio.dialog.MemoryInfoDialog;
import com.almerio.model.Item;
import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class BatteryFragment extends Fragment implements View.OnClickListener {
	private PieGraph pieGraph;
	private TextView txtbatteryLevel;
	private int batteryPCT;
	private int healthBatery;
	private ListView lvBatteryInfo;
	private ItemListAdapter adapter;
	private ArrayList<Item> mList;
	private Button btnBoost;
	/**
	 * Progress dialog of the running DialogTask, kept in a field so onDestroyView can close it if
	 * the view goes away during the wait.
	 */
	private ProgressDialog dialog;
	private int processesKilled;
	private AdView adView = null;
	private AdRequest bannerRequest;
	private InterstitialAd fullScreenAd;
	private AdRequest fullScreenRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.battery_fragment_layout,
				container, false);

		pieGraph = (PieGraph) root.findViewById(R.id.graph);
		 // Stays -1 until the first battery broadcast arrives, so a boost pressed before then
		 // reports -1%.
		 batteryPCT = -1;
		txtbatteryLevel = (TextView) root.findViewById(R.id.txtbatteryLevel);
		lvBatteryInfo = (ListView) root.findViewById(R.id.lvBatteryInfo);
		adView = (AdView) root.findViewById(R.id.adView);
		bannerRequest = new AdRequest.Builder().build();
		adView.loadAd(bannerRequest);
		btnBoost = (Button) root
				.findViewById(R.id.btnBoost);
		btnBoost.setOnClickListener(this);

		// Register
		getActivity().registerReceiver(batteryReceiver,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		fullScreenAd = new InterstitialAd(getActivity());
		fullScreenAd.setAdUnitId(getResources().getString(
				R.string.interistitial_id));
		fullScreenRequest = new AdRequest.Builder().build();
		fullScreenAd.loadAd(fullScreenRequest);
		// The listener shows the interstitial the moment loading completes, so it appears over
		// this screen without any user action.
		fullScreenAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				fullScreenAd.show();
			}
		});

		return root;
	}

	@Override
	public void onDestroyView() {
		// Unregister
		super.onDestroyView();
		// Matches the registration in onCreateView. Each new view registers the receiver again, so
		// without this the old receiver would stay attached to the activity.
		getActivity().unregisterReceiver(batteryReceiver);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	// Updates the graph and the battery properties on every battery change
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent data) {
			// A missing level extra reads as 100. The value is used directly as the percentage
			// that is drawn and shown.
			batteryPCT = data.getIntExtra("level", 100);
			pieGraph.removeSlices();
			PieSlice slice1 = new PieSlice();
			PieSlice slice2 = new PieSlice();
			slice1.setTitle("Battery Level 1");
			slice1.setColor(Color.parseColor("#09cdf7"));
			slice1.setValue(batteryPCT);
			pieGraph.addSlice(slice1);

			slice2.setTitle("Battery Level 2");
			slice2.setColor(Color.parseColor("#047bad"));
			// The complement of the level plus a tiny amount, so this slice stays above zero even
			// at 100%. At 73% the slices are 73 and about 27.00001.
			slice2.setValue(100 - batteryPCT + 0.00001f);
			pieGraph.addSlice(slice2);
			// Each slice's goal is set to its own current value, and the graph animates toward
			// those goals over one second.
			for (PieSlice s : pieGraph.getSlices()) {
				s.setGoalValue(s.getValue());
				pieGraph.setDuration(1000);
				pieGraph.setInterpolator(new AccelerateDecelerateInterpolator());
				pieGraph.animateToGoalValues();
			}

			// Show current battery level
			StringBuilder sbl = new StringBuilder();
			sbl.append(batteryPCT).append("%");
			txtbatteryLevel.setText("Level: " + sbl.toString());
			// Health of the device battery
			int health = data.getIntExtra("health", 0);
			healthBatery = health;
			int plugged = data.getIntExtra("plugged", 0);
			// Read from the extras bundle rather than with getIntExtra because technology is a
			// string, such as Li-ion.
			String technology = data.getExtras().getString("technology");
			int temp = data.getIntExtra("temperature", 0);
			int voltage = data.getIntExtra("voltage", 0);
			int status = data.getIntExtra("status", 0);

			// Show battery properties
			mList = new ArrayList<Item>();
			Item m1 = new Item("Power Source", getPlugged(plugged));
			mList.add(m1);
			Item m2 = new Item("Technology", technology);
			mList.add(m2);
			// Temperature arrives in tenths of a degree Celsius: 312 becomes "31.2 °C".
			String s = String.valueOf(temp / 10f);
			Item m3 = new Item("Temperature", s + " °C");
			mList.add(m3);
			Item m4 = new Item("Voltage", String.valueOf(voltage) + " mV");
			mList.add(m4);
			Item m5 = new Item("Health", getBatteryHealth(health));
			mList.add(m5);
			Item m6 = new Item("Status", getBatteryStatus(status));
			mList.add(m6);
			// A fresh list and adapter are built on every broadcast instead of updating the
			// previous ones.
			adapter = new ItemListAdapter(getActivity(), mList);
			lvBatteryInfo.setAdapter(adapter);
		}
	};

	/**
	 * Maps a BatteryManager health code to a label; codes outside the listed constants also read
	 * Unknown.
	 */
	private String getBatteryHealth(int pos) {
		String health = "";
		switch (pos) {
		case BatteryManager.BATTERY_HEALTH_UNKNOWN:
			health = "Unknown";
			break;
		case BatteryManager.BATTERY_HEALTH_GOOD:
			health = "Good";
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			health = "Overheat";
			break;
		case BatteryManager.BATTERY_HEALTH_DEAD:
			health = "Dead";
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			health = "Over Voltage";
			break;
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			health = "Unspecified Failure";
			break;
		case BatteryManager.BATTERY_HEALTH_COLD:
			health = "Cold";
			break;
		default:
			health = "Unknown";
			break;
		}
		return health;
	}

	/**
	 * Maps a BatteryManager status code to a label, with unlisted codes falling to Unknown.
	 */
	private String getBatteryStatus(int pos) {
		String st = "";
		switch (pos) {
		case BatteryManager.BATTERY_STATUS_UNKNOWN:
			st = "Unknown";
			break;
		case BatteryManager.BATTERY_STATUS_CHARGING:
			st = "Charging";
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			st = "Discharging";
			break;
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			st = "Not Charging";
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			st = "Full";
			break;
		default:
			st = "Unknown";
			break;
		}
		return st;
	}

	/**
	 * Maps the plugged extra to a label. Both 0 and any value that is not exactly the AC, USB or
	 * wireless constant read Battery.
	 */
	private String getPlugged(int pos) {
		String s = "";
		switch (pos) {
		case 0:
			s = "Battery";
			break;
		case BatteryManager.BATTERY_PLUGGED_AC:
			s = "AC";
			break;
		case BatteryManager.BATTERY_PLUGGED_USB:
			s = "USB";
			break;
		case BatteryManager.BATTERY_PLUGGED_WIRELESS:
			s = "Wireless";
			break;
		default:
			s = "Battery";
			break;
		}
		return s;
	}

	@Override
	public void onClick(View v) {
		// Only the boost button gets this listener, so the view argument isn't checked.
		DialogTask task = new DialogTask();
		task.execute();
	}

	public class DialogTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("Please wait...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// The background step only waits, keeping the progress dialog up for 1.5 seconds
				// before the result dialog appears.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The screen may have been left during the wait; onDestroyView closed the dialog.
			if (getActivity() == null) {
				return;
			}
			if (dialog != null) {
				dialog.dismiss();
			}

			MemoryInfoDialog mDialog = new MemoryInfoDialog();
			mDialog.setNDialog(1);
			// Math.random() is in [0, 1), so the count is 0 to 4: 0.87 × 5 = 4.35 truncates to 4.
			processesKilled = (int) (Math.random() * 5);
			mDialog.setProcessKilled(String.valueOf(processesKilled));
			// The dialog's memory and cache fields are filled with the battery level and the
			// health label last stored by the receiver.
			mDialog.setMemoryCleaned(String.valueOf(batteryPCT) + "%");
			mDialog.setCacheCleaned(getBatteryHealth(healthBatery));
			mDialog.setCancelable(false);
			// The activity may have saved its state during the wait.
			getFragmentManager().beginTransaction().add(mDialog, "dialog").commitAllowingStateLoss();
		}
	}
}
