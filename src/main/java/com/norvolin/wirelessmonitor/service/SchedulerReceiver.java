package com.norvolin.wirelessmonitor.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norvolin.wirelessmonitor.Consts;
import com.norvolin.wirelessmonitor.MonitorUtil;
import com.norvolin.wirelessmonitor.util.SchedulerUtility;
import com.norvolin.wirelessmonitor.util.SettingsUtil;

/**
 * Base Scheduled task, subclass may override the {@link #onPerform} and
 * {@link #getInterval}
 * 
 */
public class SchedulerReceiver extends BroadcastReceiver implements
		SchedulerConsts {

	/**
	 * TAG used for log.
	 */
	private String mSubLogTag = "[SchedulerReceiver:" + getClass().getName()
			+ "]";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			// when boot completed, update settings firstly.
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(Consts.AFTER_BOOT_COMPLETED, true);
			editor.commit();

			SchedulerUtility.updateInterval(context);

			if (SettingsUtil.isNotificationEnabled()) {
				MonitorUtil.showTrafficNotification();
			}

		} else {
			int type = intent.getIntExtra(EXTRA_TYPE, -1);

			if (TYPE_UPDATE_INTERVAL == type) {
				updateInterval(context);

			} else if (TYPE_CANCEL_SCHEDULE == type) {
				cancelSchedule(context);

			} else if (TYPE_TIME_UP == type) {
				onTimeUp(context);
			}
		}
	}

	/**
	 * Subclass overrides this to perform work in alarm as part of the broadcast
	 * receiver mechanism.
	 * 
	 * @param context
	 *            Context of caller when alarm is triggered.
	 */
	protected void onPerform(Context context) {
		context.startService(new Intent(context, TrafficService.class));
	}

	/**
	 * Subclass overrides this to return interval time. It's called when the
	 * next schedule point is set.
	 * 
	 * @param context
	 *            Context of caller when alarm is triggered.
	 */
	protected long getInterval(Context context) {
		return SchedulerUtility.getInterval(context);
	}

	/**
	 * Subclass overrides this to return minimum value of acceptable interval
	 * time. No next schedule is set for a shorter interval.
	 */
	protected long getDefaultMinInterval() {
		return Consts.MINIMUM_STATISTICS_FREQUENCY;
	}

	/**
	 * On time up.
	 * 
	 * @param context
	 *            the context
	 */
	private void onTimeUp(Context context) {
		long interval = getInterval(context);
		scheduleNext(context, interval);
		onPerform(context);
	}

	/**
	 * Update interval.
	 * 
	 * @param context
	 *            the context
	 */
	private void updateInterval(Context context) {
		long interval = getInterval(context);
		scheduleNext(context, interval);
	}

	/**
	 * Set a schedule for next time point.
	 * 
	 * @param context
	 *            the context
	 * @param intervel
	 *            the intervel
	 */
	private void scheduleNext(Context context, long intervel) {
		long bastime = System.currentTimeMillis();
		long nextSchedulePoint = (bastime / intervel + 1) * intervel;

		PendingIntent pendingIntent = cancelSchedule(context);

		// if the event's interval time is less than minimum,
		// give up new schedule to disable the periodic event.
		if (intervel < getDefaultMinInterval()) {
			Log.e(Consts.LOG_TAG, mSubLogTag
					+ " interval is less than default minimum - " + intervel);
			Log.e(Consts.LOG_TAG, mSubLogTag
					+ " Next scheduling is giving up.");
		} else {
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC, nextSchedulePoint,
					pendingIntent);
		}

	}

	/**
	 * Cancel schedule.
	 * 
	 * @param context
	 *            the context
	 * @return the pending intent
	 */
	private PendingIntent cancelSchedule(Context context) {
		Intent intent = new Intent(context, this.getClass());
		intent.putExtra(EXTRA_TYPE, TYPE_TIME_UP);

		return PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}
}
