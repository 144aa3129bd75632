package com.almerio.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks before a core system process is killed; only "Kill" tells the listener.
 */
public class TaskKillDialog extends DialogFragment {

	public interface DialogTaskKillListener {
		void onTaskKIll(int pos);
	}

	private DialogTaskKillListener listener;
	/**
	 * The row index in the caller's list, handed back on Kill.
	 */
	private int pos;
	private Drawable icon;
	private String appName;

	public void setPos(int pos) {
		this.pos = pos;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setDialgTaskKillListener(DialogTaskKillListener listener) {
		this.listener = listener;
	}

	/**
	 * The question is about a row of the list that the activity had before it was made again, e.g.
	 * when the phone turned; the new list is loaded afresh, so the question goes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// With showsDialog off no dialog is made, so nothing shows before the fragment goes.
			setShowsDialog(false);
			// Allowing state loss, since this runs while the activity is still being restored.
			dismissAllowingStateLoss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setIcon(icon)
				.setTitle(appName)
				.setMessage("This is a system process. Do you want to kill it?")
				.setPositiveButton("Kill", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// pos is the row index from when the dialog was made; the list must not
						// have changed since.
						listener.onTaskKIll(pos);
					}
				})
				.setNegativeButton("Cancel", null).create();
	}
}
