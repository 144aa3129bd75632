/*
 * Shows live network figures. Once a second, a main-thread handler checks whether mobile data is
 * on through a hidden ConnectivityManager method. If it is, the handler writes the bytes received
 * and sent since the previous tick to the download and upload labels. A connectivity broadcast
 * receiver runs only between onResume and onPause: it recolours the network button and fills the
 * list with the local IP, device ID and operator name, or empties the list when offline. The boost
 * button shows a progress dialog for 1.5 seconds, then a MemoryInfoDialog filled with the last
 * traffic strings and a random count.
 */
package com.almerio.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almerio.R;
import com.almerio.adapter.ItemListAdapter;
import com.almerio.dialog.MemoryInfoDialog;
import com.almerio.model.Item;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public class NetworkFragment extends Fragment implements View.OnClickListener{

	private Button btnNetwork,btnBoost;
	
	private TextView txtNetworkUpload,txtNetworkDownload;
	
	private ListView lvNetworkInfo;
	
	private AdView adView = null;
	private AdRequest bannerRequest;
	
	private InterstitialAd fullScreenAd;
	private AdRequest fullScreenRequest;
	
	private ConnectivityManager cm;
	
	private Handler handler;
	
	private ProgressDialog dialog;
	
	/**
	 * Last formatted download and upload rates written by GetMobileNetInfo, which the boost dialog
	 * reports. They stay null until the first tick runs, and no tick ever runs when traffic stats
	 * are unsupported.
	 */
	private String boostDownload, boostUpload ;
	
	/**
	 * Random value from 0 to 4, produced in DialogTask.onPostExecute and shown as the process
	 * count.
	 */
	private int processesCleaned;
	
	private ItemListAdapter adapter;
	
	private TelephonyManager tm;
	
	/**
	 * Byte counters from the previous tick. Each tick takes its delta against them and then
	 * advances them to the current totals.
	 */
	private long startRX = 0;
    private long startTX = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.network_fragment_layout, container, false);
		
        btnNetwork = (Button)view.findViewById(R.id.btnNetwork);
        btnNetwork.setOnClickListener(this);
		
		txtNetworkUpload =(TextView)view.findViewById(R.id.txtNetworkUpload);
		txtNetworkDownload = (TextView)view.findViewById(R.id.txtNetworkDownload);
		
		lvNetworkInfo = (ListView)view.findViewById(R.id.lvNetworkInfo);
		
		//Advertisement eneabled
		adView = (AdView) view.findViewById(R.id.adView);
        bannerRequest = new AdRequest.Builder().build();
        adView.loadAd(bannerRequest);
        
		btnBoost = (Button)view.findViewById(R.id.btnBoost); 
		btnBoost.setOnClickListener(this);
		
		 //Advertisement eneabled
	    fullScreenAd = new InterstitialAd(getActivity());
	    fullScreenAd.setAdUnitId(getResources().getString(R.string.interistitial_id));
        fullScreenRequest = new AdRequest.Builder().build();
        fullScreenAd.loadAd(fullScreenRequest);
        
        // The interstitial is displayed the moment it finishes loading, so each inflation of this
        // view that loads an ad also shows it right away.
        fullScreenAd.setAdListener(new AdListener () {
        	
    	    @Override
    	    public void onAdLoaded() {
    	        fullScreenAd.show();
    	    }
        });
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// TrafficStats returns UNSUPPORTED on devices without the counters. In that case no
		// handler is created, nothing polls, and onDestroy's null check skips removal.
		startRX = TrafficStats.getTotalRxBytes();
        startTX = TrafficStats.getTotalTxBytes();
        if (startRX != TrafficStats.UNSUPPORTED && startTX != TrafficStats.UNSUPPORTED){
        	handler = new Handler();
    		handler.postDelayed(runnable, 1000);
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Registered here and removed in onPause, so the list and button follow connectivity
		// changes only while the fragment is resumed. The two calls must stay paired, or
		// unregisterReceiver throws.
		getActivity().registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mReceiver);
	}
	
	@Override
	public void onDestroy() {
		// Stops the once-a-second polling so the runnable does not touch views after the fragment
		// is gone.
		if(handler!=null)
			handler.removeCallbacks(runnable);
		// Closes a boost progress dialog that is still showing if the fragment is destroyed during
		// the 1.5 second wait.
		if (dialog != null)
			dialog.dismiss();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
		   case R.id.btnNetwork:
			   
			   // Shows the same fixed message whatever the current connectivity.
			   Toast.makeText(getActivity(), "Mobile Network is good", Toast.LENGTH_LONG).show();
			   break;
		   case R.id.btnBoost:
			   
			   // Each click starts a new task, and the dialog field then points at the newest
			   // progress dialog.
			   DialogTask mTask = new DialogTask();
    		   mTask.execute();
    		  
			   break;
		    default:
		    	break;
		}
	}

	/**
	 * Posted first by onActivityCreated and then by GetMobileNetInfo itself, so the polling chain
	 * continues until onDestroy removes it.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			GetMobileNetInfo();
		}
	};
	
	private void GetMobileNetInfo() 
	{
		boolean mobileDataEnabled = false; 
	        // getMobileDataEnabled is not public, so it is looked up reflectively on the runtime
	        // class and made accessible. Any failure, including the method's absence, leaves
	        // mobileDataEnabled false and the labels at zero.
	        try {
	            Class cmClass = Class.forName(cm.getClass().getName());
	            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
	            method.setAccessible(true); 
	            mobileDataEnabled = (Boolean)method.invoke(cm);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        
	        // The baselines are left untouched in this branch, so the first reading after mobile
	        // data is reported on again covers all bytes since the last update.
	        if(!mobileDataEnabled){
	    		
				txtNetworkUpload.setText("Upload: 0 B/s");
				boostUpload = " 0 B/s";
				txtNetworkDownload.setText("Download: 0 B/s");
				boostDownload = " 0 B/s";
				handler.postDelayed(runnable, 1000);
			}
			else
			{
	            // Ticks are about one second apart, so the delta is labelled per second; the
	            // totals include every interface. Example: 3000 received bytes gives 3000/1024 ≈
	            // 2.93, shown as "3 KB/s".
	            long rxBytes = TrafficStats.getTotalRxBytes()- startRX;

				Log.d("RX", formatMemSize(rxBytes, 0));
	            txtNetworkDownload.setText("Download: " + formatMemSize(rxBytes, 0));
	            boostDownload = formatMemSize(rxBytes, 0);
	            long txBytes = TrafficStats.getTotalTxBytes()- startTX;

				Log.d("TX", formatMemSize(txBytes, 0));
				txtNetworkUpload.setText("Upload: " + formatMemSize(txBytes, 0));
				boostUpload = formatMemSize(txBytes, 0);
				
	            // Adding the delta equals storing the current totals, so the next delta covers
	            // only the next interval.
	            startRX = startRX + rxBytes;
	            startTX = startTX + txBytes;

	            handler.postDelayed(runnable, 1000);	
			}   
	}
		
		/**
		 * Rebuilds the info list from scratch on every connectivity broadcast, replacing the
		 * adapter each time.
		 */
		private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	if(isNetworkAvailable()){
	    		    
	        		btnNetwork.setBackgroundResource(R.drawable.network_enable);
	        		
	        		// The device ID and operator name come from the telephony service. The IP
	        		// lookup runs twice, and a null result is shown as an empty string.
	        		tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
	        		ArrayList<Item> mList = new ArrayList<Item>();
	        		Item mItem = new Item();
	        		mItem.setTitle("IP Address");
	        		mItem.setDescription((getLocalIpAddress()!=null ? getLocalIpAddress() : ""));
	        		mList.add(mItem);
	        		Item mItem2 = new Item();
	        		mItem2.setTitle("IMEI");
	        		mItem2.setDescription(tm.getDeviceId());
	        		mList.add(mItem2);
	        		Item mItem3 = new Item();
	        		mItem3.setTitle("ISP");
	        		mItem3.setDescription(tm.getNetworkOperatorName());
	        		mList.add(mItem3);
	        		adapter = new ItemListAdapter(getActivity(),mList);
	        		lvNetworkInfo.setAdapter(adapter);
	        	}
	        	else{
	        		// Offline: the list is cleared by installing an adapter over an empty list.
	        		btnNetwork.setBackgroundResource(R.drawable.network_disable);
	        		ArrayList<Item> mList = new ArrayList<Item>();
	        		adapter = new ItemListAdapter(getActivity(),mList);
	        		lvNetworkInfo.setAdapter(adapter);
	        	}
	        }
	    };
	    
	    /**
	     * Fetches a fresh ConnectivityManager from the activity; this local variable shadows the
	     * cm field.
	     */
	    private boolean isNetworkAvailable() {
	        ConnectivityManager cm = (ConnectivityManager)
	        	getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	     // if no network is available networkInfo will be null
	     // otherwise check if we are connected
	     if (networkInfo != null && networkInfo.isConnected()) {
	        return true;
	    } 
	    return false;
	} 
		    
	    /**
	     * Returns the first non-loopback address in interface enumeration order, which may be
	     * IPv6. Returns null when none exists or enumeration fails.
	     */
	    public String getLocalIpAddress() {
	        try {
	            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	                NetworkInterface intf = en.nextElement();
	                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                    InetAddress inetAddress = enumIpAddr.nextElement();
	                    if (!inetAddress.isLoopbackAddress()) { 
	                    	return inetAddress.getHostAddress();
	                    }
	                }
	            }
	        } catch (SocketException ex) {
	            ex.printStackTrace();
	        }
	        return null;
	    }
	/**
	 * Picks the largest unit that keeps the number below 1024, with value decimal places; GB
	 * always uses two. Example: 5242880 is below 1024^3 but not 1024^2, giving "5 MB/s". Negative
	 * sizes fall into the byte branch.
	 */
	public static String formatMemSize(long size,int value){
    	String hrSize = null;
    	if(1024 > size) hrSize = String.valueOf(size) + " B/s";
    	else if( 1024*1024 > size ) hrSize = String.format("%." + value + "f", (float) size / 1024) + " KB/s";
    	else if( 1024 * 1024 * 1024 > size ) hrSize = String.format("%." + value + "f", (float) size / (1024 * 1024)) + " MB/s";
    	else hrSize = String.format("%.2f", (float) size / (1024 * 1024 * 1024)) + " GB/s";
	    	return hrSize;
	}
	
	/**
	 * Runs onPreExecute and onPostExecute on the main thread around a background sleep. The
	 * progress dialog is stored in the fragment field so onDestroy can close it.
	 */
	public class DialogTask extends AsyncTask<Void, Void, Void> {

		 @Override
		 protected void onPreExecute() {
		     dialog = new ProgressDialog(getActivity());
		     dialog.setMessage("Please wait...");
		     dialog.setCancelable(false);
		     dialog.show();
		 }

		 @Override
		 protected Void doInBackground(Void... params) {
		    try {
				// Fixed 1.5 second wait; no other work is done in the background.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		 }

		 @Override
		 protected void onPostExecute(Void result) {
		 // The screen may have been left during the wait; onDestroy closed the dialog.
		 if (getActivity() == null)
			 return;
		 if (dialog != null) {
			 dialog.dismiss();
		 }
		 MemoryInfoDialog mDialog = new MemoryInfoDialog();
  		 // Passes 4 to setNDialog, where RAMFragment passes 2.
  		 mDialog.setNDialog(4);
		 // Math.random() is in [0, 1), so the cast yields 0 to 4.
		 processesCleaned = (int) (Math.random() * 5);
		 mDialog.setProcessKilled(String.valueOf(processesCleaned));
		 // The last download and upload strings fill the memory and cache fields; either may be
		 // null if no tick has run.
		 mDialog.setMemoryCleaned(boostDownload);
		 mDialog.setCacheCleaned(boostUpload);
	     mDialog.setCancelable(false);
	     // The activity may have saved its state during the wait.
	     getFragmentManager().beginTransaction().add(mDialog, "dialog").commitAllowingStateLoss();
		 }
	}
}
