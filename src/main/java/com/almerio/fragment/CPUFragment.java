/*
 * Shows CPU usage as a four-slice pie (system, user, idle, nice), with matching percentage labels,
 * the core count and the maximum and minimum frequency. A Runnable on a Handler created in
 * onCreateView refreshes everything through UpdateText. onResume starts it, and it reposts itself
 * every two seconds until onPause removes it. The core count is read once, when the view is built,
 * by counting cpuN entries under the sysfs CPU directory. Banner and interstitial ads load with
 * the view, and the interstitial is shown as soon as it has loaded.
 */
package com.almerio.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.almerio.R;
import com.almerio.cpuhelpher.CPUHelpher;
import com.almerio.cpuhelpher.CPUInfo;
import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class CPUFragment extends Fragment {
	private PieGraph pieGraph;
	private TextView txtSystem;
	private TextView txtUser;
	private TextView txtIdle;
	private TextView txtNice;
	private TextView txtCore;
	private CPUInfo cpuInfo;
	private Handler handler;
	/**
	 * Set once by GetNumberOfCores during onCreateView and only read after that.
	 */
	private int NUMBER_OF_CORES;
	private DecimalFormat nf;
	private TextView txtMax;
	private TextView txtMin;
	private AdView adView=null;
	private AdRequest bannerRequest;
	private InterstitialAd fullScreenAd;
	private AdRequest fullScreenRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.cpu_fragment_layout, container,
				false);

		pieGraph = (PieGraph) root.findViewById(R.id.graph);
		txtSystem = (TextView) root.findViewById(R.id.txtSystem);
		txtUser = (TextView) root.findViewById(R.id.txtUser);
		txtIdle = (TextView) root.findViewById(R.id.txtIdle);
		txtNice = (TextView) root.findViewById(R.id.txtNice);
		txtCore = (TextView) root.findViewById(R.id.txtCore);
		txtMax = (TextView) root.findViewById(R.id.txtMax);
		txtMin = (TextView) root.findViewById(R.id.txtMin);
		cpuInfo = new CPUInfo();
		// Get number of core of cpu
		GetNumberOfCores();

		handler = new Handler();
		// One decimal place: 12.345 prints as 12.3.
		nf = new DecimalFormat("0.0");
		
		adView=(AdView)root.findViewById(R.id.adView);
		bannerRequest=new AdRequest.Builder().build();
		adView.loadAd(bannerRequest);
		
		fullScreenAd = new InterstitialAd(getActivity());
		fullScreenAd.setAdUnitId(getResources().getString(
				R.string.interistitial_id));
		fullScreenRequest = new AdRequest.Builder().build();
		fullScreenAd.loadAd(fullScreenRequest);
		fullScreenAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				fullScreenAd.show();
			}
		});
		
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs the first refresh immediately; the runnable then schedules every later one.
		updater.run();
	}

	private void UpdateText() {
		// Takes a new CPUInfo sample before any getter is read, so the slices and labels below all
		// come from the same update.
		cpuInfo.update();
		// Remove all content in pieGraph
		pieGraph.removeSlices();

		PieSlice slice1 = new PieSlice();
		PieSlice slice2 = new PieSlice();
		PieSlice slice3 = new PieSlice();
		PieSlice slice4 = new PieSlice();
		slice1.setTitle("System");
		slice1.setColor(Color.parseColor("#f40ba4"));
		slice1.setValue(cpuInfo.getSyspct());
		pieGraph.addSlice(slice1);
		slice2.setTitle("User");
		slice2.setColor(Color.parseColor("#f1f40b"));
		slice2.setValue(cpuInfo.getUserpct());
		pieGraph.addSlice(slice2);
		slice3.setTitle("Idle");
		slice3.setColor(Color.parseColor("#99CC00"));
		slice3.setValue(cpuInfo.getIdlepct());
		pieGraph.addSlice(slice3);
		slice4.setTitle("Nice");
		slice4.setColor(Color.parseColor("#11a6dd"));
		slice4.setValue(cpuInfo.getNicepct());
		pieGraph.addSlice(slice4);
		// Animation
		for (PieSlice s : pieGraph.getSlices()) {
			s.setGoalValue(s.getValue());
			pieGraph.setDuration(1000);
			pieGraph.setInterpolator(new AccelerateDecelerateInterpolator());
			pieGraph.animateToGoalValues();
		}

		// Negative percentages are shown as 0 in the labels, while the pie slices above still get
		// the raw values.
		double system = cpuInfo.getSyspct() > 0 ? cpuInfo.getSyspct() : 0;
		double user = cpuInfo.getUserpct() > 0 ? cpuInfo.getUserpct() : 0;
		double idle = cpuInfo.getIdlepct() > 0 ? cpuInfo.getIdlepct() : 0;
		double nice = cpuInfo.getNicepct() > 0 ? cpuInfo.getNicepct() : 0;
		txtSystem.setText("System: " + nf.format(system) + "%");
		txtUser.setText("User: " + nf.format(user) + "%");
		txtIdle.setText("Idle: " + nf.format(idle) + "%");
		txtNice.setText("Nice: " + nf.format(nice) + "%");
		txtCore.setText("Total Core: " + NUMBER_OF_CORES);

		// The helper strings are parsed as whole numbers and divided by 1000 with truncation, so
		// 1512000 shows as 1512 MHz. A non-numeric string makes parseInt throw
		// NumberFormatException.
		int max = Integer.parseInt(CPUHelpher.getMaxCPUFreq());
		int min = Integer.parseInt(CPUHelpher.getMinCPUFreq());
		txtMax.setText("Max Frequency: " + max / 1000 + " MHz");
		txtMin.setText("Min Frequency: " + min / 1000 + " MHz");

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the refresh loop. Without this the runnable would keep reposting itself while the
		// fragment is not resumed.
		handler.removeCallbacks(updater);
	}

	private Runnable updater = new Runnable() {
		@Override
		public void run() {
			UpdateText();
			// Clears any pending post before scheduling the next one, so only one updater is
			// queued even if onResume ran it while another was waiting.
			handler.removeCallbacks(updater);
			handler.postDelayed(updater, 2 * 1000);
		}
	};

	/**
	 * Counts cpuN entries under /sys/devices/system/cpu: entries cpu0 through cpu7 give 8.
	 */
	private void GetNumberOfCores() {
		// Private Class to display only CPU devices in the directory listing
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				// Check if filename is "cpu", followed by one or more digits
				if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
					return true;
				}
				return false;
			}
		}
		// Get directory containing CPU info
		File dir = new File("/sys/devices/system/cpu/");
		// Filter to only list the devices we care about
		File[] files = dir.listFiles(new CpuFilter());
		// Number of cores (virtual CPU devices)
		NUMBER_OF_CORES = files.length;
	}

}
