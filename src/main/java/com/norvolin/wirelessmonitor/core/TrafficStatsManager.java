/*
 * Picks a platform-specific source of raw traffic counters and gives both implementations the
 * roaming check and the Wi-Fi counter paths. instance() returns a TrafficStatsManagerImpl7 when
 * SDKUtil reports API 7 and a TrafficStatsManagerImpl8 otherwise. Callers then ask it for
 * per-network or per-app raw readings.
 */
package com.norvolin.wirelessmonitor.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norvolin.wirelessmonitor.data.TrafficAppRaw;
import com.norvolin.wirelessmonitor.data.TrafficNetworkRaw;
import com.norvolin.wirelessmonitor.util.SDKUtil;

import java.util.List;

public abstract class TrafficStatsManager {

	/**
	 * Candidate sysfs counter files, tried in array order by the implementations' readers until
	 * one yields a usable number.
	 */
	public static final String[] WIFI_RX_TRAFFIC_STATS_FILE_PATH = { "/sys/class/net/eth0/statistics/rx_bytes",
			"/sys/class/net/tiwlan0/statistics/rx_bytes", "/sys/class/net/wlan0/statistics/rx_bytes", };

	public static final String[] WIFI_TX_TRAFFIC_STATS_FILE_PATH = { "/sys/class/net/eth0/statistics/tx_bytes",
			"/sys/class/net/tiwlan0/statistics/tx_bytes", "/sys/class/net/wlan0/statistics/tx_bytes", };

	public static TrafficStatsManager instance() {
		// A new object is made on every call; nothing is cached.
		return SDKUtil.isApi7() ? new TrafficStatsManagerImpl7() : new TrafficStatsManagerImpl8();
	}

	public boolean isRoaming(Context context) {
		boolean isRoaming = false;
		ConnectivityManager cmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network (null), the device counts as not roaming.
		NetworkInfo netInfo = cmgr.getActiveNetworkInfo();
		if (netInfo != null)
			isRoaming = netInfo.isRoaming();
		return isRoaming;
	}

	public abstract List<TrafficAppRaw> getRunningAppRawTraffic();

	public abstract List<TrafficAppRaw> getInstalledAppRawTraffic();

	public abstract TrafficNetworkRaw getMobileRawTraffic();

	public abstract TrafficNetworkRaw getWifiRawTraffic();
}
