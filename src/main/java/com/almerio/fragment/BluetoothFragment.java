/*
 * Shows the default Bluetooth adapter's address, name and visibility in a list, and lets a button
 * switch the radio on or off. When the view is built, it picks on/off artwork from whether the
 * adapter is enabled and registers a receiver for scan-mode changes. onResume and that receiver
 * both run the same three steps: translate the mode into strMode, rebuild the item list from it,
 * then bind a new adapter. On a device without Bluetooth only a toast is shown, and onResume skips
 * the refresh.
 */
package com.almerio.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.almerio.R;
import com.almerio.adapter.ItemListAdapter;
import com.almerio.model.Item;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class BluetoothFragment extends Fragment implements View.OnClickListener {
	private Button btnOnb;
	private Button btnBluetooth;
	private BluetoothAdapter bAdapter;
	/**
	 * Shared by GetScanMode and GetBluetoothInfo. It keeps its last value when a mode other than
	 * the three handled ones arrives.
	 */
	private String strMode = "nnnn";
	private ArrayList<Item> mList;
	private ItemListAdapter adapter;
	private ListView lvBluetoothInfo;
	private AdView adView=null;
	private AdRequest bannerRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.bluetooth_fragment_layout,
				container, false);

		btnOnb = (Button) root.findViewById(R.id.btnOnb);
		btnOnb.setOnClickListener(this);
		btnBluetooth = (Button) root.findViewById(R.id.btnBluetooth);
		btnBluetooth.setOnClickListener(this);
		lvBluetoothInfo = (ListView) root.findViewById(R.id.lvBluetoothInfo);
		// Check device support bluetooth or not
		bAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bAdapter == null) {
			Toast.makeText(getActivity(),
					"Bluetooth adapter is not avaiable on your device",
					Toast.LENGTH_LONG).show();
		} else {
			// If bluetooth is turn on
			if (bAdapter.isEnabled()) {
				btnOnb.setBackgroundResource(R.drawable.on_button);
				btnBluetooth.setBackgroundResource(R.drawable.bluetooth_ico);
			} else {
				// If bluetooth is turn off
				btnOnb.setBackgroundResource(R.drawable.off_button);
				btnBluetooth.setBackgroundResource(R.drawable.bluetooth_disable);
			}
		}

		// Register to broadcast reception
		getActivity().registerReceiver(bReceiver,
				new IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED));

		adView=(AdView)root.findViewById(R.id.adView);
		bannerRequest=new AdRequest.Builder().build();
		adView.loadAd(bannerRequest);
		
		return root;
	}

	private BroadcastReceiver bReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
				// ERROR is the fallback when the extra is missing; GetScanMode leaves strMode
				// unchanged for it.
				int mode = intent.getIntExtra(
						BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.ERROR);
				// Order matters: strMode must be updated before the list is rebuilt from it, and
				// the list must exist before it is bound.
				GetScanMode(mode);
				GetBluetoothInfo(strMode);
				DisplayList();
			}
		}
	};

	private void GetScanMode(int mode) {
		switch (mode) {
		case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
			strMode = "Visible";
			break;
		case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
			strMode = "Connectable";
			break;
		case BluetoothAdapter.SCAN_MODE_NONE:
			strMode = "Not visible";
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (bAdapter != null) {
			int mode = bAdapter.getScanMode();
			GetScanMode(mode);
			GetBluetoothInfo(strMode);
			DisplayList();
		}

	}

	/**
	 * Removes the receiver registered in onCreateView, here only when the fragment itself is
	 * destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregister
		getActivity().unregisterReceiver(bReceiver);
	}

	private void DisplayList() {
		adapter = new ItemListAdapter(getActivity(), mList);
		lvBluetoothInfo.setAdapter(adapter);
	}

	private void GetBluetoothInfo(String mode) {
		mList = new ArrayList<Item>();
		// Rebuilds the list from scratch on each call, in the order address, name, visibility.
		Item mItem = new Item("MAC Address", bAdapter.getAddress());
		Item mItem1 = new Item("Device Name", bAdapter.getName());
		Item mItem2 = new Item("Device Visibility", mode);
		mList.add(mItem);
		mList.add(mItem1);
		mList.add(mItem2);
	}

	@Override
	public void onClick(View v) {
		if (bAdapter != null) {
			if (!bAdapter.isEnabled()) {
				// The artwork switches at once to the requested state, without waiting for the
				// adapter to report that the radio has changed.
				bAdapter.enable();
				btnOnb.setBackgroundResource(R.drawable.on_button);
				btnBluetooth.setBackgroundResource(R.drawable.bluetooth_ico);
			} else {
				bAdapter.disable();
				btnOnb.setBackgroundResource(R.drawable.off_button);
				btnBluetooth.setBackgroundResource(R.drawable.bluetooth_disable);
			}
		}
	}

}
