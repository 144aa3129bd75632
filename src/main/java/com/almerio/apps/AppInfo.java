/*
 * Builds a new PInfo list on each call, one entry per installed package in the order the package
 * manager returns them, copying label, package name, version name and code, and icon.
 */
package com.almerio.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the installed packages.
 */
public class AppInfo {
	private Context context;

	public AppInfo(Context context) {
		this.context = context;
	}

	/**
	 * System apps are left out unless getSysPackages is set.
	 */
	public ArrayList<PInfo> getInstalledApps(boolean getSysPackages) {
		ArrayList<PInfo> res = new ArrayList<PInfo>();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		for (PackageInfo p : packs) {
			// FLAG_SYSTEM is one bit of the flags mask, so the AND is non-zero only for system
			// apps; with getSysPackages true the test short-circuits and every package is kept.
			if (!getSysPackages && (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			PInfo newInfo = new PInfo();
			// Label and icon are loaded for each package, so the work grows with the number of
			// installed apps.
			newInfo.appname = p.applicationInfo.loadLabel(pm).toString();
			newInfo.pname = p.packageName;
			newInfo.versionName = p.versionName;
			newInfo.versionCode = p.versionCode;
			newInfo.icon = p.applicationInfo.loadIcon(pm);
			res.add(newInfo);
		}
		return res;
	}
}
