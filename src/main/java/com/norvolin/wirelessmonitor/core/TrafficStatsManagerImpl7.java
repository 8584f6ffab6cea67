/*
 * Supplies raw byte counters on API 7 by reading Linux sysfs statistics files directly. Per-app
 * queries throw UnsupportedOperationException. Each mobile or Wi-Fi reading builds a
 * TrafficNetworkRaw from the rx and tx counters, the current time and the roaming state. A counter
 * that cannot be read comes back as -1.
 */
package com.norvolin.wirelessmonitor.core;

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
import java.util.List;

public class TrafficStatsManagerImpl7 extends TrafficStatsManager {

	@Override
	public List<TrafficAppRaw> getRunningAppRawTraffic() {
		// Callers must not request per-app traffic when instance() picked this class.
		throw new UnsupportedOperationException("Unsupported operation for API 7");
	}

	@Override
	public List<TrafficAppRaw> getInstalledAppRawTraffic() {
		throw new UnsupportedOperationException("Unsupported operation for API 7");
	}

	@Override
	public TrafficNetworkRaw getMobileRawTraffic() {
		NetworkInterface networkInterface = NetworkInterface.getMobileNetworkInterface();

		TrafficNetworkRaw rawTraffic = new TrafficNetworkRaw();
		// The mobile reading spans from boot time to now.
		rawTraffic.setStartInMillis(SettingsUtil.getBootedTimeInMillis());
		rawTraffic.setEndInMillis(System.currentTimeMillis());
		rawTraffic.setRx(getMobileRxBytes());
		rawTraffic.setTx(getMobileTxBytes());
		rawTraffic.setNetworkInterface(networkInterface);
		rawTraffic.setRoaming(isRoaming(WirelessMonitorApplication.instance()));
		return rawTraffic;
	}

	private static long getMobileRxBytes() {
		// Only rmnet0 is tried, so a device whose mobile interface has another name gets -1.
		String[] mobileRxTrafficSysFilePaths = { "/sys/class/net/rmnet0/statistics/rx_bytes" };
		return readNumber(mobileRxTrafficSysFilePaths);
	}

	private static long getMobileTxBytes() {
		String[] mobileTxTrafficSysFilePaths = { "/sys/class/net/rmnet0/statistics/tx_bytes" };
		return readNumber(mobileTxTrafficSysFilePaths);
	}

	@Override
	public TrafficNetworkRaw getWifiRawTraffic() {
		NetworkInterface networkInterface = NetworkInterface.getWifiNetworkInterface();

		TrafficNetworkRaw rawTraffic = new TrafficNetworkRaw();
		rawTraffic.setEndInMillis(System.currentTimeMillis());
		// Wi-Fi counters use the shared path arrays, and the first readable file wins.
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

	// Returns the first non-negative number read from the given files, or -1 if none is available.
	private static long readNumber(String[] filePaths) {
		// For example, if the eth0 file is absent and the tiwlan0 file holds 1234, the loop
		// returns 1234 without opening the wlan0 file.
		for (String path : filePaths) {
			File file = new File(path);
			if (file.exists() && file.canRead()) {
				try (BufferedReader br = new BufferedReader(new FileReader(file))) {
					String content = br.readLine();
					// An empty file yields a null line, which parseLong rejects with
					// NumberFormatException; that error and I/O errors are logged, and the next
					// path is tried.
					long value = Long.parseLong(content);
					// A negative value is also passed over in favour of the next path.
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
		return -1;
	}
}
