package com.almerio.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.text.DateFormat;
import java.util.Date;

/**
 * Shows a boost's three results. The labels follow the caller's dialog number: not set for the
 * memory boost, 1 for the battery, 2 for the RAM and 4 for the network screen.
 */
public class MemoryInfoDialog extends DialogFragment {

	private int nDialog;
	private String processKilled;
	private String memoryCleaned;
	private String cacheCleaned;

	/**
	 * Set before showing; an unset number means the memory boost labels.
	 */
	public void setNDialog(int nDialog) {
		this.nDialog = nDialog;
	}

	public void setProcessKilled(String processKilled) {
		this.processKilled = processKilled;
	}

	public void setMemoryCleaned(String memoryCleaned) {
		this.memoryCleaned = memoryCleaned;
	}

	public void setCacheCleaned(String cacheCleaned) {
		this.cacheCleaned = cacheCleaned;
	}

	/** Keeps the results for the dialog that the system makes again, e.g. when the phone turns. */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The fields are lost when the fragment is made again, so all four are saved.
		outState.putInt("nDialog", nDialog);
		outState.putStringArray("results", new String[] { processKilled, memoryCleaned, cacheCleaned });
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Only a remade dialog has saved state; a new one uses what the setters gave.
		if (savedInstanceState != null) {
			nDialog = savedInstanceState.getInt("nDialog");
			String[] results = savedInstanceState.getStringArray("results");
			processKilled = results[0];
			memoryCleaned = results[1];
			cacheCleaned = results[2];
		}
		String[] labels;
		// Only 1, 2 and 4 have their own labels; 3 and every other number take the memory boost
		// labels.
		switch (nDialog) {
		case 1:
			labels = new String[] { "Processes killed", "Battery level", "Battery health" };
			break;
		case 2:
			labels = new String[] { "Processes killed", "RAM free", "RAM used" };
			break;
		case 4:
			labels = new String[] { "Processes cleaned", "Download", "Upload" };
			break;
		default:
			labels = new String[] { "Processes killed", "Memory cleaned", "Cache cleaned" };
			// The memory boost is remembered for the "Last 4G Boost" lines of its screen, once.
			if (savedInstanceState == null) {
				// Both values are stored as display strings, and the time is formatted in the
				// device's locale.
				SharedPreferences.Editor edit = getActivity().getSharedPreferences("last_boost", Context.MODE_PRIVATE)
						.edit();
				edit.putString("boost_time", DateFormat.getDateTimeInstance().format(new Date()));
				edit.putString("memory_cleaned", memoryCleaned);
				edit.putString("cache_cleaned", cacheCleaned);
				edit.commit();
			}
			break;
		}
		// The three values sit in order under the three labels; a value never set shows as "null".
		return new AlertDialog.Builder(getActivity())
				.setMessage(labels[0] + ": " + processKilled + "\n" + labels[1] + ": "
						+ memoryCleaned + "\n" + labels[2] + ": " + cacheCleaned)
				.setPositiveButton("OK", null).create();
	}
}
