/*
 * Takes one snapshot of the installed applications in the constructor; getInfo scans it in order
 * and returns the first entry with that exact package name, or null. Apps installed after
 * construction are seen only by a new instance.
 */
package com.almerio.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.List;

/**
 * The installed applications, looked up by package name.
 */
public class PackageInfo {
	private List<ApplicationInfo> appList;

	public PackageInfo(Context context) {
		appList = context.getPackageManager().getInstalledApplications(0);
	}

	public ApplicationInfo getInfo(String name) {
		for (ApplicationInfo appinfo : appList) {
			if (appinfo.packageName.equals(name)) {
				return appinfo;
			}
		}
		return null;
	}
}
