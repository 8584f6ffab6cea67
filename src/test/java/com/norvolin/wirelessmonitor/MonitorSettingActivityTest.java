/*
 * Reaches the settings screen through the main grid's last entry and checks each preference row's
 * title and summary. It then picks a new value in each list dialog and verifies the stored
 * preference string. Next it checks the effects: the week interval, a posted and then cancelled
 * notification, the main screen's unit, period and orientation, and the next service alarm once
 * the screens are gone. Two smaller tests set the traffic unit and week start preferences directly
 * and check the byte factors, formatted sizes and week bounds.
 */
package com.norvolin.wirelessmonitor;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvolin.wirelessmonitor.data.NetworkInterface;
import com.norvolin.wirelessmonitor.util.DateTimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonitorSettingActivityTest {

	@Test
	public void eachChoiceIsStoredShownAndTakesEffect() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The running-screen counter is static; it is set to zero before any screen here is built.
		AbstractCounterActivity.sRunningActivityCounter = 0;
		long now = System.currentTimeMillis();
		NetworkInterface mobile = NetworkInterface.getMobileNetworkInterface();
		// Round decimal counts (1,000,000, 3,000,000 and 5,000,000 bytes) make the switch from
		// binary to decimal units visible in the shown figures.
		TestScreens.hour(mobile, now, 1000000, 0);
		TestScreens.day(mobile, now, 3000000, 0);
		TestScreens.month(mobile, now, 5000000, 0);

		ActivityController<MonitorMainActivity> mainController = Robolectric.buildActivity(MonitorMainActivity.class).setup();
		MonitorMainActivity main = mainController.get();
		TestScreens.settle();
		// With the binary default, 1,000,000 / 1024 = 976.56, shown as 976.6 KB.
		assertEquals("976.6 KB", summaryCell(main, 1, R.id.main_traffic_item2));
		GridView grid = (GridView) main.findViewById(R.id.main_grid);
		shadowOf(grid).performItemClick(grid.getAdapter().getCount() - 1);
		Intent settingsIntent = shadowOf(main).getNextStartedActivity();
		mainController.pause().stop();

		ActivityController<MonitorSettingActivity> controller = Robolectric.buildActivity(MonitorSettingActivity.class, settingsIntent).setup();
		ListView list = (ListView) controller.get().findViewById(android.R.id.list);
		// Positions in the settings list; only these rows are checked.
		int[] rows = {1, 2, 3, 5, 6, 8};
		String[] titles = {"Beginning of the week", "Traffic unit", "Screen orientation", "Main screen period", "Notification", "Service interval"};
		String[] summaries = {"Sunday", "Binary (1 KB = 1024 bytes)", "Automatic", "This week", "Disabled", "1 hour"};
		for (int i = 0; i < rows.length; i++) {
			assertEquals(titles[i], rowText(list, rows[i], android.R.id.title));
			assertEquals(summaries[i], rowText(list, rows[i], android.R.id.summary));
		}

		choose(list, 1, 1);
		choose(list, 2, 1);
		choose(list, 3, 2);
		choose(list, 5, 1);
		choose(list, 6, 4);
		choose(list, 8, 3);
		String[] chosen = {"Monday", "Decimal (1 KB = 1000 bytes)", "Landscape", "This month", "This year", "30 minutes"};
		String[] keys = {"begining_of_the_week", "traffic_unit", "screen_orientation", "main_screen_period", "notification_type", "service_interval"};
		// Landscape is stored as "0" and 30 minutes as 1,800,000 ms; the other values equal the
		// chosen item positions.
		String[] stored = {"1", "1", "0", "1", "4", "1800000"};
		for (int i = 0; i < rows.length; i++) {
			assertEquals(chosen[i], rowText(list, rows[i], android.R.id.summary));
			assertEquals(stored[i], PreferenceManager.getDefaultSharedPreferences(ctx).getString("settings_" + keys[i], null));
		}

		// week start and notification
		Calendar weekStart = Calendar.getInstance();
		weekStart.setTimeInMillis(DateTimeUtil.getWeekInterval(now)[0]);
		assertEquals(Calendar.MONDAY, weekStart.get(Calendar.DAY_OF_WEEK));
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Choosing the year notification posts id 4; its 5 MB is 5,000,000 bytes under the decimal
		// unit chosen above.
		Notification n = shadowOf(nm).getNotification(4);
		assertEquals("5 MB traffic This year", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		// Item 0 is the Disabled choice the row first showed; picking it removes notification 4.
		choose(list, 6, 0);
		assertNull(shadowOf(nm).getNotification(4));
		controller.pause().stop().destroy();

		// main screen: unit, period and orientation
		mainController = Robolectric.buildActivity(MonitorMainActivity.class).setup();
		main = mainController.get();
		TestScreens.settle();
		// 0 is the landscape orientation constant, matching the "0" stored for Landscape.
		assertEquals(0, main.getRequestedOrientation());
		// The same 1,000,000 bytes now read 1 MB, since the decimal unit divides by 1000 twice.
		assertEquals("1 MB", summaryCell(main, 1, R.id.main_traffic_item2));
		assertEquals("This month", summaryCell(main, 2, R.id.main_traffic_item1));
		assertEquals("3 MB", summaryCell(main, 2, R.id.main_traffic_item2));
		mainController.pause().stop().destroy();

		// no screen in front: the next alarm after a time-up uses the chosen interval
		ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
		// The alarm already scheduled at this point is fired, and the main looper is idled so that
		// its handling runs.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		long before = System.currentTimeMillis();
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		long next = alarms.peekNextScheduledAlarm().triggerAtTime;
		long after = System.currentTimeMillis();
		long interval = 1800000;
		// The next alarm must sit on the next multiple of 1,800,000 ms. Two candidates allow for
		// the clock crossing a boundary between before and after. For example, 1,000,000,000 ms
		// gives 555 + 1 = 556 intervals, so the alarm is at 1,000,800,000 ms.
		assertTrue(next == (before / interval + 1) * interval || next == (after / interval + 1) * interval);
	}

	@Test
	public void trafficUnitSetsTheFactors() {
		assertEquals("1024 1048576 1073741824", MonitorUtil.getKB() + " " + MonitorUtil.getMB() + " " + MonitorUtil.getGB());
		// 1536 / 1024 = 1.5 KB; 20 bytes still show 0.1 KB, a negative count shows 0 KB, and 2^30
		// bytes is exactly 1 GB.
		assertEquals("976.6 KB|1.5 KB|0.1 KB|0 KB|1 GB", MonitorUtil.formatTraffic(1000000) + "|" + MonitorUtil.formatTraffic(1536)
				+ "|" + MonitorUtil.formatTraffic(20) + "|" + MonitorUtil.formatTraffic(-5) + "|" + MonitorUtil.formatTraffic(1L << 30));
		MonitorUtil.setPreferemces("settings_traffic_unit", "1");
		assertEquals("1000 1000000 1000000000", MonitorUtil.getKB() + " " + MonitorUtil.getMB() + " " + MonitorUtil.getGB());
		// With factors of 1000, 999,900 bytes stays below 1 MB and shows 999.9 KB, while
		// 2,500,000,000 bytes is 2.5 GB.
		assertEquals("1 MB|999.9 KB|2.5 GB", MonitorUtil.formatTraffic(1000000) + "|" + MonitorUtil.formatTraffic(999900)
				+ "|" + MonitorUtil.formatTraffic(2500000000L));
	}

	@Test
	public void weekStartsOnTheChosenDay() {
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.MAY, 19, 12, 0, 0); // a Sunday
		long sunday = c.getTimeInMillis();
		c.set(2024, Calendar.MAY, 15, 12, 0, 0); // a Wednesday
		long wednesday = c.getTimeInMillis();
		// With the default Sunday start, the Wednesday belongs to the week from the Sunday before
		// it, and the Sunday begins the next week. Once Monday is chosen, both fall in the week
		// starting on the Monday between them.
		assertEquals("12 00:00:00.000-19 00:00:00.000", week(wednesday));
		assertEquals("19 00:00:00.000-26 00:00:00.000", week(sunday));
		MonitorUtil.setPreferemces("settings_begining_of_the_week", "1");
		assertEquals("13 00:00:00.000-20 00:00:00.000", week(wednesday));
		assertEquals("13 00:00:00.000-20 00:00:00.000", week(sunday));
	}

	private static String week(long ms) {
		long[] interval = DateTimeUtil.getWeekInterval(ms);
		SimpleDateFormat f = new SimpleDateFormat("d HH:mm:ss.SSS");
		// The interval end is its last millisecond, so adding one prints the next week's midnight
		// start.
		return f.format(new Date(interval[0])) + "-" + f.format(new Date(interval[1] + 1));
	}

	/**
	 * Clicks a preference row and idles 100 ms so its list dialog opens. It then clicks the item
	 * in the latest dialog's list and idles again, so the choice is stored and applied before the
	 * caller reads it.
	 */
	private static void choose(ListView list, int row, int item) {
		shadowOf(list).performItemClick(row);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		shadowOf(choices).performItemClick(item);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static String rowText(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	private static String summaryCell(MonitorMainActivity main, int row, int id) {
		ListView list = (ListView) main.findViewById(R.id.main_traffic_list);
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}
}
