package com.norvolin.wirelessmonitor;

import android.os.Looper;

import com.norvolin.wirelessmonitor.data.NetworkInterface;
import com.norvolin.wirelessmonitor.data.TrafficNetworkDay;
import com.norvolin.wirelessmonitor.data.TrafficNetworkHour;
import com.norvolin.wirelessmonitor.data.TrafficNetworkMonth;

import static org.robolectric.Shadows.shadowOf;

/**
 * Lets the app's background threads finish and runs what they posted to the main thread, and puts
 * traffic into the network tables through the app's own rows.
 */
public class TestScreens {

	public static void hour(NetworkInterface ni, long time, long rx, long tx) {
		TrafficNetworkHour row = TrafficNetworkHour.get(ni, time);
		row.addRx(rx);
		row.addTx(tx);
		row.update();
	}

	public static void day(NetworkInterface ni, long time, long rx, long tx) {
		TrafficNetworkDay row = TrafficNetworkDay.get(ni, time);
		row.addRx(rx);
		row.addTx(tx);
		row.update();
	}

	public static void month(NetworkInterface ni, long time, long rx, long tx) {
		TrafficNetworkMonth row = TrafficNetworkMonth.get(ni, time);
		row.addRx(rx);
		row.addTx(tx);
		row.update();
	}

	public static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
