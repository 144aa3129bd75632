/*
 * Shows whether the device's GPS provider is on and, when it is, lists latitude, longitude,
 * altitude, speed and accuracy from BestLocation, with a banner ad below. onCreateView builds the
 * view and onActivityCreated fetches the LocationManager, and onResume relies on both having run.
 * onResume refreshes the button image and list, then registers locationReceiver for
 * provider-change broadcasts, which repeats the same refresh. onPause unregisters it, so the two
 * calls must stay paired. Tapping the button only sends the user to the system location settings,
 * where the actual switch happens.
 */
package com.almerio.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.almerio.R;
import com.almerio.adapter.ItemListAdapter;
import com.almerio.model.Item;
import com.almerio.utility.BestLocation;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GPSFragment extends Fragment implements View.OnClickListener{

	private Button btnGPS;
	private ListView lvGPSInfo;
	private LocationManager locationManager;
	private ItemListAdapter adapter;

	//Admob properties
	private AdView adView = null;
	private AdRequest bannerRequest;
	/***********GPS Enable/Disable broadcast**********/
	private BroadcastReceiver locationReceiver = new BroadcastReceiver() {

		@Override 
		public void onReceive(Context context, Intent intent) {

			// Runs on each provider-change broadcast while resumed, repeating onResume's refresh
			// so the button image and list follow the user's toggle without leaving the screen.
			if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				//GPS is enable
				btnGPS.setBackgroundResource(R.drawable.gps_enable);
				ShowGPSInfo();
			} else {
				//GPS is disable
				btnGPS.setBackgroundResource(R.drawable.gps_disable);
				// An empty list replaces any coordinates still shown once GPS turns off.
				ArrayList<Item> mList = new ArrayList<Item>();
				adapter = new ItemListAdapter(getActivity(), mList);
				lvGPSInfo.setAdapter(adapter);			
			}
		}

	};

	//Override methods
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View root = inflater.inflate(R.layout.gps_fragment_layout, container, false);
		//Get UI reference
		btnGPS = (Button) root.findViewById(R.id.btnGPS);
		btnGPS.setOnClickListener(this);
		lvGPSInfo = (ListView) root.findViewById(R.id.lvGPSInfo);

		//Admob Banner Part
		adView = (AdView)root.findViewById(R.id.adView);
		bannerRequest = new AdRequest.Builder().build();
		adView.loadAd(bannerRequest);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// locationManager is first assigned here, and onResume and onClick dereference it, so they
		// depend on the lifecycle running this method first.
		super.onActivityCreated(savedInstanceState);

		//Get System Location Manager
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The current state is set here because broadcasts sent while paused were not received;
		// the registration below only covers changes from now on.
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			//GPS is enable
			btnGPS.setBackgroundResource(R.drawable.gps_enable);
			ShowGPSInfo();
		} else {
			//GPS is disable
			btnGPS.setBackgroundResource(R.drawable.gps_disable);
			ArrayList<Item> mList = new ArrayList<Item>();
			adapter = new ItemListAdapter(getActivity(), mList);
			lvGPSInfo.setAdapter(adapter);			
		}

		//Listen to GPS changing Event
		getActivity().registerReceiver(locationReceiver,new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
	}

	@Override
	public void onPause() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so this
		// must stay matched one-to-one with the registration in onResume.
		super.onPause();

		//Stop listening GPS changing event
		getActivity().unregisterReceiver(locationReceiver);
	}

	//User Define Methods
	private void ShowGPSInfo(){
		BestLocation bl = new BestLocation(getActivity());
		if(bl != null){
			// Builds five title/description rows in fixed order; values come straight from
			// BestLocation with only unit text appended.
			ArrayList<Item> mList = new ArrayList<Item>();
			Item latitude = new Item();
			latitude.setTitle("Latitude");
			latitude.setDescription(String.valueOf(bl.getlat()));
			mList.add(latitude);
			Item longitude = new Item();
			longitude.setTitle("Longitude");
			longitude.setDescription(String.valueOf(bl.getLon()));
			mList.add(longitude);
			Item altitude = new Item();
			altitude.setTitle("Altitude");
			// Altitude keeps at most three decimals and drops trailing zeros, e.g. 12.34567 shows
			// as 12.346 and 100.0 as 100.
			DecimalFormat df = new DecimalFormat("#.###");
			altitude.setDescription(df.format(bl.getAltitude())+" m");
			mList.add(altitude);
			Item speed = new Item();
			speed.setTitle("Speed");
			speed.setDescription(String.valueOf(bl.getSpeed())+" Km/h");
			mList.add(speed);
			Item precision = new Item();
			precision.setTitle("Precision");
			precision.setDescription(String.valueOf(bl.getAccuracy())+" m");
			mList.add(precision);

			// A new adapter is set instead of updating the old one, so each refresh replaces the
			// whole list.
			adapter = new ItemListAdapter(getActivity(), mList);
			lvGPSInfo.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {

		// Offers the opposite of the current state; the dialogs change nothing themselves, and the
		// receiver or the next onResume picks up whatever the user does in settings.
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			//GPS is enable
			//Show a alert dialog to request to disable GPS
			ShowDisableAlert();
		} else {
			//GPS is disable
			//Show a alert dialog to request to enable GPS
			ShowGPSAlert();	
		}
	}

	private void ShowDisableAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Not cancelable, so back presses and outside taps don't close it; the user must pick a
		// button.
		builder.setMessage("GPS is enable in your device." +
				" Would you like to disable it?")
				.setCancelable(false)
				.setPositiveButton("Disable", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						//Open location settings to disable GPS
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// Opening settings pauses this fragment and unregisters the receiver;
						// onResume rereads the provider state on return.
						startActivity(intent);	
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void ShowGPSAlert(){
		// Same structure as ShowDisableAlert with the wording reversed; both positive buttons open
		// the same settings screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("GPS is disabled in your device." +
				" Would you like to enable it?")
				.setCancelable(false)
				.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						//To enable GPS
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);	
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
