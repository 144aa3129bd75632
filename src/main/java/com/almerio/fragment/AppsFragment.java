package com.almerio.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.almerio.R;
import com.almerio.adapter.AppsInfoListAdapter;
import com.almerio.apps.AppInfo;
import com.almerio.apps.PInfo;
import com.daimajia.swipe.implments.SwipeItemMangerImpl;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Lists installed apps in a swipeable list under a banner ad; the list is rebuilt from scratch on
 * every resume.
 */
public class AppsFragment extends Fragment {

	private ListView lvAppsInfo;
	private AppInfo appInfo = null;
	private AppsInfoListAdapter adapter;
	private AdView adView=null;
	private AdRequest bannerRequest;
	private RunningAppsTask task;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.apps_fragment_layout, container,
				false);

		lvAppsInfo = (ListView) root.findViewById(R.id.lvAppsInfo);
		adView=(AdView)root.findViewById(R.id.adView);
		bannerRequest=new AdRequest.Builder().build();
		adView.loadAd(bannerRequest);
		
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();

		// A fresh AppInfo is made on each resume, so the background task reads from the current
		// activity and the list reflects apps installed or removed while paused.
		appInfo = new AppInfo(getActivity());
		task = new RunningAppsTask();
		task.execute();

	}

	/**
	 * The list belongs to the activity that is showing: the task and its dialog end here, and the
	 * next resume starts them again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		task.cancel(false);
		task.pd.dismiss();
	}

	private class RunningAppsTask extends
			AsyncTask<Void, Void, ArrayList<PInfo>> {
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			// Created on the UI thread before the background work starts; onPostExecute dismisses
			// it, or onPause when the task is cancelled.
			pd = ProgressDialog.show(getActivity(), "", "Please wait...");
		}

		@Override
		protected ArrayList<PInfo> doInBackground(Void... param) {
			return appInfo.getInstalledApps(false);
		}

		@Override
		protected void onPostExecute(ArrayList<PInfo> result) {
			pd.dismiss();

			// Replaces the adapter each time rather than updating it, so any open swipe state is
			// dropped on resume.
			adapter = new AppsInfoListAdapter(getActivity(), result);
			lvAppsInfo.setAdapter(adapter);
			// Single mode lets only one row be swiped open at a time; it is set after the adapter
			// is attached.
			adapter.setMode(SwipeItemMangerImpl.Mode.Single);
		}
	}
}
