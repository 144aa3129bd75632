/*
 * Shows RAM usage. Total memory is read once from /proc/meminfo. Available memory from
 * ActivityManager then fills a three-row list, a percentage label and a two-slice pie graph, and a
 * main-thread handler repeats that update every five seconds between onResume and onPause. The
 * boost button shows a progress dialog for 1.5 seconds, then a MemoryInfoDialog with the latest
 * free and used strings and a random count.
 */
package com.almerio.fragment;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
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

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class RAMFragment extends Fragment implements View.OnClickListener{
	
	private PieGraph pieGraph;
	
	private Button btnBoost;
	
	private TextView txtRamLevel;
	
	private ListView lvRAMInfo;
	
	/**
	 * Total RAM in bytes from getTotalMemory, or 0 if /proc/meminfo could not be read; every
	 * percentage is computed against it.
	 */
	private long totalMemory;
	
	private ArrayList<Item> mList;
	
	private ItemListAdapter adapter;
	
	private  long rate;
	
	private AdView adView = null;
	private AdRequest bannerRequest;
	
	private InterstitialAd fullScreenAd;
	private AdRequest fullScreenRequest;
	
	private ProgressDialog dialog;
	
	private int processesKilled;
	
	/**
	 * Free and used memory strings from the last update that passed the percentage check; the
	 * boost dialog reads them.
	 */
	private String ramFree, ramUsed ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ram_fragment_layout, container, false);
		pieGraph = (PieGraph)view.findViewById(R.id.graph);
		lvRAMInfo = (ListView)view.findViewById(R.id.lvRAMInfo);
		txtRamLevel =(TextView)view.findViewById(R.id.txtRamLevel);
		
		 //Advertisement eneabled
		adView = (AdView) view.findViewById(R.id.adView);
        bannerRequest = new AdRequest.Builder().build();
        adView.loadAd(bannerRequest);
        
        btnBoost =(Button)view.findViewById(R.id.btnBoost);
        btnBoost.setOnClickListener(this);
        
        //Advertisement eneabled
	    fullScreenAd = new InterstitialAd(getActivity());
	    fullScreenAd.setAdUnitId(getResources().getString(R.string.interistitial_id));
        fullScreenRequest = new AdRequest.Builder().build();
        fullScreenAd.loadAd(fullScreenRequest);
        
        // The full-screen ad is displayed as soon as it loads.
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
		
        // Total memory must be set before the first update, which divides by it. timerHandler is
        // created here, before onResume first posts to it.
        totalMemory = getTotalMemory();
		updateMemoryStatus();
		timerHandler = new Handler();
	}
	
	   private void updateMemoryStatus() {
		    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		    ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		    activityManager.getMemoryInfo(memInfo);
		    mList = new ArrayList<Item>();
		    
		    long availableMemory = memInfo.availMem;
		    // Truncated to a whole percent. Example: 512 MB free of 2048 MB gives 0.25 * 100 = 25.
		    int percentFree = (int) ((availableMemory / (float) totalMemory) * 100f);
		    
		    // Below one percent free, the whole update is skipped, so the list, graph and strings
		    // keep their previous values.
		    if(percentFree != 0 ){
		      ramFree = formatMemSize(availableMemory, 0);
		      Item item1 = new Item("Free Memory",
		    		  formatMemSize(availableMemory, 0));
		      mList.add(item1);
		      Item item2 = new Item("Total Memory",
		    		  formatMemSize(totalMemory, 0));
		      mList.add(item2);
		      ramUsed = formatMemSize(totalMemory - availableMemory, 0);
		      Item item3 = new Item("Used Memory",
		    		  formatMemSize(totalMemory - availableMemory, 0));
		      mList.add(item3);
		      // Each update replaces the list and adapter with new ones.
		      adapter = new ItemListAdapter(getActivity(),mList);
		      lvRAMInfo.setAdapter(adapter);
		      setPercentage(percentFree, totalMemory, availableMemory);
		    }
	   }
	   
	  
	   /**
	    * Redraws the graph as a used slice and an available slice, both in bytes. Calling
	    * removeSlices first keeps the graph at exactly two slices across repeated updates.
	    */
	   private void setPercentage(int percentage, float total, float available){
		   
		   txtRamLevel.setText("Free: " + String.valueOf(percentage)+ "%" );
		 
			PieSlice slice = new PieSlice();
	        PieSlice slice2 = new PieSlice();
	        pieGraph.removeSlices();
	        slice.setTitle("RAM Level 1");
	        slice.setColor(Color.parseColor("#09a0f7"));
	        float used = total - available;
	        slice.setValue(used);
	        pieGraph.addSlice(slice);
	        
	        slice2.setTitle("RAM Level 2");
	        slice2.setColor(Color.parseColor("#07d9ec"));
	        slice2.setValue(available);
	        pieGraph.addSlice(slice2);
			        
	        // Each slice's goal is set to its own value before animating over 1000 ms with
	        // ease-in-out.
	        for (PieSlice s : pieGraph.getSlices()) {
	            s.setGoalValue(s.getValue()); 
	            pieGraph.setDuration(1000);
	            pieGraph.setInterpolator(new AccelerateDecelerateInterpolator());
	            pieGraph.animateToGoalValues();
	        }
		}
	   
	    /**
	     * Same thresholds as NetworkFragment.formatMemSize, but with plain size units. Example:
	     * 3221225472 bytes reaches the GB branch and always shows two decimals, "3.00 GB".
	     */
	    public static String formatMemSize(long size,int value){
	    	String hrSize = null;
	    	if(1024 > size) hrSize = String.valueOf(size) + " B";
	    	else if(1024*1024 > size) hrSize = String.format("%." + value + "f", (float) size / 1024) + " KB";
	    	else if(1024*1024*1024 > size) hrSize = String.format("%." + value + "f", (float) size / (1024 * 1024)) + " MB";
	    	else hrSize = String.format("%.2f", (float) size / (1024 * 1024 * 1024)) + " GB";
		    return hrSize;
		}
	   
	    /**
	     * Returns bytes: the kB figure read from the file times 1024, or 0 when reading fails.
	     */
	    private long getTotalMemory() {
	    	
			long initial_memory = 0;

		       String tag = "tag";
		        String path = "/proc/meminfo";
		        try {
		            FileReader fileReader = new FileReader(path);
		            BufferedReader bufReader = new BufferedReader(fileReader, 8192);

		            // The first two lines are appended to "tag" with spaces, for example "tag
		            // MemTotal: 2048000 kB MemFree: 512000 kB". Splitting on whitespace then puts
		            // the total at index 2 and the second figure at index 5, so each line must be
		            // label, number, unit.
		            int lineNumber = 2;
		            for (int i = 0; i < lineNumber; i++)
		                tag += " " + bufReader.readLine();

		            String[] arrayOfString = tag.split("\\s+");
		                for (String num : arrayOfString) {
		                Log.i(tag, num + "\t");
		            }

		            initial_memory = Integer.valueOf(arrayOfString[2]).intValue();

		            int free_memory = Integer.valueOf(arrayOfString[5]).intValue();
					 Log.d("MEM", "FREE " + free_memory / 1024 + " MB");
		            Log.d("MEM", "INIT " + initial_memory * 1024 + " MB");
					
	             bufReader.close();



		        } catch (IOException e) {
		        }
			
		        return initial_memory * 1024;
		}
	    
		/**
		 * Field initializers run at construction, so this null is set before onActivityCreated
		 * assigns the handler, not after.
		 */
		private Handler timerHandler = null;
		/**
		 * Updates and then reschedules itself, giving a five-second loop that lasts until
		 * removeCallbacks is called.
		 */
		private Runnable timerRunnable = new Runnable() {
			public void run() {
				updateMemoryStatus();
				timerHandler.postDelayed(timerRunnable, 5000);
			}

		};

		@Override
		public void onResume() {
			super.onResume();
			// A delay of 0 refreshes immediately on each resume; onPause removes the pending post
			// so nothing updates while paused.
			timerHandler.postDelayed(timerRunnable, 0);
		}
		 
		@Override
		public void onPause() {
			super.onPause();
			timerHandler.removeCallbacks(timerRunnable);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Closes a progress dialog that is still showing if the fragment is destroyed during
			// the wait.
			timerHandler.removeCallbacks(timerRunnable);
			if (dialog != null)
				dialog.dismiss();
		}

		@Override
		public void onClick(View v) {
			// Only the boost button is registered with this listener, so the view id is not
			// checked; each click starts a new task.
			DialogTask mTask = new DialogTask();
			mTask.execute();
		}
	   
		/**
		 * Follows the same flow as NetworkFragment.DialogTask: a progress dialog kept in the
		 * fragment field, a 1.5 second background sleep, then the result dialog.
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
		 // Passes 2 to setNDialog and a random count from 0 to 4, since Math.random() is below 1.
		 mDialog.setNDialog(2);
		 processesKilled = (int) (Math.random() * 5);
		 mDialog.setProcessKilled(String.valueOf(processesKilled));
		 // ramFree and ramUsed fill the memory and cache fields; they are null if no update has
		 // passed the percentage check yet.
		 mDialog.setMemoryCleaned(ramFree);
		 mDialog.setCacheCleaned(ramUsed);
		 mDialog.setCancelable(false);
		 // The activity may have saved its state during the wait.
		 getFragmentManager().beginTransaction().add(mDialog, "dialog").commitAllowingStateLoss();
		 }
		}
}
