/*
 * Replaces the per-uid TrafficStats counters with a shadow and sets the mobile counters through
 * ShadowTrafficStats, then runs TrafficService passes. The tests check that the stored rows hold
 * only the growth between passes. A first pass, and the first pass after a log reset, records no
 * traffic. After a restart the whole new counter value is counted. The main screen shows today's
 * mobile total. One more test reads the Wi-Fi counters many times and checks that the count of
 * open file descriptors stays bounded.
 */
package com.norvolin.wirelessmonitor.service;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.TrafficStats;
import android.widget.ListView;
import android.widget.TextView;

import com.norvolin.wirelessmonitor.MonitorMainActivity;
import com.norvolin.wirelessmonitor.R;
import com.norvolin.wirelessmonitor.TestScreens;
import com.norvolin.wirelessmonitor.core.TrafficStatsManager;
import com.norvolin.wirelessmonitor.data.NetworkInterface;
import com.norvolin.wirelessmonitor.data.TrafficAppDay;
import com.norvolin.wirelessmonitor.data.TrafficAppHour;
import com.norvolin.wirelessmonitor.data.TrafficAppMonth;
import com.norvolin.wirelessmonitor.data.TrafficAppYear;
import com.norvolin.wirelessmonitor.data.TrafficNetworkDay;
import com.norvolin.wirelessmonitor.data.TrafficNetworkHour;
import com.norvolin.wirelessmonitor.data.TrafficNetworkMonth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficServiceTest.UidTrafficStats.class)
public class TrafficServiceTest {

	/** Stands in for the device's per-uid counters: only this app's uid counts, and only received bytes. */
	@Implements(TrafficStats.class)
	public static class UidTrafficStats extends ShadowTrafficStats {
		/**
		 * Starts as UNSUPPORTED until a test sets it, and getUidTxBytes always reports
		 * UNSUPPORTED, so the app rows can only gain received bytes.
		 */
		static long appRx = TrafficStats.UNSUPPORTED;

		@Implementation
		protected static long getUidRxBytes(int uid) {
			return uid == RuntimeEnvironment.getApplication().getApplicationInfo().uid ? appRx : TrafficStats.UNSUPPORTED;
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return TrafficStats.UNSUPPORTED;
		}
	}

	private static final int MB = 1024 * 1024;

	@Test
	public void twoPassesCountTheRaisedCountersAndTellTheMainScreen() throws Exception {
		// The first pass sees 5 MB received, 1 MB sent and 1000 app bytes, and stores none of it:
		// the main screen still reads "0 KB".
		int uid = RuntimeEnvironment.getApplication().getApplicationInfo().uid;
		ShadowTrafficStats.setMobileRxBytes(5 * MB);
		ShadowTrafficStats.setMobileTxBytes(MB);
		UidTrafficStats.appRx = 1000;
		pass();
		MonitorMainActivity main = Robolectric.buildActivity(MonitorMainActivity.class).setup().get();
		TestScreens.settle();
		assertEquals("0 KB", todayMobile(main));

		// Between passes the counters grow by 2 MB received, 1 MB sent and 500 app bytes, and
		// these differences are what every row below must hold.
		ShadowTrafficStats.setMobileRxBytes(7 * MB);
		ShadowTrafficStats.setMobileTxBytes(2 * MB);
		UidTrafficStats.appRx = 1500;
		pass();
		TestScreens.settle();

		NetworkInterface mobile = NetworkInterface.getMobileNetworkInterface();
		long now = System.currentTimeMillis();
		assertEquals(2 * MB, TrafficNetworkHour.get(mobile, now).getRx());
		assertEquals(MB, TrafficNetworkHour.get(mobile, now).getTx());
		assertEquals(2 * MB, TrafficNetworkDay.get(mobile, now).getRx());
		assertEquals(2 * MB, TrafficNetworkMonth.get(mobile, now).getRx());
		assertEquals(500, TrafficAppHour.get(uid, now).getRx());
		assertEquals(500, TrafficAppDay.get(uid, now).getRx());
		assertEquals(500, TrafficAppMonth.get(uid, now).getRx());
		assertEquals(500, TrafficAppYear.get(uid, now).getRx());
		// Today's mobile total adds received and sent: 2 MB + 1 MB = 3 MB.
		assertEquals("3 MB", todayMobile(main));
		assertEquals("com.norvolin.wirelessmonitor.ACTION_TRAFFIC_TASK_COMPLETED",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void aRestartCountsTheNewCountersAndResetLogZeroesThemForOnePass() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NetworkInterface mobile = NetworkInterface.getMobileNetworkInterface();
		// 5000 then 6000 bytes store the 1000-byte difference, and after the boot broadcast the
		// counter restarts at 300.
		ShadowTrafficStats.setMobileRxBytes(5000);
		pass();
		ShadowTrafficStats.setMobileRxBytes(6000);
		pass();
		assertEquals(1000, TrafficNetworkHour.get(mobile, System.currentTimeMillis()).getRx());

		// A restart: the counters start over and the time since boot no longer fits the stored boot.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestScreens.settle();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		ShadowTrafficStats.setMobileRxBytes(300);
		pass();
		// Because of the restart, all 300 bytes are counted as new and added to the earlier 1000,
		// not taken as a drop from 6000.
		assertEquals(1300, TrafficNetworkHour.get(mobile, System.currentTimeMillis()).getRx());

		MonitorMainActivity main = Robolectric.buildActivity(MonitorMainActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// Opens "reset log" from the options menu and confirms the dialog with its positive
		// button.
		main.onOptionsItemSelected(menu.findMenuItem(main.getString(R.string.main_menu_reset_log)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestScreens.settle();
		assertEquals("0 KB", todayMobile(main));
		// After the reset the hour row reads -1, and the pass at 900 bytes leaves it at -1,
		// serving only as a baseline. The next pass at 1000 then stores the 100-byte difference.
		assertEquals(-1, TrafficNetworkHour.get(mobile, System.currentTimeMillis()).getRx());

		ShadowTrafficStats.setMobileRxBytes(900);
		pass();
		assertEquals(-1, TrafficNetworkHour.get(mobile, System.currentTimeMillis()).getRx());
		ShadowTrafficStats.setMobileRxBytes(1000);
		pass();
		assertEquals(100, TrafficNetworkHour.get(mobile, System.currentTimeMillis()).getRx());
	}

	@Test
	public void readingTheWifiCountersLeavesNoFileOpen() {
		// Counts this process's open descriptors on Linux. 200 reads must add fewer than 100 more,
		// which leaves room for descriptors opened by unrelated code.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 200; i++) {
			TrafficStatsManager.instance().getWifiRawTraffic();
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 100);
	}

	/** One pass of the service, begun in a new DB-time second so its end is after the last pass's. */
	static void pass() throws InterruptedException {
		// Spins until the wall-clock second changes so this pass is recorded in a later second
		// than the previous one. It then polls for about 10 s for stopSelf and fails if the
		// service is still running.
		long second = System.currentTimeMillis() / 1000;
		while (System.currentTimeMillis() / 1000 == second) {
			Thread.sleep(10);
		}
		TrafficService service = Robolectric.buildService(TrafficService.class).create().startCommand(0, 1).get();
		for (int i = 0; i < 1000 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(10);
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/**
	 * Builds the second row of the main traffic list straight from the adapter and returns the
	 * text of its item2 view.
	 */
	private static String todayMobile(MonitorMainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.main_traffic_list);
		return ((TextView) list.getAdapter().getView(1, null, null).findViewById(R.id.main_traffic_item2)).getText().toString();
	}
}
