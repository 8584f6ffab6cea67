/*
 * Sends a boot broadcast and two SchedulerReceiver messages and checks the alarm they schedule
 * against the interval stored in preferences. Boot schedules the next alarm and sets the
 * after-boot flag. Schedule type 100 keeps one alarm at the same time and starts TrafficService,
 * and type 2 cancels the alarm.
 */
package com.norvolin.wirelessmonitor.service;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.norvolin.wirelessmonitor.AbstractCounterActivity;
import com.norvolin.wirelessmonitor.util.SchedulerUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchedulerReceiverTest {

	@Test
	public void bootAndTimeUpScheduleAtTheSetIntervalAndCancelStops() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long interval = 600000;
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("settings_service_interval", Long.toString(interval)).commit();
		// A fresh process after boot, no screen in front.
		AbstractCounterActivity.sRunningActivityCounter = 0;
		Field previous = SchedulerUtility.class.getDeclaredField("sPreviousCounter");
		previous.setAccessible(true);
		previous.setInt(null, -1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));

		// The trigger is the next whole multiple of the interval after now: at 1,000,300,000 ms
		// with 600,000, 1667 full intervals have passed, giving 1668 × 600,000 = 1,000,800,000.
		long next = (System.currentTimeMillis() / interval + 1) * interval;
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Broadcasts are delivered on the main looper, so idling it runs the receiver before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(next, alarms.getNextScheduledAlarm().triggerAtTime);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("after_boot_completed", false));

		// Cleared so getNextStartedService below returns the service started by this broadcast and
		// not one from the boot step.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(app, SchedulerReceiver.class).putExtra("schedule_type", 100));
		shadowOf(Looper.getMainLooper()).idle();
		// Still one alarm at the same time, so rescheduling replaces the boot alarm and does not
		// add a second one.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(next, alarms.getNextScheduledAlarm().triggerAtTime);
		assertEquals(TrafficService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		app.sendBroadcast(new Intent(app, SchedulerReceiver.class).putExtra("schedule_type", 2));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
