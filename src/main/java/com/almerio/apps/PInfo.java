package com.almerio.apps;

import android.graphics.drawable.Drawable;

/**
 * An installed app as the apps list shows it.
 */
public class PInfo {
	public String appname = "";
	public String pname = "";
	public String versionName = "";
	public int versionCode = 0;
	/**
	 * The icon has no default and stays null until set.
	 */
	public Drawable icon;
}
