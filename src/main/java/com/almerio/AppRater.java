/*
 * Shows the rating prompt on every call to app_launched, unless the "dontshowagain" flag in the
 * private "apprater" preferences is set. The flag is read before the dialog is built. Only the
 * negative button writes it, through the editor passed down from app_launched, so "Rate" and
 * "Remind me later" both leave it unset and the prompt comes back on the next call.
 */
package com.almerio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app, until the user answers "No, thanks".
 */
public class AppRater {

	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}
		showRateDialog(mContext, prefs.edit());
	}

	private static void showRateDialog(final Context mContext,
			final SharedPreferences.Editor editor) {
		String appName = mContext.getString(R.string.app_name);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Rate " + appName)
				.setMessage("If you enjoy using " + appName
						+ ", please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Opens the store page for this app's own package through a market: URI;
						// the flag stays unset, so a later launch prompts again.
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=" + mContext.getPackageName())));
					}
				})
				// The dialog closes on either button; only "No, thanks" is remembered.
				.setNeutralButton("Remind me later", null)
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						editor.putBoolean("dontshowagain", true);
						// commit writes the flag at once, so the next app_launched reads true and
						// returns before any dialog is built.
						editor.commit();
					}
				});
		builder.create().show();
	}
}
