package com.almerio.model;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * A running process, with the label, icon and package of the installed app it belongs to.
 */
public class Task {
	private Context context;
	private ActivityManager.RunningAppProcessInfo runinfo;
	private ApplicationInfo appinfo;
	private String title;
	private Drawable icon;
	private String packageName;
	private boolean chceked;
	/**
	 * 0 until the caller sets it; AppShort sorts on it.
	 */
	private int mem;

	public Task(Context context, ActivityManager.RunningAppProcessInfo runinfo) {
		this.context = context;
		this.runinfo = runinfo;
	}

	/**
	 * Looks up the installed app whose package name is the process name; a process without one
	 * is not a good process.
	 */
	public void getAppInfo(PackageInfo pInfo) {
		// The process name must equal a package name, so a process named like pkg:service finds no
		// app.
		appinfo = pInfo.getInfo(runinfo.processName);
		// Without a match, title, icon and packageName stay null.
		if (appinfo != null) {
			PackageManager pm = context.getPackageManager();
			title = appinfo.loadLabel(pm).toString();
			icon = appinfo.loadIcon(pm);
			packageName = appinfo.packageName;
		}
	}

	public boolean isGoodProcess() {
		return appinfo != null;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getPackageName() {
		return packageName;
	}

	public boolean isChceked() {
		return chceked;
	}

	public void setChceked(boolean chceked) {
		this.chceked = chceked;
	}

	public int getMem() {
		return mem;
	}

	public void setMem(int mem) {
		this.mem = mem;
	}
}
