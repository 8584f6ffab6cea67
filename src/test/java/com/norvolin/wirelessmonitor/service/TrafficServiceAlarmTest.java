/*
 * Seeds traffic rows through TestScreens, saves Alarm records and runs one TrafficService pass,
 * then reloads each alarm. fired counts an alarm as fired when its last alarm time lies within
 * today. The tests cover thresholds passed only when strictly exceeded, disabled alarms, one
 * firing per alarm per day, unit arithmetic, percentages that need an active tariff, and cost
 * alarms priced by that tariff.
 */
package com.norvolin.wirelessmonitor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.norvolin.wirelessmonitor.TestScreens;
import com.norvolin.wirelessmonitor.WirelessMonitorApplication;
import com.norvolin.wirelessmonitor.data.Alarm;
import com.norvolin.wirelessmonitor.data.NetworkInterface;
import com.norvolin.wirelessmonitor.data.tariff.Tariff;
import com.norvolin.wirelessmonitor.data.tariff.UserTariff;
import com.norvolin.wirelessmonitor.data.tariff.UserTariffs;
import com.norvolin.wirelessmonitor.util.DateTimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Alarms fired by the traffic pass (TrafficService -> TrafficStatsThread.doAlarm). */
@RunWith(RobolectricTestRunner.class)
public class TrafficServiceAlarmTest {

	private static final long MB = 1024 * 1024;

	@Test
	public void passPostsAlarmOnceADay() throws Exception {
		// 10 MB plus 1 MB makes 11 MB in the current hour. That is over the 10 MB alarm and under
		// the 20 MB one, while the disabled 1 KB alarm is passed but must stay quiet.
		TestScreens.hour(NetworkInterface.getMobileNetworkInterface(), System.currentTimeMillis(), 10 * MB, MB);
		Alarm over = alarm(Alarm.Period.Daily, Alarm.FlowUnit.Mb, 10, true);
		Alarm disabled = alarm(Alarm.Period.Daily, Alarm.FlowUnit.Kb, 1, false);
		Alarm under = alarm(Alarm.Period.Daily, Alarm.FlowUnit.Mb, 20, true);

		pass();
		List<Notification> posted = shadowOf(notificationManager()).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Wireless Monitor alarm", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Traffic over 10 MB", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
		assertTrue(fired(over));
		assertFalse(fired(disabled) || fired(under));

		// A second pass on the same day posts nothing new, because the alarm that fired already
		// holds today's time.
		pass();
		assertEquals(1, shadowOf(notificationManager()).getAllNotifications().size());
	}

	@Test
	public void periodUnitPercentageAndDayDecideFiring() throws Exception {
		// unit arithmetic (binary units by default); percentage has no byte value of its own
		assertEquals(1536, alarm(Alarm.Period.Daily, Alarm.FlowUnit.Kb, 1.5f, false).getValueInBytes());
		// The units are binary: 1.5 KB is 1.5 × 1024 = 1536 bytes, 1.5 MB is 1,572,864, and 1.5 GB
		// is 1.5 × 1024 MB.
		assertEquals(3 * MB / 2, alarm(Alarm.Period.Daily, Alarm.FlowUnit.Mb, 1.5f, false).getValueInBytes());
		assertEquals(3 * 1024 * MB / 2, alarm(Alarm.Period.Daily, Alarm.FlowUnit.Gb, 1.5f, false).getValueInBytes());
		try {
			// A Percentage alarm has no byte value of its own, so getValueInBytes is expected to
			// throw IllegalArgumentException.
			alarm(Alarm.Period.Daily, Alarm.FlowUnit.Percentage, 1, false).getValueInBytes();
			fail();
		} catch (IllegalArgumentException expected) {
		}

		// 5 MB in today's day row and none in the hour rows
		TestScreens.day(NetworkInterface.getMobileNetworkInterface(), System.currentTimeMillis(), 4 * MB, MB);
		// With 5 MB in the day row and empty hour rows, the test expects the daily alarm to stay
		// quiet, while weekly (4 MB) and monthly (4.9 MB) fire. The 5 MB monthly alarm equals the
		// total and does not fire, so the test expects strictly more than the threshold.
		Alarm daily = alarm(Alarm.Period.Daily, Alarm.FlowUnit.Mb, 2, true);
		Alarm weekly = alarm(Alarm.Period.Weekly, Alarm.FlowUnit.Mb, 4, true);
		Alarm monthly = alarm(Alarm.Period.Monthly, Alarm.FlowUnit.Mb, 4.9f, true);
		Alarm monthlyEqual = alarm(Alarm.Period.Monthly, Alarm.FlowUnit.Mb, 5, true);
		Alarm percent4 = alarm(Alarm.Period.Monthly, Alarm.FlowUnit.Percentage, 4, true);
		Alarm percent6 = alarm(Alarm.Period.Monthly, Alarm.FlowUnit.Percentage, 6, true);
		long todayStart = DateTimeUtil.getDayInterval(System.currentTimeMillis())[0];
		Alarm firedYesterday = alarm(Alarm.Period.Monthly, Alarm.FlowUnit.Mb, 1, true);
		// Last fired one second before today's start, so this alarm may fire again; the one at
		// todayStart + 1000 has already fired today.
		firedYesterday.setLastAlarmInMillis(todayStart - 1000);
		firedYesterday.update();
		Alarm firedToday = alarm(Alarm.Period.Monthly, Alarm.FlowUnit.Mb, 1, true);
		firedToday.setLastAlarmInMillis(todayStart + 1000);
		firedToday.update();

		pass();
		assertFalse(fired(daily) || fired(monthlyEqual) || fired(percent4) || fired(percent6));
		assertTrue(fired(weekly) && fired(monthly) && fired(firedYesterday));
		// The stored time must be unchanged, which shows the pass skips an alarm that already
		// fired today.
		assertEquals(todayStart + 1000, Alarm.get(firedToday.getId()).getLastAlarmInMillis());

		// with an active tariff including 100 MB: 4 % (4 MB) is passed, 6 % (6 MB) is not;
		// 2 MB this hour beyond the included 100 MB at 2.00 per MB cost 4.00
		UserTariff userTariff = UserTariff.getDefaultValues();
		// 100 MB included, with a data unit of one MB at "200", read as 2.00 per MB once the
		// included amount is used up; the user tariff is marked checked so the pass prices against
		// it.
		Tariff tariff = Tariff.getDefaultValues();
		tariff.setIncl(Long.toString(100 * MB));
		tariff.setDataUnit(Long.toString(MB));
		tariff.setAdditionalDataPrice("200");
		userTariff.setTariff(tariff);
		userTariff.save();
		UserTariffs.setChecked(userTariff.getId());
		TestScreens.hour(NetworkInterface.getMobileNetworkInterface(), System.currentTimeMillis(), 101 * MB, MB);
		Alarm costOver = alarm(Alarm.Period.Daily, Alarm.FlowUnit.Mb, 3.5f, true);
		// As a Cost alarm, its value is compared with the priced amount: 3.5 lies under the 4.00
		// the extra 2 MB costs, so it fires, and 4.5 lies over it, so it does not.
		costOver.setCalType(Alarm.CalType.Cost);
		costOver.update();
		Alarm costUnder = alarm(Alarm.Period.Daily, Alarm.FlowUnit.Mb, 4.5f, true);
		costUnder.setCalType(Alarm.CalType.Cost);
		costUnder.update();
		pass();
		assertTrue(fired(percent4) && fired(costOver));
		assertFalse(fired(percent6) || fired(costUnder));
	}

	/**
	 * Starts from default values and saves at once, so the alarm has an id that fired and
	 * Alarm.get can reload it by.
	 */
	private static Alarm alarm(Alarm.Period period, Alarm.FlowUnit unit, float value, boolean enabled) {
		Alarm alarm = Alarm.getDefaultValues();
		alarm.setPeriod(period);
		alarm.setFlowUnit(unit);
		alarm.setValue(value);
		alarm.setEnabled(enabled);
		alarm.save();
		return alarm;
	}

	/**
	 * Reloads the alarm by id because the pass writes the stored record, not this object. Element
	 * 0 of getDayInterval is taken as the start of today.
	 */
	private static boolean fired(Alarm alarm) {
		return Alarm.get(alarm.getId()).getLastAlarmInMillis()
				>= DateTimeUtil.getDayInterval(System.currentTimeMillis())[0];
	}

	private static NotificationManager notificationManager() {
		return (NotificationManager) WirelessMonitorApplication.instance().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** One traffic pass as the scheduler starts it; waits for the service's thread. */
	private static void pass() throws InterruptedException {
		// The pass does its work on a thread named TrafficStatsThread, so pass joins it for up to
		// 30 s. If no live thread has that name, the loop ends at once without waiting.
		Robolectric.buildService(TrafficService.class).create().startCommand(0, 1);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("TrafficStatsThread")) {
				thread.join(30000);
			}
		}
	}
}
