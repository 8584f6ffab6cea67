/*
 * Supplies raw byte counters on API 8 and later through android.net.TrafficStats, and adds per-app
 * readings. Both per-app methods walk a source list (running processes or installed applications)
 * and keep the first entry for each uid. Each entry is tagged as a system app when its package
 * lies under /system/, and records that uid's rx/tx totals from boot time to now. Mobile totals
 * come from TrafficStats. Wi-Fi totals are read from sysfs files and fall back to
 * TrafficStats.UNSUPPORTED.
 */
package com.norvolin.wirelessmonitor.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.util.Log;

import com.norvolin.wirelessmonitor.Consts;
import com.norvolin.wirelessmonitor.WirelessMonitorApplication;
import com.norvolin.wirelessmonitor.data.NetworkInterface;
import com.norvolin.wirelessmonitor.data.TrafficAppRaw;
import com.norvolin.wirelessmonitor.data.TrafficNetworkRaw;
import com.norvolin.wirelessmonitor.util.SettingsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TrafficStatsManagerImpl8 extends TrafficStatsManager {

	private static final boolean ENABLE_BACKUP_SOLUTION_TO_GET_WIFI_TRAFFIC = false;

	@Override
	public List<TrafficAppRaw> getRunningAppRawTraffic() {
		List<TrafficAppRaw> trafficAppList = new ArrayList<TrafficAppRaw>();
		Context context = WirelessMonitorApplication.instance();
		ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager packageManager = context.getPackageManager();
		// TrafficStats counts bytes per uid, and several processes can share one uid, so each uid
		// is recorded once to avoid double counting.
		Set<Integer> visitedUids = new HashSet<Integer>();
		// Boot time and roaming state are sampled once and stamped on every record in the list.
		long startTimeMillis = SettingsUtil.getBootedTimeInMillis();
		boolean roaming = isRoaming(context);
		for (ActivityManager.RunningAppProcessInfo processInfo : actManager.getRunningAppProcesses()) {
			int uid = processInfo.uid;
			boolean shouldCount = !visitedUids.contains(uid);
			if (shouldCount) {
				visitedUids.add(uid);
				
				boolean systemApp = false;
				// A uid counts as a system app if any package of its first-seen process has its
				// source under /system/; the loop stops at the first such package. A package that
				// cannot be found is logged and leaves the flag false.
				for (String packageName : processInfo.pkgList) {
					try {
						ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName,
								PackageManager.GET_META_DATA);
						String path = applicationInfo.sourceDir;
						systemApp = path.startsWith("/system/");
					} catch (PackageManager.NameNotFoundException e) {
						Log.w(Consts.LOG_TAG, e.getMessage(), e);
					}

					if (systemApp) {
						break;
					}
				}
				
				TrafficAppRaw rawTraffic = new TrafficAppRaw();
				rawTraffic.setEndInMillis(System.currentTimeMillis());
				// These are the cumulative bytes for the uid, or TrafficStats.UNSUPPORTED where
				// the device lacks per-uid accounting.
				rawTraffic.setRx(TrafficStats.getUidRxBytes(uid));
				rawTraffic.setTx(TrafficStats.getUidTxBytes(uid));
				rawTraffic.setUid(uid);
				rawTraffic.setSystemApp(systemApp);
				rawTraffic.setRoaming(roaming);
				rawTraffic.setStartInMillis(startTimeMillis);
				
				trafficAppList.add(rawTraffic);
			}
		}

		return trafficAppList;
	}

	@Override
	public List<TrafficAppRaw> getInstalledAppRawTraffic() {
		List<TrafficAppRaw> trafficAppList = new ArrayList<TrafficAppRaw>();
		Context context = WirelessMonitorApplication.instance();
		PackageManager packageManager = context.getPackageManager();
		Set<Integer> visitedUids = new HashSet<Integer>();
		long startTimeMillis = SettingsUtil.getBootedTimeInMillis();
		boolean roaming = isRoaming(context);
		
		// The list covers every installed app, not only running ones, so uids with no traffic
		// still get a record.
		for (ApplicationInfo applicationInfo : packageManager
				.getInstalledApplications(PackageManager.GET_META_DATA)) {
			int uid = applicationInfo.uid;
			// For a shared uid, only the first application seen decides the system flag; if a
			// non-system app comes first, the record is non-system even when a later app with that
			// uid lives under /system/.
			boolean shouldCount = !visitedUids.contains(uid);
			if (shouldCount) {
				visitedUids.add(uid);
				
				String path = applicationInfo.sourceDir;
				boolean systemApp = path.startsWith("/system/");
				
				TrafficAppRaw rawTraffic = new TrafficAppRaw();
				rawTraffic.setEndInMillis(System.currentTimeMillis());
				rawTraffic.setRx(TrafficStats.getUidRxBytes(uid));
				rawTraffic.setTx(TrafficStats.getUidTxBytes(uid));
				rawTraffic.setUid(uid);
				rawTraffic.setSystemApp(systemApp);
				rawTraffic.setRoaming(roaming);
				rawTraffic.setStartInMillis(startTimeMillis);
				
				trafficAppList.add(rawTraffic);
			}
		}

		return trafficAppList;
	}

	@Override
	public TrafficNetworkRaw getMobileRawTraffic() {
		NetworkInterface networkInterface = NetworkInterface.getMobileNetworkInterface();

		TrafficNetworkRaw rawTraffic = new TrafficNetworkRaw();
		rawTraffic.setStartInMillis(SettingsUtil.getBootedTimeInMillis());
		rawTraffic.setEndInMillis(System.currentTimeMillis());
		// Mobile counters come from the platform rather than from sysfs.
		rawTraffic.setRx(TrafficStats.getMobileRxBytes());
		rawTraffic.setTx(TrafficStats.getMobileTxBytes());
		rawTraffic.setNetworkInterface(networkInterface);
		rawTraffic.setRoaming(isRoaming(WirelessMonitorApplication.instance()));
		
		return rawTraffic;
	}

	@Override
	public TrafficNetworkRaw getWifiRawTraffic() {
		NetworkInterface networkInterface = NetworkInterface.getWifiNetworkInterface();

		TrafficNetworkRaw rawTraffic = new TrafficNetworkRaw();
		rawTraffic.setEndInMillis(System.currentTimeMillis());
		// Wi-Fi still uses the shared sysfs paths, read in array order.
		rawTraffic.setRx(getWifiRxBytes());
		rawTraffic.setTx(getWifiTxBytes());
		rawTraffic.setNetworkInterface(networkInterface);
		rawTraffic.setRoaming(isRoaming(WirelessMonitorApplication.instance()));
		
		return rawTraffic;
	}

	private static long getWifiRxBytes() {
		return readNumber(WIFI_RX_TRAFFIC_STATS_FILE_PATH);
	}

	private static long getWifiTxBytes() {
		return readNumber(WIFI_TX_TRAFFIC_STATS_FILE_PATH);
	}

	// Returns the first non-negative number read from the given files, or UNSUPPORTED if none is available.
	private static long readNumber(String[] filePaths) {
		for (String path : filePaths) {
			File file = new File(path);
			if (file.exists() && file.canRead()) {
				try (BufferedReader br = new BufferedReader(new FileReader(file))) {
					String content = br.readLine();
					// A null line from an empty file makes parseLong throw NumberFormatException,
					// which is logged before the next path is tried.
					long value = Long.parseLong(content);
					if (value >= 0) {
						return value;
					}
				} catch (FileNotFoundException e) {
					Log.w(Consts.LOG_TAG, e.getMessage());
				} catch (IOException e) {
					Log.w(Consts.LOG_TAG, e.getMessage());
				} catch (NumberFormatException e) {
					Log.w(Consts.LOG_TAG, e.getMessage());
				}
			}
		}
		// When no file yields a value, UNSUPPORTED is returned, so a missing Wi-Fi counter looks
		// the same as an unsupported TrafficStats value.
		return TrafficStats.UNSUPPORTED;
	}
}
