/*
 * Queries the PackageManager, through the application-wide context, for installed packages and
 * their labels, icons and uids. Lookups that fail are logged as warnings and either return null or
 * are skipped, so callers must check for null. The list methods each return a set of package
 * names. PackageFilter combines them once, at construction, into the set of packages that request
 * the INTERNET permission and are also launchable, home apps or app widget providers, and then
 * answers per package or per uid from that snapshot.
 */
package com.norvolin.wirelessmonitor.util;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.norvolin.wirelessmonitor.Consts;
import com.norvolin.wirelessmonitor.WirelessMonitorApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class ApplicationUtil {

	public static String[] getPackages(int uid) {
		Context context = WirelessMonitorApplication.instance();
		PackageManager packageManager = context.getPackageManager();

		// Several packages can share one uid, so this can return more than one name. A null
		// result, meaning no package for the uid, becomes an empty array so callers can loop
		// without a null check.
		String[] packages = packageManager.getPackagesForUid(uid);

		if (packages == null) {
			packages = new String[0];
		}

		return packages;
	}

	/**
	 * Packages whose label can't be resolved are left out. The sort below orders items by label,
	 * ignoring case.
	 */
	public static ArrayList<PackageItem> getPackageItems(int uid) {
		ArrayList<PackageItem> items = new ArrayList<PackageItem>();

		String[] packages = getPackages(uid);

		for (String packageName : packages) {
			String applicationLabel = getApplicationLabel(packageName);

			if (applicationLabel != null) {
				Drawable drawable = getApplicationIcon(packageName);

				PackageItem item = new PackageItem();

				item.setLabel(applicationLabel);

				// Only bitmap-backed icons are kept; any other Drawable type, or a missing icon,
				// leaves the item's icon null.
				if (drawable != null && drawable instanceof BitmapDrawable) {
					BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
					Bitmap bitmap = bitmapDrawable.getBitmap();

					item.setIcon(bitmap);
				}

				items.add(item);
			}
		}

		// The test counts package names, not items; with a single name there is at most one item,
		// so no sort is needed. Labels are never null here because only resolved labels were
		// added.
		if (packages.length > 1) {
			Collections.sort(items,
					new Comparator<PackageItem>() {
						@Override
						public int compare(PackageItem obj1, PackageItem obj2) {
							return obj1.getLabel().compareToIgnoreCase(
									obj2.getLabel());
						}
					});
		}

		return items;
	}

	public static String getApplicationLabel(String packageName) {
		String result = null;
		Context context = WirelessMonitorApplication.instance();
		PackageManager packageManager = context.getPackageManager();

		// A package that isn't installed raises NameNotFoundException, which is logged, and null
		// is returned.
		try {
			result = packageManager.getApplicationLabel(
					packageManager.getApplicationInfo(packageName,
							PackageManager.GET_META_DATA)).toString();
		} catch (NameNotFoundException e) {
			Log.w(Consts.LOG_TAG, e.getMessage(), e);
		}

		return result;
	}

	public static String getNameForUid(int uid) {
		String result = null;
		Context context = WirelessMonitorApplication.instance();
		PackageManager packageManager = context.getPackageManager();

		// Any exception is caught here, not only NameNotFoundException, and null is returned in
		// that case.
		try {
			result = packageManager.getNameForUid(uid);
		} catch (Exception e) {
			Log.w(Consts.LOG_TAG, e.getMessage(), e);
		}

		return result;
	}

	public static Drawable getApplicationIcon(String packageName) {
		Drawable icon = null;
		Context context = WirelessMonitorApplication.instance();
		PackageManager packageManager = context.getPackageManager();

		try {
			icon = packageManager.getApplicationIcon(packageName);
		} catch (NameNotFoundException e) {
			Log.w(Consts.LOG_TAG, e.getMessage(), e);
		}

		return icon;
	}

	public static HashSet<String> listLaunchablePackages() {
		HashSet<String> set = new HashSet<String>();

		Context context = WirelessMonitorApplication.instance();
		PackageManager packageManager = context.getPackageManager();

		// MAIN plus LAUNCHER matches activities shown in the app launcher. A package with several
		// such activities still appears once because results go into a set.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);

		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(
				intent, 0);

		for (ResolveInfo resolveInfo : resolveInfos) {
			set.add(resolveInfo.activityInfo.packageName);
		}

		return set;
	}

	public static HashSet<String> listHomePackages() {
		HashSet<String> set = new HashSet<String>();
		Context context = WirelessMonitorApplication.instance();
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);

		intent.addCategory(Intent.CATEGORY_HOME);

		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(
				intent, 0);

		for (ResolveInfo resolveInfo : resolveInfos) {
			set.add(resolveInfo.activityInfo.packageName);
		}

		return set;
	}

	public static HashSet<String> listAppWidgetPackages() {
		HashSet<String> set = new HashSet<String>();

		Context context = WirelessMonitorApplication.instance();
		PackageManager packageManager = context.getPackageManager();

		// Apps that declare widgets register receivers for the widget update broadcast, so
		// querying receivers for that action lists the packages that provide widgets.
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null);

		List<ResolveInfo> list = packageManager.queryBroadcastReceivers(intent, 0);

		for (ResolveInfo resolveInfo : list) {
			set.add(resolveInfo.activityInfo.packageName);
		}

		return set;
	}

	public static HashSet<String> listRequestInternetPermissionPackages() {
		HashSet<String> set = new HashSet<String>();
		Context context = WirelessMonitorApplication.instance();
		PackageManager packageManager = context.getPackageManager();

		// Each installed package is fetched again with GET_PERMISSIONS, which is one
		// PackageManager call per package. A package that can't be found by then is logged and
		// skipped.
		HashSet<String> packages = listAllPackages();

		for (String packageName : packages) {
			try {
				PackageInfo packageInfo = packageManager.getPackageInfo(
						packageName, PackageManager.GET_PERMISSIONS);
				String[] requestedPermissions = packageInfo.requestedPermissions;

				if (requestedPermissions != null) {
					for (String permission : requestedPermissions) {
						// The permission name is matched as an exact string, and the inner loop
						// stops at the first match.
						if (permission
								.equals("android.permission.INTERNET")) {
							set.add(packageName);
							break;
						}
					}
				}
			} catch (NameNotFoundException e) {
				Log.w(Consts.LOG_TAG, e.getMessage(), e);
			}
		}

		return set;
	}

	public static HashSet<String> listAllPackages() {
		HashSet<String> set = new HashSet<String>();
		Context context = WirelessMonitorApplication.instance();
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> packageInfos = packageManager
				.getInstalledPackages(PackageManager.GET_META_DATA);

		for (PackageInfo packageInfo : packageInfos) {
			set.add(packageInfo.packageName);
		}

		return set;
	}

	/**
	 * The filter is built once, so packages installed or changed after construction aren't
	 * reflected until a new filter is made. Construction runs every list query above, including
	 * one lookup for each installed package.
	 */
	public static class PackageFilter {
		private HashSet<String> filteringPackages = new HashSet<String>();

		public PackageFilter() {
			// Each of the three groups is intersected with the INTERNET set, so a package passes
			// only if it requests INTERNET and is also launchable, a home app or a widget
			// provider.
			HashSet<String> set = listRequestInternetPermissionPackages();
			HashSet<String> launchablePackages = listLaunchablePackages();

			for (String packageName : launchablePackages) {
				if (set.contains(packageName)) {
					filteringPackages.add(packageName);
				}
			}

			HashSet<String> homePackages = listHomePackages();

			for (String packageName : homePackages) {
				if (set.contains(packageName)) {
					filteringPackages.add(packageName);
				}
			}

			HashSet<String> appWidgetPackages = listAppWidgetPackages();

			for (String packageName : appWidgetPackages) {
				if (set.contains(packageName)) {
					filteringPackages.add(packageName);
				}
			}
		}

		/**
		 * Returns true if any package sharing the uid is in the filter; a uid with no packages
		 * gives false.
		 */
		public boolean isPass(int uid) {
			boolean result = false;
			String[] packages = getPackages(uid);

			for (String packageName : packages) {
				if (filteringPackages.contains(packageName)) {
					result = true;
					break;
				}
			}

			return result;
		}

		public boolean isPass(String packageName) {
			return filteringPackages.contains(packageName);
		}
	}

	public static class PackageItem {
		private Bitmap icon;
		private String label;

		public Bitmap getIcon() {
			return icon;
		}

		public void setIcon(Bitmap icon) {
			this.icon = icon;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}
	}
}
