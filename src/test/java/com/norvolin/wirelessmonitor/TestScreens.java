package com.norvolin.wirelessmonitor;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.norvolin.wirelessmonitor.data.NetworkInterface;
import com.norvolin.wirelessmonitor.data.TrafficNetworkDay;
import com.norvolin.wirelessmonitor.data.TrafficNetworkHour;
import com.norvolin.wirelessmonitor.data.TrafficNetworkMonth;

import java.time.Duration;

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

	/** Holds a finger on a list row past the long-press timeout, then lifts it, as a person does. */
	public static void longPress(ListView list, int position) {
		// lets a frame lay the list out first: a list with unseen data changes ignores touches
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
