/*
 * Shows free, used and total RAM as a percentage display refreshed every five seconds, and on a
 * button tap runs a boost that kills other apps' background processes and reports the results.
 * Total memory is read once from /proc/meminfo; free memory comes from ActivityManager on each
 * refresh. The tap runs MemBoost on the main thread, which stores its figures in fields.
 * DialogTask then waits behind a progress dialog, measures freed RAM and shows MemoryInfoDialog. A
 * boost within ten minutes of the last one skips the work but still shows the dialog.
 */
package com.almerio.fragment;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.almerio.AppRater;
import com.almerio.R;
import com.almerio.TaskListActivity;
import com.almerio.dialog.MemoryInfoDialog;
import com.almerio.progress.CircleDisplay;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MemoryBoostFragment extends Fragment implements View.OnClickListener{

    private TextView txtUsed;
    private TextView txtFree;
    private TextView txtTotal;
    private TextView txtLastClean;
    private TextView txtMemoryClean;
    private TextView txtCacheClean;
    private Button proApp;
    private Button btnBoost;
    private CircleDisplay cd;
    private ProgressDialog dialog;
    private SharedPreferences boostPrefs = null;
    private Handler timerHandler = null;
    /**
     * Names of processes chosen for killing; appended on every boost and never cleared in this
     * class.
     */
    private ArrayList<String> pList = null;
    /**
     * processesKilled, cacheFreed and ramFreed feed the result dialog; they keep their previous
     * values (zero at first) when MemBoost declines to run.
     */
    private int processesKilled;
    private int cacheFreed;
    private long totalMemory;
    /**
     * Available memory just before the kills of the latest boost; DialogTask subtracts it from
     * memory measured after the wait.
     */
    private long beforeMemory;
    private long aftermemory;
    private int ramFreed;
    
	//Admob properties
	private AdView adView = null;
	private AdRequest bannerRequest;
    private InterstitialAd fullScreenAd;
    private AdRequest fullScreenRequest;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.memory_boost_fragment_layout, container, false);

        //Get UI reference
        txtUsed = (TextView) root.findViewById(R.id.txtUsed);
        txtFree = (TextView) root.findViewById(R.id.txtFree);
        txtTotal = (TextView) root.findViewById(R.id.txtTotal);
        txtLastClean = (TextView) root.findViewById(R.id.txtLastClean);
        txtMemoryClean = (TextView) root.findViewById(R.id.txtMemoryClean);
        txtCacheClean = (TextView) root.findViewById(R.id.txtCacheClean);
        btnBoost = (Button) root.findViewById(R.id.btnBoost);
        btnBoost.setOnClickListener(this);

        //Admob Banner Part
		adView = (AdView)root.findViewById(R.id.adView);
		proApp=(Button)root.findViewById(R.id.proApp);
		proApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppRater.app_launched(getActivity());
			}
		});
		pList = new ArrayList<String>();
		cd = (CircleDisplay) root.findViewById(R.id.progressDisplay);
		cd.setOnClickListener(this);
		cd.setAnimDuration(2000);
		cd.setValueWidthPercent(40f);
		cd.setTextSize(26f);
		cd.setColor(Color.parseColor("#0d4977"));
		cd.setDrawText(true);
		cd.setDrawInnerCircle(true);
		cd.setFormatDigits(1);
		cd.setTouchEnabled(false);
		cd.setUnit("%");
		cd.setStepSize(0.5f);
		// A 50% placeholder shown until onActivityCreated calls updateMemoryStatus with the real
		// figure.
		cd.showValue(50, 100f, true);	
		// The interstitial is requested once per view creation and shown as soon as it finishes
		// loading.
		fullScreenAd= new InterstitialAd(getActivity());
		fullScreenAd.setAdUnitId(getResources().getString(R.string.interistitial_id));
		fullScreenRequest=new AdRequest.Builder().build();
		fullScreenAd.loadAd(fullScreenRequest);
		fullScreenAd.setAdListener(new AdListener(){
			public void onAdLoaded() {
				fullScreenAd.show();
			};
		});
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before updateMemoryStatus below, which divides by totalMemory.
        totalMemory = getTotalMemory();
        // The total is also saved under the BOOST preferences; nothing in this class reads it
        // back.
        boostPrefs = getActivity().getSharedPreferences("BOOST", Context.MODE_PRIVATE);
        SharedPreferences.Editor boostEdit = boostPrefs.edit();
        boostEdit.putLong("totalMemory", totalMemory);
        boostEdit.commit();
        updateMemoryStatus(true);
        // Created here so it exists before onResume posts to it and before onPause or onDestroy
        // remove callbacks from it.
        timerHandler = new Handler();
        
        //Admob Banner Part
        bannerRequest = new AdRequest.Builder().build();
        adView.loadAd(bannerRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes immediately, then timerRunnable reposts itself every 5000 ms; onPause removes
        // the pending post so no refresh runs while paused.
        timerHandler.postDelayed(timerRunnable, 0);
    } // end onResume

    @Override
    public void onPause() {
        super.onPause();
        timerHandler.removeCallbacks(timerRunnable);
    } // end onPause

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also removes the timer and dismisses the progress dialog, so leaving during DialogTask's
        // wait does not leave the dialog window behind.
        timerHandler.removeCallbacks(timerRunnable);
        if (dialog != null) {
            dialog.dismiss();
        } // end if
    } // end onDestroy

    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Passes false so periodic refreshes are not animated, unlike the first and post-boost
            // updates.
            updateMemoryStatus(false);
            timerHandler.postDelayed(timerRunnable, 5000);
        } // end run
    }; // end timerRunnable

    /******************************************************/
    //User Define Methods
    public long getTotalMemory() {
        String memInfoPath = "/proc/meminfo";
        // The seed word tag takes field 0: two lines such as MemTotal: 2048000 kB and MemFree:
        // 512000 kB join into tag MemTotal: 2048000 kB MemFree: 512000 kB. Split on whitespace,
        // that puts the total at index 2 and the free amount at index 5, both in kB.
        String memInfoLines = "tag";
        String[] memInfoFields;
        long totalKb = 0;
        long freeMem = 0;
        try {
            FileReader localFileReader = new FileReader(memInfoPath);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            for (int i = 0; i < 2; i++) {
                memInfoLines += " "
                        + localBufferedReader.readLine();
            } // end for

            memInfoFields = memInfoLines.split("\\s+");

            for(String s : memInfoFields){
                Log.i(memInfoLines, s + "\t");
            } // end for

            //calculate RAM
            totalKb = Integer.valueOf(memInfoFields[2]).intValue();
            // freeMem is only logged; the free figure shown on screen comes from ActivityManager
            // instead.
            freeMem = Integer.valueOf(memInfoFields[5]).intValue();
            Log.d("MEM", "FREE " + freeMem / 1024 + " MB");
            Log.d("MEM", "INIT " + totalKb * 1024 + " MB");
            localBufferedReader.close();
        } catch (IOException e) {
        } // end catch

        // Converts kB to bytes, e.g. 2048000 kB gives 2097152000; if the file can't be read, the
        // IOException is swallowed and 0 is returned.
        return totalKb * 1024;
    } // end getTotalMemory

    public void updateMemoryStatus(boolean animation) {
        int percentage;

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long freeMemory = mi.availMem;
        // Free share truncated to a whole percent: 1.5 GB free of 3 GB gives 50, and anything
        // under 1% gives 0.
        percentage = (int) ((freeMemory / (float) totalMemory) * 100);
        // A zero percentage leaves the labels and the display as they were.
        if (percentage != 0) {
            String availMem = formatMemSize(freeMemory, 0);
            txtFree.setText("Free: " + availMem);

            String memTotal = formatMemSize(totalMemory, 0);
            txtTotal.setText("Total: " + memTotal);

            String usedMem = formatMemSize(totalMemory - freeMemory, 0);
            txtUsed.setText("Used: " + usedMem);

            setPercentage(percentage, animation);
        } // end if

        // Missing keys fall back to the empty string, so each label is shown with nothing after
        // it.
        SharedPreferences msg = getActivity().getSharedPreferences("last_boost", Context.MODE_PRIVATE);
        String boost_time = msg.getString("boost_time", "");
        String m = msg.getString("memory_cleaned", "");
        String c = msg.getString("cache_cleaned", "");
        txtLastClean.setText("Last 4G Boost: " + boost_time);
        txtMemoryClean.setText("Memory Cleaned: " + m);
        txtCacheClean.setText("Cache Cleaned: " + c);

    } // end updateMemoryStatus

    public void setPercentage(int p, boolean animation) {
        cd.showValue(p, 100f, animation);
    } // end setPercentage

    /**
     * Chooses the unit by comparing with 1024-based thresholds: 500 gives 500 B, and 5242880 with
     * decimal 0 gives 5 MB. Sizes of 1 GiB or more always use two decimals regardless of decimal,
     * e.g. 3221225472 gives 3.00 GB. String.format uses the default locale, so the decimal
     * separator may be a comma.
     */
    public static String formatMemSize(long storage, int decimal) {
        String retval;
        if (1024 > storage) {
            retval = String.valueOf(storage);
            retval += " B";
            return retval;
        } else if ((1024 * 1024) > storage) {
            retval = String.format("%." + decimal + "f",
                    ((float) storage / 1024));
            retval += " KB";
            return retval;
        } else if ((1024 * 1024 * 1024) > storage) {
            retval = String.format("%." + decimal + "f",
                    ((float) storage / 1048576));
            retval += " MB";
            return retval;
        } else {
            retval = String.format("%.2f",
                    ((float) storage / 1073741824));
            retval += " GB";
            return retval;
        }
    } // end formatMemSize

    /**
     * Runs one boost and returns true, or returns false doing nothing when the time stored in the
     * CACHE preferences is at most ten minutes ago; a missing timestamp reads as 0, so the first
     * call always runs.
     */
    public boolean MemBoost() {
        PackageManager pm = getActivity().getPackageManager();
        Method[] allMeth = pm.getClass().getDeclaredMethods();
        int size = allMeth.length;
        int cacheClean = 0;

        SharedPreferences prefs = getActivity().getSharedPreferences("CACHE", Context.MODE_PRIVATE);
        long date_last = prefs.getLong("date_last", 0);
        long date = System.currentTimeMillis();
        long date_diff = date - date_last;
        int minute = 60000;
        int hour = 60 * minute;
        if (date_diff <= (10 * minute) && date_diff <= (2 * hour)) {
            return false;
        } else {
            date = System.currentTimeMillis();
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong("date_last", date);
            // The timestamp is committed before any work, so the ten-minute window starts even if
            // a later step throws.
            edit.commit();

            // cacheFreed is not measured; it is a random draw from a range scaled by elapsed time,
            // capped at 24 hours. For one hour, number is 3600, multi is 3600/360 = 10, number
            // becomes 36000 and high is 504001, so the value lies in 36000..540000. At the cap,
            // number reaches 20736000 and 15*number still fits in an int.
            if (date_diff > (24 * hour)) {
                date_diff = (24 * hour);
            } // end if

            int number = (int) (date_diff / 1000);
            int multi = number / (6 * 60);
            Random rand = new Random();

            if (multi > 0)
                number = number * multi;
            int high = ((15 * number) - number) + 1;
            cacheClean = rand.nextInt(high) + number;

            // Invokes each declared method named freeStorage on the PackageManager's runtime class
            // through reflection with 0L and null; any exception is printed and ignored, so the
            // boost continues.
            allMeth = pm.getClass().getDeclaredMethods();
            for (int i = 0; i < size; i++) {
                Method m = allMeth[i];
                String name = m.getName();


                if (name.equals("freeStorage")) {
                    long ext = 0L;
                    try {
                        m.invoke(pm, ext, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } // end catch
                } // end if
            } // end for

            //Kill background processes except the excluded system ones
            ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(
                    Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            // Captured before the kills so DialogTask can compute the gain after its wait.
            beforeMemory = mi.availMem;
            List<ActivityManager.RunningAppProcessInfo> pids = activityManager.getRunningAppProcesses();
            int BeforeProcess = pids.size();

            for (int i = 0; i < pids.size(); i++) {
                ActivityManager.RunningAppProcessInfo info = pids.get(i);
                Log.v("process: " + i, info.processName + " pid: " + info.pid + " importance: "
                        + info.importance + " reason: " + info.importanceReasonCode);
            }

            for (int i = 0; i < pids.size(); i++) {
                ActivityManager.RunningAppProcessInfo info = pids.get(i);
                int impt = info.importance;
                int pid = info.pid;
                String name = info.processName;
                // Any process whose name is not in this fixed list is logged, added to pList and
                // passed to killBackgroundProcesses three times.
                if (!name.equals("com.sample.memoryboostexample") && !name.equals("android") &&
                        !name.equals("com.android.bluetooth") && !name.equals("android.process.acore")
                        && !name.equals("system") && !name.equals("com.android.phone") &&
                        !name.equals("com.android.systemui") && !name.equals("com.android.launcher")) {
                    Log.v("manager", "task " + name + " pid: " + pid + " has importance: " + impt + " WILL KILL");
                    pList.add(name);
                    int N = 3;
                    for (int x = 0; x < N; x++) {
                        activityManager.killBackgroundProcesses(pids.get(i).processName);
                    } // end for

                } // end if
            } // end for


            pids = activityManager.getRunningAppProcesses();
            int AfterProcess = pids.size();

            for (int i = 0; i < pids.size(); i++) {
                ActivityManager.RunningAppProcessInfo info = pids.get(i);
                Log.v("proces after killings: " + i, info.processName + " pid:" + info.pid + " importance: "
                        + info.importance + " reason: " + info.importanceReasonCode);
            } // end for

            // Counts the drop in the length of the running list rather than confirmed kills, so
            // processes that start in the meantime lower the figure.
            int num_killed = BeforeProcess - AfterProcess;
            processesKilled = num_killed;
            cacheFreed = cacheClean;

            return true;
        } // end else
    } // end MemBoost

    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.btnBoost:
                // Both outcomes show the same progress and result dialogs. The ramFreed logged
                // here is from the previous run, since DialogTask sets it only after its wait.
                if (MemBoost()) {

            	Log.i("Total Process Boosted: ", String.valueOf(processesKilled));
                Log.i("Total Cache: ", formatMemSize(cacheFreed, 0));
                Log.i("Total RAM FREE: ", formatMemSize(ramFreed, 0));
                DialogTask dialogTask = new DialogTask();
                dialogTask.execute();
                } else {

                    Log.i("Total Process Boosted: ", String.valueOf(processesKilled));
                    Log.i("Total Cache: ", formatMemSize(cacheFreed, 0));
                    Log.i("Total RAM FREE: ", formatMemSize(ramFreed, 0));
                    DialogTask dialogTask = new DialogTask();
                    dialogTask.execute();
                } // end else
                break;

            case R.id.progressDisplay:
                // Tapping the percentage display opens TaskListActivity with a slide transition.
                Intent taskListActivity = new Intent(getActivity(), TaskListActivity.class);
                startActivity(taskListActivity);
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            default:
                break;
        }

    }

    /**
     * Gives the boost a visible 1.5-second pause. The progress dialog goes into the outer dialog
     * field so onDestroy can dismiss it. The background thread only sleeps, and onPostExecute runs
     * back on the main thread to measure memory and show the results.
     */
    public class DialogTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        } // end onPreExecute

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } // end catch

            return null;
        } // end doInBackground

        @Override
        protected void onPostExecute(Void result) {
            // The screen may have been left during the wait; onDestroy closed the dialog.
            if (getActivity() == null) {
                return;
            } // end if
            if (dialog != null) {
                dialog.dismiss();
            } // end if
            // Refreshes the labels with animation, then measures again for the freed-RAM figure.
            updateMemoryStatus(true);
            ActivityManager activityManager = (ActivityManager) getActivity()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            aftermemory = mi.availMem;
            // Clamped to zero when available memory fell during the wait, e.g. 900 MB before and
            // 850 MB after reports 0 B.
            if (aftermemory > beforeMemory) {
                ramFreed = (int) (aftermemory - beforeMemory);
            } else {
                ramFreed = 0;
            } // end else

           // This local shadows the outer ProgressDialog field, so the setters below configure the
           // result dialog only.
           MemoryInfoDialog dialog = new MemoryInfoDialog();
            dialog.setProcessKilled(String.valueOf(processesKilled));
            dialog.setMemoryCleaned(formatMemSize(ramFreed, 0));
            dialog.setCacheCleaned(formatMemSize(cacheFreed, 0));
            dialog.setCancelable(false);
            // The activity may have saved its state during the wait.
            getFragmentManager().beginTransaction().add(dialog, "dialog").commitAllowingStateLoss();
        } // end onPostExecute
    } // end DialogTask
}
