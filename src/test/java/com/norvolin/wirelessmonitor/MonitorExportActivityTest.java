/*
 * Exports CSV files through MonitorExportActivity under Robolectric and reads back what was
 * written. The export helper clicks the chosen period, network and content buttons, presses
 * export, takes the file path from the "Exported to" toast and returns the file's lines. The tests
 * cover traffic totals per hour, day and month on mobile and Wi-Fi, cost under an active tariff,
 * one column per app, time order of app hours, a blocked export folder and missing storage. Each
 * row's first cell is the interval start formatted by DateTimeUtil.formatDateAndTimeForExport,
 * which is what time rebuilds.
 */
package com.norvolin.wirelessmonitor;

import android.content.Intent;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.norvolin.wirelessmonitor.data.NetworkInterface;
import com.norvolin.wirelessmonitor.data.Report;
import com.norvolin.wirelessmonitor.data.TrafficAppHour;
import com.norvolin.wirelessmonitor.data.tariff.Tariff;
import com.norvolin.wirelessmonitor.data.tariff.UserTariff;
import com.norvolin.wirelessmonitor.data.tariff.UserTariffs;
import com.norvolin.wirelessmonitor.util.DateTimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonitorExportActivityTest {

	/**
	 * Short names for the three interval types; time picks the matching DateTimeUtil interval for
	 * each.
	 */
	private static final Report.IntervalType HOUR = Report.IntervalType.Hour;
	private static final Report.IntervalType DAY = Report.IntervalType.Day;
	private static final Report.IntervalType MONTH = Report.IntervalType.Month;

	@Test
	public void exportsTrafficAndCostForEachPeriod() throws Exception {
		// Storage must report mounted, otherwise the export buttons are disabled, as the last test
		// shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		long now = System.currentTimeMillis();
		NetworkInterface mobile = NetworkInterface.getMobileNetworkInterface();
		NetworkInterface wifi = NetworkInterface.getWifiNetworkInterface();
		// Hour, day and month rows get different byte counts so each period's export can be told
		// apart; Total is incoming plus outgoing, for example 2048 + 1024 = 3072.
		TestScreens.hour(mobile, now, 2048, 1024);
		TestScreens.day(mobile, now, 20480, 10240);
		TestScreens.month(mobile, now, 204800, 102400);
		TestScreens.hour(wifi, now, 1000, 500);
		TestScreens.day(wifi, now, 10000, 5000);
		TestScreens.month(wifi, now, 100000, 50000);

		MonitorExportActivity activity = Robolectric.buildActivity(MonitorExportActivity.class).setup().get();
		// Without the UidTrafficStats shadow the apps choice is hidden; with it, in
		// exportsOneColumnPerApp, it is visible.
		assertEquals(View.GONE, activity.findViewById(R.id.export_apps).getVisibility());
		assertEquals(Arrays.asList("Hour,Total,Incoming,Outgoing", time(now, HOUR) + ",3072,2048,1024"),
				export(activity, R.id.export_daily, R.id.export_mobile, R.id.export_traffic));
		assertEquals(Arrays.asList("Day,Total,Incoming,Outgoing", time(now, DAY) + ",30720,20480,10240"),
				export(activity, R.id.export_monthly, R.id.export_mobile, R.id.export_traffic));
		assertEquals(Arrays.asList("Month,Total,Incoming,Outgoing", time(now, MONTH) + ",307200,204800,102400"),
				export(activity, R.id.export_yearly, R.id.export_mobile, R.id.export_traffic));
		assertEquals(Arrays.asList("Hour,Total,Incoming,Outgoing", time(now, HOUR) + ",1500,1000,500"),
				export(activity, R.id.export_daily, R.id.export_wifi, R.id.export_traffic));
		assertEquals(Arrays.asList("Day,Total,Incoming,Outgoing", time(now, DAY) + ",15000,10000,5000"),
				export(activity, R.id.export_monthly, R.id.export_wifi, R.id.export_traffic));
		assertEquals(Arrays.asList("Month,Total,Incoming,Outgoing", time(now, MONTH) + ",150000,100000,50000"),
				export(activity, R.id.export_yearly, R.id.export_wifi, R.id.export_traffic));
		// With no active tariff, the cost choice is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.export_cost).getVisibility());

		// mobile cost under an active tariff of 1.25 per KB: 3 KB this hour cost 3.75
		UserTariff userTariff = UserTariff.getDefaultValues();
		Tariff tariff = Tariff.getDefaultValues();
		tariff.setAdditionalDataPrice("125");
		userTariff.setTariff(tariff);
		userTariff.save();
		// setChecked makes the saved tariff the active one before the cost exports.
		UserTariffs.setChecked(userTariff.getId());
		assertEquals(Arrays.asList("Hour,Cost", time(now, HOUR) + ",3.75"),
				export(activity, R.id.export_daily, R.id.export_mobile, R.id.export_cost));
		assertEquals(Arrays.asList("Day,Cost", time(now, DAY) + ",3.75"),
				export(activity, R.id.export_monthly, R.id.export_mobile, R.id.export_cost));
		assertEquals(Arrays.asList("Month,Cost", time(now, MONTH) + ",3.75"),
				export(activity, R.id.export_yearly, R.id.export_mobile, R.id.export_cost));

		// send: the same file goes out with ACTION_SEND as text/csv
		activity.findViewById(R.id.title_fun1).performClick();
		TestScreens.settle();
		// Send (title_fun1) starts ACTION_SEND with a stream in the export folder; the file's
		// header "Month,Cost" matches the last export made above.
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/csv", send.getType());
		File sent = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(exportDir(), sent.getParentFile());
		assertEquals("Month,Cost", Files.readAllLines(sent.toPath()).get(0));
	}

	@Test
	@Config(shadows = UidTrafficStats.class)
	public void exportsOneColumnPerApp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Uid names become column headers; the comma in "Mail, Chat" turns into "_" so it cannot
		// split the CSV cell.
		shadowOf(WirelessMonitorApplication.instance().getPackageManager()).setNameForUid(10001, "Browser");
		shadowOf(WirelessMonitorApplication.instance().getPackageManager()).setNameForUid(10002, "Mail, Chat");
		long now = System.currentTimeMillis();
		appHour(10001, now, 100, 50);
		appHour(10002, now, 200, 0);

		MonitorExportActivity activity = Robolectric.buildActivity(MonitorExportActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.export_apps).getVisibility());
		// Incoming is 100 + 200 = 300 and outgoing 50, so total 350; each app column is that app's
		// rx + tx: 150 and 200.
		assertEquals(Arrays.asList("Hour,Total,Incoming,Outgoing,Browser,Mail_ Chat", time(now, HOUR) + ",350,300,50,150,200"),
				export(activity, R.id.export_daily, R.id.export_apps, R.id.export_traffic));
	}

	@Test
	@Config(shadows = UidTrafficStats.class)
	public void appHoursKeepTheirTimeOrderBesideOtherApps() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(WirelessMonitorApplication.instance().getPackageManager()).setNameForUid(10001, "Browser");
		long day = DateTimeUtil.getDayInterval(System.currentTimeMillis())[0];
		appHour(10001, day + ReportScreens.H, 100, 0);
		appHour(10001, day + 2 * ReportScreens.H, 100, 0);
		ReportScreens.mobile(day + ReportScreens.H, 1000, 0); // more than the apps: the rest is other apps

		MonitorExportActivity activity = Robolectric.buildActivity(MonitorExportActivity.class).setup().get();
		String csv = String.join("\n", export(activity, R.id.export_daily, R.id.export_apps, R.id.export_traffic));
		assertTrue(csv, csv.contains("Other apps"));
		// Both hour labels must come after the header, with hour 1 before hour 2, even though
		// "Other apps" appears for the 900 bytes of hour 1 not counted under Browser.
		int first = csv.indexOf(time(day + ReportScreens.H, HOUR)), second = csv.indexOf(time(day + 2 * ReportScreens.H, HOUR));
		assertTrue(csv, first > 0 && first < second);
	}

	@Test
	public void aFileThatCannotBeWrittenIsReported() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		exportDir().getParentFile().mkdirs();
		// A plain file at the folder's path makes creating the export folder fail.
		Files.write(exportDir().toPath(), new byte[0]); // a file where the folder should be
		MonitorExportActivity activity = Robolectric.buildActivity(MonitorExportActivity.class).setup().get();
		activity.findViewById(R.id.fun_btn_export).performClick();
		// Polls up to 30 settle rounds until any toast appears, then requires the storage message.
		for (int i = 0; i < 30 && ShadowToast.getTextOfLatestToast() == null; i++) {
			TestScreens.settle();
		}
		assertEquals("Storage is not available.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutStorageTheExportButtonsAreDisabled() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		MonitorExportActivity activity = Robolectric.buildActivity(MonitorExportActivity.class).setup().get();
		assertFalse(activity.findViewById(R.id.fun_btn_export).isEnabled());
		assertFalse(activity.findViewById(R.id.title_fun1).isEnabled());
		// With storage unmounted, export and send are both disabled and the storage message is
		// toasted during setup.
		assertEquals("Storage is not available.", ShadowToast.getTextOfLatestToast());
	}

	/** Per-uid counters where the host has none. */
	@Implements(TrafficStats.class)
	public static class UidTrafficStats extends ShadowTrafficStats {
		@Implementation
		protected static long getUidRxBytes(int uid) {
			return 100;
		}
	}

	private static List<String> export(MonitorExportActivity activity, int... buttons) throws Exception {
		for (int id : buttons) {
			activity.findViewById(id).performClick();
		}
		activity.findViewById(R.id.fun_btn_export).performClick();
		TestScreens.settle();
		String toast = ShadowToast.getTextOfLatestToast();
		// The text after "Exported to " is the file's full path; the prefix check also proves the
		// file was written to the export folder.
		assertTrue(toast, toast.startsWith("Exported to " + exportDir() + "/"));
		return Files.readAllLines(new File(toast.substring("Exported to ".length())).toPath());
	}

	private static File exportDir() {
		return new File(Environment.getExternalStorageDirectory(), "SPB_Wireless_monitor");
	}

	private static String time(long ms, Report.IntervalType type) {
		// Any type other than Hour or Day is treated as Month.
		long[] interval = type == HOUR ? DateTimeUtil.getHourInterval(ms)
				: type == DAY ? DateTimeUtil.getDayInterval(ms) : DateTimeUtil.getMonthInterval(ms);
		return DateTimeUtil.formatDateAndTimeForExport(interval[0], type);
	}

	private static void appHour(int uid, long ms, long rx, long tx) {
		// Adds rx and tx to the row returned for this uid and time, then writes it back with
		// update.
		TrafficAppHour row = TrafficAppHour.get(uid, ms);
		row.addRx(rx);
		row.addTx(tx);
		row.update();
	}
}
