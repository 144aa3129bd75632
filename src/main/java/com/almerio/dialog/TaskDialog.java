package com.almerio.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Reports how many processes "Clean" killed and how much memory it freed; OK tells the listener.
 */
public class TaskDialog extends DialogFragment {

	public interface DialogDismissListener {
		void onDialogDismiss();
	}

	private DialogDismissListener listener;
	private String processKilled;
	private String memoryCleaned;

	/**
	 * OK calls this listener, so it has to be set before the dialog is shown.
	 */
	public void setDialogListener(DialogDismissListener listener) {
		this.listener = listener;
	}

	public void setProcessKilled(String processKilled) {
		this.processKilled = processKilled;
	}

	public void setMemoryCleaned(String memoryCleaned) {
		this.memoryCleaned = memoryCleaned;
	}

	/** Keeps the results for the dialog that the system makes again, e.g. when the phone turns. */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the two texts are kept; the listener is taken from the activity again.
		outState.putStringArray("results", new String[] { processKilled, memoryCleaned });
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			String[] results = savedInstanceState.getStringArray("results");
			processKilled = results[0];
			memoryCleaned = results[1];
			// the listener was the activity that is now made again
			listener = (DialogDismissListener) getActivity();
		}
		return new AlertDialog.Builder(getActivity())
				.setMessage("Processes killed: " + processKilled + "\nMemory cleaned: "
						+ memoryCleaned)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Dismissed first, so the listener runs with the dialog already gone.
						dismiss();
						listener.onDialogDismiss();
					}
				}).create();
	}
}
