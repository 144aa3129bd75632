/*
 * Lists the running processes of other apps with their memory use and lets the user end them by
 * swiping a row or by a Clean action, while loading banner and interstitial ads. TaskList scans
 * processes in the background and, on the UI thread, wraps a sorted ProcessListAdapter in
 * SwipeDismissAdapter and ScaleInAnimationAdapter. Swipes come back to onDismiss, which kills the
 * process directly or, for system names, asks through TaskKillDialog, whose confirmation arrives
 * at onTaskKIll. Clean records available memory, DialogTask kills every checked entry, and
 * TaskDialog reports the count and the memory gained. Its listener callback onDialogDismiss then
 * rescans. The field pd is shared by both tasks and onDestroy.
 */
package com.almerio;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.almerio.adapter.ProcessListAdapter;
import com.almerio.dialog.TaskDialog;
import com.almerio.dialog.TaskKillDialog;
import com.almerio.fragment.MemoryBoostFragment;
import com.almerio.model.AppShort;
import com.almerio.model.PackageInfo;
import com.almerio.model.Task;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TaskListActivity extends ActionBarActivity implements
		OnDismissCallback, TaskDialog.DialogDismissListener, TaskKillDialog.DialogTaskKillListener {

	private ListView swipeListView;
	private ProcessListAdapter adapter = null;
	private ProgressDialog pd = null;
	private ActivityManager acm = null;
	/**
	 * Largest per-process PSS in bytes from the latest scan; it is static and reset to 0 when each
	 * scan starts.
	 */
	public static int mem = 0;
	private TextView txtTaskCount;

	/**
	 * beforeMemory and aftermemory are ActivityManager availMem readings in bytes, taken before
	 * and after a Clean.
	 */
	private long beforeMemory;
	private long aftermemory;
	private int processesKilled;
	/**
	 * Bytes gained by the last Clean, or 0 when available memory did not rise.
	 */
	private int ramFreed;
	private String linkURL;
	/**
	 * When isFbLanch is true, onCreate skips the link2 check entirely.
	 */
	public static boolean isFbLanch=false;
	/**
	 * When true, onCreate attaches showWhenLoaded whatever link2 holds.
	 */
	public static boolean isADSLanch=false;

	private AdView adView = null;
	private InterstitialAd fullScreenAd;
	private AdRequest fullScreenRequest;
	private AdRequest bannerRequest;
	// Shows the interstitial once it has loaded
	private AdListener showWhenLoaded = new AdListener() {
		@Override
		public void onAdLoaded() {
			fullScreenAd.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_list_layout);

		
		adView = (AdView) this.findViewById(R.id.adView);

		Tracker mTracker = ((AnalyticsActivity) getApplication()).getTracker(
				AnalyticsActivity.TrackerName.APP_TRACKER); // Get tracker.
		mTracker.enableAdvertisingIdCollection(true);
		mTracker.setScreenName("TaskList");
		mTracker.send(new HitBuilders.AppViewBuilder().build());

		fullScreenAd = new InterstitialAd(this);
		fullScreenAd.setAdUnitId(getResources().getString(R.string.interistitial_id));
		fullScreenRequest = new AdRequest.Builder().build();

		fullScreenAd.loadAd(fullScreenRequest);

		bannerRequest = new AdRequest.Builder().build();
		adView.loadAd(bannerRequest);
		
		// The decision depends on SplashActivity.link2: "1" opens WelcomSplash, any other value
		// shows the interstitial once it loads. If the flag is null, meaning the splash fetch did
		// not finish, neither happens.
		if(!isFbLanch)
        {
        	if(SplashActivity.link2!=null)
        	{
        		linkURL = SplashActivity.link2;
        		if(linkURL.equals("1"))
        		{
        			Intent intent = new Intent(TaskListActivity.this,WelcomSplash.class);
        			startActivity(intent);
        		}
        		else
        			fullScreenAd.setAdListener(showWhenLoaded);
        	}
        }
		
		// If link2 was "0" as well, the same listener is simply set twice, so the interstitial is
		// still shown only once per load.
		if(isADSLanch)
		{
			fullScreenAd.setAdListener(showWhenLoaded);
		}

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		swipeListView = (ListView) findViewById(R.id.lvTaskList);
		txtTaskCount = (TextView) findViewById(R.id.txtTaskCount);
		txtTaskCount.setText("0");

		// Kept for the kill calls and the memory readings that Clean compares.
		acm = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		new TaskList(TaskListActivity.this).execute();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item is added without an id, so onOptionsItemSelected recognizes it by this title;
		// the two strings must stay equal.
		MenuItem actionItem = menu.add("Clean");
		MenuItemCompat.setShowAsAction(actionItem,
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		actionItem.setIcon(R.drawable.task_clean);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			return true;
		}

		if (item.getTitle().equals("Clean")) {
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			acm.getMemoryInfo(memInfo);

			// Taken before DialogTask starts, so the later difference covers both the kills and
			// the 1.5 second wait.
			beforeMemory = memInfo.availMem;
			new DialogTask().execute();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same slide animation as the home button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Runs the same scan as TaskList, but on the calling thread, and sets up the list without
	 * updating txtTaskCount.
	 */
	public void DisplayList(Context context) {
		Iterator<ActivityManager.RunningAppProcessInfo> iterator = null;
		ActivityManager.RunningAppProcessInfo runproInfo = null;
		Task info = null;
		String s;
		ActivityManager am = (ActivityManager) context
				.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procList = am
				.getRunningAppProcesses();
		TaskListActivity.mem = 0;

		ArrayList<Task> arrList = new ArrayList<Task>();
		PackageInfo pInfo = new PackageInfo(context);

		for (iterator = procList.iterator(); iterator.hasNext();) {
			runproInfo = iterator.next();
			s = runproInfo.processName;

			// Skips every process whose name contains this app's package name, including its own
			// sub-processes, and keeps only four importance levels.
			if (!s.contains(getPackageName())
					&& (runproInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE
							|| runproInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
							|| runproInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || runproInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)) {
				info = new Task(context, runproInfo);
				info.getAppInfo(pInfo);

				// Processes that are not on the system list start checked, so Clean ends them;
				// system ones are listed unchecked.
				if (!isImportant(s)) {
					info.setChceked(true);
				}

				if (info.isGoodProcess()) {
					int[] i = new int[] { runproInfo.pid };
					Debug.MemoryInfo[] myMemInfo = am.getProcessMemoryInfo(i);
					for (Debug.MemoryInfo memoryInfo : myMemInfo) {
						// getTotalPss is in kilobytes; for example 20480 kB becomes 20,971,520
						// bytes.
						info.setMem(memoryInfo.getTotalPss() * 1024);

						if ((memoryInfo.getTotalPss() * 1024) > mem) {
							mem = memoryInfo.getTotalPss() * 1024;
						}
					}

					// A process whose memory reads 0 is left out.
					if (info.getMem() > 0) {
						arrList.add(info);
					}
				}
			}
		}

		AppShort shortmem = new AppShort();
		// Sorted in the order AppShort defines before the adapter is built.
		Collections.sort(arrList, shortmem);
		adapter = new ProcessListAdapter(context, arrList);
		swipeListView.setFocusableInTouchMode(true);
		ScaleInAnimationAdapter ALAdapter = new ScaleInAnimationAdapter(
				new SwipeDismissAdapter(adapter, this));
		ALAdapter.setAbsListView(swipeListView);
		swipeListView.setAdapter(ALAdapter);
	}

	/**
	 * Exact matches only; onDismiss passes a package name here, while the scans pass a process
	 * name.
	 */
	private boolean isImportant(String pname) {
		return pname.equals("android")
				|| pname.equals("android.process.acore")
				|| pname.equals("system")
				|| pname.equals("com.android.phone")
				|| pname.equals("com.android.systemui")
				|| pname.equals("com.android.launcher");
	}

	@Override
	public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {
		// Positions arrive in descending order, so removing one row leaves the lower positions
		// still to be handled valid.
		for (int pos : reverseSortedPositions) {
			Task info = adapter.getItem(pos);

			// System entries stay in the list; TaskKillDialog keeps pos and reports it back
			// through onTaskKIll if the user confirms.
			if (isImportant(info.getPackageName())) {
				TaskKillDialog taskKillDialog = new TaskKillDialog();
				taskKillDialog.setPos(pos);
				taskKillDialog.setIcon(info.getIcon());
				taskKillDialog.setAppName(info.getTitle());
				taskKillDialog.setDialgTaskKillListener(TaskListActivity.this);
				taskKillDialog.setCancelable(false);
				taskKillDialog.show(getSupportFragmentManager(), "task");
				adapter.notifyDataSetChanged();
				txtTaskCount.setText(String.valueOf(adapter.getCount()));
			} else {
				// The row is removed whether or not the process actually ends.
				acm.killBackgroundProcesses(info.getPackageName());
				adapter.remove(adapter.getItem(pos));
				adapter.notifyDataSetChanged();

				txtTaskCount.setText(String.valueOf(adapter.getCount()));
			}

		}
	}

	@Override
	public void onDialogDismiss() {
		new TaskList(TaskListActivity.this).execute();
	}

	@Override
	public void onTaskKIll(int pos) {
		// pos is the one stored when the dialog was shown, so the adapter must not have changed in
		// between.
		Task info = adapter.getItem(pos);
		acm.killBackgroundProcesses(info.getPackageName());
		adapter.remove(adapter.getItem(pos));
		adapter.notifyDataSetChanged();

		txtTaskCount.setText(String.valueOf(adapter.getCount()));
	}

	private class DialogTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(TaskListActivity.this);
			pd.setMessage("Please wait...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				int i = 0;
				processesKilled = 0;
				// processesKilled counts kill requests for checked rows, not confirmed
				// terminations.
				for (i = 0; i < adapter.getCount(); i++) {
					Task info = adapter.getItem(i);

					if (info.isChceked()) {
						Log.d("TaskList: ", info.getPackageName());
						acm.killBackgroundProcesses(info.getPackageName());
						processesKilled++;
					}
				}

				// The pause gives the system time to reclaim memory before onPostExecute reads
				// availMem again.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			// The activity may have been closed during the wait; onDestroy closed the dialog.
			if (getSupportFragmentManager().isDestroyed()) {
				return;
			}
			if (pd != null) {
				pd.dismiss();
			}
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			acm.getMemoryInfo(memInfo);

			aftermemory = memInfo.availMem;

			// Example: 800 MB available before and 950 MB after gives 150 MB; if after is equal or
			// lower, 0 is reported.
			if (aftermemory > beforeMemory) {
				ramFreed = (int) (aftermemory - beforeMemory);
			} else {
				ramFreed = 0;
			}

			TaskDialog dialog = new TaskDialog();
			dialog.setDialogListener(TaskListActivity.this);
			dialog.setProcessKilled(String.valueOf(processesKilled));
			dialog.setMemoryCleaned(MemoryBoostFragment.formatMemSize(ramFreed,
					0));
			dialog.setCancelable(false);
			// The activity may have saved its state during the wait.
			getSupportFragmentManager().beginTransaction().add(dialog, "dialog").commitAllowingStateLoss();
		}
	}

	/**
	 * The Activity passed in supplies the system service, the package lookups and the adapter
	 * context.
	 */
	public class TaskList extends AsyncTask<Void, Void, ArrayList<Task>> {
		private Activity context;

		public TaskList(Activity context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// Shares pd with DialogTask; onPostExecute clears it to null, so onDestroy does not
			// dismiss it twice.
			pd = new ProgressDialog(context);
			pd.setMessage("Loading...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected ArrayList<Task> doInBackground(Void... arg0) {
			Iterator<ActivityManager.RunningAppProcessInfo> iterator = null;
			ActivityManager.RunningAppProcessInfo runproInfo = null;
			Task info = null;
			String s;
			ActivityManager am = (ActivityManager) context
					.getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> procList = am
					.getRunningAppProcesses();
			// Resetting the static maximum before each scan keeps earlier runs out of it.
			TaskListActivity.mem = 0;

			ArrayList<Task> arrList = new ArrayList<Task>();
			PackageInfo pInfo = new PackageInfo(context);

			for (iterator = procList.iterator(); iterator.hasNext();) {
				runproInfo = iterator.next();
				s = runproInfo.processName;

				// getPackageName resolves to the enclosing activity, so this filter matches the
				// one in DisplayList.
				if (!s.contains(getPackageName())
						&& (runproInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE
								|| runproInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
								|| runproInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || runproInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)) {
					info = new Task(context, runproInfo);
					info.getAppInfo(pInfo);

					if (!isImportant(s)) {
						info.setChceked(true);
					}

					if (info.isGoodProcess()) {
						int[] i = new int[] { runproInfo.pid };
						Debug.MemoryInfo[] myMemInfo = am
								.getProcessMemoryInfo(i);
						for (Debug.MemoryInfo memoryInfo : myMemInfo) {
							info.setMem(memoryInfo.getTotalPss() * 1024);

							if ((memoryInfo.getTotalPss() * 1024) > mem) {
								mem = memoryInfo.getTotalPss() * 1024;
							}
						}

						if (info.getMem() > 0) {
							arrList.add(info);
						}
					}
				}
			}
			// Returned unsorted; sorting and adapter setup happen on the UI thread in
			// onPostExecute.
			return arrList;
		}

		@Override
		protected void onPostExecute(ArrayList<Task> arrList) {
			AppShort appShort = new AppShort();
			Collections.sort(arrList, appShort);
			adapter = new ProcessListAdapter(context, arrList);
			swipeListView.setFocusableInTouchMode(true);
			ScaleInAnimationAdapter animAdapter = new ScaleInAnimationAdapter(
					new SwipeDismissAdapter(adapter, TaskListActivity.this));
			animAdapter.setAbsListView(swipeListView);
			swipeListView.setAdapter(animAdapter);
			// The count is refreshed here after every scan, including the rescan after TaskDialog.
			txtTaskCount.setText(String.valueOf(adapter.getCount()));
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
		}
	}
	
	@Override
	protected void onStart() {
	  super.onStart();
	  GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
	  super.onStop();
	  GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a progress dialog that is still showing so it does not outlive its window.
		if (pd != null) {
			pd.dismiss();
		}
	}
}
