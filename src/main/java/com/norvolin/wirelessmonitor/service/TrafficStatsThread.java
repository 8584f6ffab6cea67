/*
 * Runs one accounting pass for network traffic on a worker thread owned by a TrafficService, which
 * is stopped when the pass ends. For mobile, Wi-Fi and each installed app, it reads the current
 * raw counters, subtracts the stored raw snapshot from the previous pass to get the bytes since
 * then, adds that delta to hourly, daily and monthly buckets (apps also yearly), and stores the
 * current snapshot as the next baseline. After the counters are recorded, it checks enabled alarms
 * against report totals, refreshes widgets and the optional traffic notification, and broadcasts
 * that the task completed. The constructor consumes a boot flag from shared preferences and
 * records the boot time.
 */
package com.norvolin.wirelessmonitor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.norvolin.wirelessmonitor.Consts;
import com.norvolin.wirelessmonitor.MonitorMainActivity;
import com.norvolin.wirelessmonitor.MonitorUtil;
import com.norvolin.wirelessmonitor.NetworkConnectionMonitor;
import com.norvolin.wirelessmonitor.R;
import com.norvolin.wirelessmonitor.WirelessMonitorApplication;
import com.norvolin.wirelessmonitor.appwidget.MonitorAppWidgetProviderCommon;
import com.norvolin.wirelessmonitor.core.TrafficStatsManager;
import com.norvolin.wirelessmonitor.data.Alarm;
import com.norvolin.wirelessmonitor.data.Alarms;
import com.norvolin.wirelessmonitor.data.NetworkInterface;
import com.norvolin.wirelessmonitor.data.ReportCosts;
import com.norvolin.wirelessmonitor.data.ReportNetworks;
import com.norvolin.wirelessmonitor.data.TrafficAppDay;
import com.norvolin.wirelessmonitor.data.TrafficAppHour;
import com.norvolin.wirelessmonitor.data.TrafficAppMonth;
import com.norvolin.wirelessmonitor.data.TrafficAppRaw;
import com.norvolin.wirelessmonitor.data.TrafficAppYear;
import com.norvolin.wirelessmonitor.data.TrafficNetworkDay;
import com.norvolin.wirelessmonitor.data.TrafficNetworkHour;
import com.norvolin.wirelessmonitor.data.TrafficNetworkMonth;
import com.norvolin.wirelessmonitor.data.TrafficNetworkRaw;
import com.norvolin.wirelessmonitor.data.tariff.UserTariff;
import com.norvolin.wirelessmonitor.util.AlarmUtil;
import com.norvolin.wirelessmonitor.util.ApplicationUtil;
import com.norvolin.wirelessmonitor.util.DateTimeUtil;
import com.norvolin.wirelessmonitor.util.NetworkConnectionUtil;
import com.norvolin.wirelessmonitor.util.SDKUtil;
import com.norvolin.wirelessmonitor.util.SettingsUtil;

import java.util.List;

public class TrafficStatsThread extends Thread {
	/**
	 * The service that owns this thread; run stops it in a finally block, and sendNotification
	 * uses it to look up system services.
	 */
	public TrafficService mService;
	/**
	 * True when the preference is set or missing, so a fresh install also counts as after boot;
	 * the constructor clears the stored flag, so only the first thread created after it was set
	 * sees true.
	 */
	private boolean afterBootCompleted;

	public TrafficStatsThread(TrafficService service) {
		mService = service;
		setName(TrafficStatsThread.class.getSimpleName());

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(service);
		afterBootCompleted = sp.getBoolean(Consts.AFTER_BOOT_COMPLETED, true);
		if (afterBootCompleted) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(Consts.AFTER_BOOT_COMPLETED, false);
			// commit writes synchronously, so a thread constructed right after this one already
			// reads false.
			editor.commit();
			// A new boot time, so the start times of the raw records tell counters of an earlier boot.
			SettingsUtil.setBootedTimeInMillis(System.currentTimeMillis() - SystemClock.elapsedRealtime());
		}
	}

	@Override
	public void run() {

		try {

			runTask();

		} finally {

			mService.stopSelf();

		}
	}

	/**
	 * Posts an ongoing notification that tapping opens the main activity.
	 */
	private void sendNotification() {
		Context context = mService.getApplicationContext();
		NotificationManager nm = (NotificationManager) mService
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.icon;

		CharSequence tickerText = context.getResources().getString(
				R.string.statistics_running);
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		// FLAG_NO_CLEAR keeps the user from clearing it, so it stays until cancelNotification
		// removes it.
		notification.flags |= Notification.FLAG_NO_CLEAR;

		CharSequence contentTitle = context.getResources().getString(
				R.string.app_name);
		CharSequence contentText = context.getResources().getString(
				R.string.statistics_running);

		Intent notificationIntent = new Intent(context,
				MonitorMainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);

		// This id is the one cancelNotification removes, so both methods must keep the same id.
		nm.notify(Consts.NOTIFICATION_STATISTICS_RUNNING, notification);
	}

	private void cancelNotification() {
		NotificationManager nm = (NotificationManager) mService
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(Consts.NOTIFICATION_STATISTICS_RUNNING);
	}

	private void runTask() {

		// Opens the database first, so the reset flag its creation sets is read below.
		NetworkInterface.getMobileNetworkInterface();
		// The flag is cleared before any stats are written, so if a later step throws, the next
		// pass does not apply the reset again.
		boolean resetTrafficStats = MonitorUtil.getTrafficStatsResetFlag();
		if (resetTrafficStats)
			MonitorUtil.setTrafficStatsResetFlag(false);

		// The traffic steps run before doAlarm, so the report totals that alarms read include the
		// bytes counted in this pass.
		doMobileTrafficStats(resetTrafficStats);
		doWifiTrafficStats(resetTrafficStats);
		doInstalledAppTrafficStats(resetTrafficStats);
		doMobileSessionTrafficStats();

		doAlarm();

		long now = System.currentTimeMillis();
		// This pass is recorded as the last update before widgets and the notification are
		// refreshed, so both can show the new time.
		DateTimeUtil.updateServiceLastUpdatedTime(now);

		MonitorAppWidgetProviderCommon.updateAllAppWidgets();

		if (SettingsUtil.isNotificationEnabled()) {
			MonitorUtil.showTrafficNotification();
		}

		mService.getApplicationContext().sendBroadcast(
				new Intent(Consts.ACTION_TRAFFIC_TASK_COMPLETED));
	}

	/**
	 * Adds the mobile Rx/Tx bytes since the last raw record to the hourly,
	 * daily and monthly stats of the mobile interface.
	 */
	private void doMobileTrafficStats(boolean resetTrafficStats) {

		TrafficNetworkRaw currentDeviceRawData = TrafficStatsManager
				.instance().getMobileRawTraffic();
		// Zero on both counters returns early, so the stored snapshot is neither deleted nor
		// replaced and stays the baseline for the next pass.
		if (currentDeviceRawData.getRx() < 1 && currentDeviceRawData.getTx() < 1) {
			return;
		}

		// All three buckets are chosen by the sample's end time, so a sample ending just after
		// midnight counts toward the new day.
		long reportInMillis = currentDeviceRawData.getEndInMillis();

		TrafficNetworkHour networkinterfaceHour = TrafficNetworkHour.get(
				currentDeviceRawData.getNetworkInterface(), reportInMillis);
		TrafficNetworkDay networkinterfaceDay = TrafficNetworkDay.get(
				currentDeviceRawData.getNetworkInterface(), reportInMillis);
		TrafficNetworkMonth networkinterfaceMonth = TrafficNetworkMonth.get(
				currentDeviceRawData.getNetworkInterface(), reportInMillis);

		TrafficNetworkRaw lastDeviceRawData = TrafficNetworkRaw
				.get(currentDeviceRawData.getNetworkInterface());
		long lastRxBytes = 0;
		long lastTxBytes = 0;
		if (lastDeviceRawData != null) {
			// The old snapshot is used as the baseline only if it comes from the same counter run:
			// start times within 5000 ms and an earlier end. Example: last rx 1000, current rx
			// 1500, starts 2 s apart, so newRx is 500. If the starts differ by 10 s, the baseline
			// is 0 and all 1500 bytes are counted.
			if (Math.abs(lastDeviceRawData.getStartInMillis()
					- currentDeviceRawData.getStartInMillis()) < 1000 * 5
					&& lastDeviceRawData.getEndInMillis() < currentDeviceRawData
							.getEndInMillis()) {

				lastRxBytes = lastDeviceRawData.getRx();
				lastTxBytes = lastDeviceRawData.getTx();
			}

			// The old snapshot is deleted whether or not it was used; the current one saved at the
			// end replaces it.
			lastDeviceRawData.delete();
		}

		long now = System.currentTimeMillis();
		long newRx = currentDeviceRawData.getRx() - lastRxBytes;
		long newTx = currentDeviceRawData.getTx() - lastTxBytes;

		// A reset zeroes the deltas but the snapshot is still saved below, so the current counters
		// become the new baseline and earlier bytes are never counted.
		if (resetTrafficStats) {
			newRx = 0;
			newTx = 0;
		}

		networkinterfaceHour.addRx(newRx);
		networkinterfaceHour.addTx(newTx);
		networkinterfaceHour.setUpdatedInMillis(now);
		// A bucket whose total is still zero is deleted instead of stored, for example a new hour
		// bucket during a reset pass.
		if (networkinterfaceHour.getRx() + networkinterfaceHour.getTx() == 0) {
			networkinterfaceHour.delete();
		} else {
			networkinterfaceHour.update();
		}

		networkinterfaceDay.addRx(newRx);
		networkinterfaceDay.addTx(newTx);
		networkinterfaceDay.setUpdatedInMillis(now);
		if (networkinterfaceDay.getRx() + networkinterfaceDay.getTx() == 0) {
			networkinterfaceDay.delete();
		} else {
			networkinterfaceDay.update();
		}

		networkinterfaceMonth.addRx(newRx);
		networkinterfaceMonth.addTx(newTx);
		networkinterfaceMonth.setUpdatedInMillis(now);
		if (networkinterfaceMonth.getRx() + networkinterfaceMonth.getTx() == 0) {
			networkinterfaceMonth.delete();
		} else {
			networkinterfaceMonth.update();
		}

		// This is saved last, after the buckets are written, so it is the baseline the next pass
		// subtracts.
		currentDeviceRawData.save();

	}

	/**
	 * Adds the Wifi Rx/Tx bytes since the last raw record to the hourly,
	 * daily and monthly stats of the Wifi interface.
	 */
	private void doWifiTrafficStats(boolean resetTrafficStats) {

		TrafficNetworkRaw currentDeviceRawData = TrafficStatsManager
				.instance().getWifiRawTraffic();
		if (currentDeviceRawData.getRx() < 1 && currentDeviceRawData.getTx() < 1) {
			return;
		}

		long reportInMillis = currentDeviceRawData.getEndInMillis();

		TrafficNetworkHour networkinterfaceHour = TrafficNetworkHour.get(
				currentDeviceRawData.getNetworkInterface(), reportInMillis);
		TrafficNetworkDay networkinterfaceDay = TrafficNetworkDay.get(
				currentDeviceRawData.getNetworkInterface(), reportInMillis);
		TrafficNetworkMonth networkinterfaceMonth = TrafficNetworkMonth.get(
				currentDeviceRawData.getNetworkInterface(), reportInMillis);

		TrafficNetworkRaw lastDeviceRawData = TrafficNetworkRaw
				.get(currentDeviceRawData.getNetworkInterface());
		long lastRxBytes = 0;
		long lastTxBytes = 0;
		if (lastDeviceRawData != null) {
			// Unlike the mobile case, start times are not compared; only an earlier end time is
			// required.
			if (lastDeviceRawData.getEndInMillis() < currentDeviceRawData
					.getEndInMillis()) {
				lastRxBytes = lastDeviceRawData.getRx();
				lastTxBytes = lastDeviceRawData.getTx();
			}

			// fix bytes reset by system
			if (lastRxBytes > currentDeviceRawData.getRx()
					|| lastTxBytes > currentDeviceRawData.getTx()) {
				// A counter below the stored value means the counters restarted, so the whole
				// current value counts. Example: last rx 5000, current rx 200, so the baseline
				// becomes 0 and newRx is 200.
				lastRxBytes = 0;
				lastTxBytes = 0;

			}

			lastDeviceRawData.delete();
		}

		long now = System.currentTimeMillis();
		long newRx = currentDeviceRawData.getRx() - lastRxBytes;
		long newTx = currentDeviceRawData.getTx() - lastTxBytes;

		if (resetTrafficStats) {
			newRx = 0;
			newTx = 0;
		}

		networkinterfaceHour.addRx(newRx);
		networkinterfaceHour.addTx(newTx);
		networkinterfaceHour.setUpdatedInMillis(now);
		if (networkinterfaceHour.getRx() + networkinterfaceHour.getTx() == 0) {
			networkinterfaceHour.delete();
		} else {
			networkinterfaceHour.update();
		}

		networkinterfaceDay.addRx(newRx);
		networkinterfaceDay.addTx(newTx);
		networkinterfaceDay.setUpdatedInMillis(now);
		if (networkinterfaceDay.getRx() + networkinterfaceDay.getTx() == 0) {
			networkinterfaceDay.delete();
		} else {
			networkinterfaceDay.update();
		}

		networkinterfaceMonth.addRx(newRx);
		networkinterfaceMonth.addTx(newTx);
		networkinterfaceMonth.setUpdatedInMillis(now);
		if (networkinterfaceMonth.getRx() + networkinterfaceMonth.getTx() == 0) {
			networkinterfaceMonth.delete();
		} else {
			networkinterfaceMonth.update();
		}

		currentDeviceRawData.save();

	}

	/**
	 * Adds the Rx/Tx bytes of each installed application since its last raw
	 * record to the hourly, daily, monthly and yearly stats of the application.
	 */
	private void doInstalledAppTrafficStats(boolean resetTrafficStats) {

		// On the API level that SDKUtil.isApi7 checks, per-app stats are skipped entirely, and no
		// app raw records are read or written.
		if (SDKUtil.isApi7()) {
			return;
		}

		List<TrafficAppRaw> currentDeviceRawTrafficDataList = TrafficStatsManager
				.instance().getInstalledAppRawTraffic();

		// One filter is built per pass and asked about each uid. A uid it rejects is skipped, and
		// its stored raw record is left untouched.
		ApplicationUtil.PackageFilter packageFilter = new ApplicationUtil.PackageFilter();

		for (TrafficAppRaw currentDeviceRawData : currentDeviceRawTrafficDataList) {
			int uid = currentDeviceRawData.getUid();
			boolean isSystemApp = currentDeviceRawData.isSystemApp();

			if (currentDeviceRawData.getRx() < 1
					&& currentDeviceRawData.getTx() < 1)
				continue;

			if (!packageFilter.isPass(uid))
				continue;

			long reportInMillis = currentDeviceRawData.getEndInMillis();

			// Each app is tracked in four buckets, one more than the network stats, all keyed by
			// the sample's end time.
			TrafficAppHour appHour = TrafficAppHour.get(uid,
					reportInMillis);
			TrafficAppDay appDay = TrafficAppDay.get(uid,
					reportInMillis);
			TrafficAppMonth appMonth = TrafficAppMonth.get(uid,
					reportInMillis);
			TrafficAppYear appYear = TrafficAppYear.get(uid,
					reportInMillis);

			TrafficAppRaw lastDeviceRawData = TrafficAppRaw.get(uid);
			long lastRxBytes = 0;
			long lastTxBytes = 0;
			if (lastDeviceRawData != null) {
				// Uses the same 5000 ms start-time rule as the mobile stats to decide whether the
				// old snapshot shares this counter run.
				if (Math.abs(lastDeviceRawData.getStartInMillis()
						- currentDeviceRawData.getStartInMillis()) < 1000 * 5
						&& lastDeviceRawData.getEndInMillis() < currentDeviceRawData
								.getEndInMillis()) {
					lastRxBytes = lastDeviceRawData.getRx();
					lastTxBytes = lastDeviceRawData.getTx();
				}

				lastDeviceRawData.delete();
			}

			long now = System.currentTimeMillis();
			long newRx = currentDeviceRawData.getRx() - lastRxBytes;
			long newTx = currentDeviceRawData.getTx() - lastTxBytes;

			if (resetTrafficStats) {
				newRx = 0;
				newTx = 0;
			}

			appHour.addRx(newRx);
			appHour.addTx(newTx);
			appHour.setUpdatedInMillis(now);
			// The system-app flag is rewritten on each bucket every pass, so a bucket shows the
			// app's latest classification.
			appHour.setSystemApp(isSystemApp);
			if (appHour.getRx() + appHour.getTx() == 0) {
				appHour.delete();
			} else {
				appHour.update();
			}

			appDay.addRx(newRx);
			appDay.addTx(newTx);
			appDay.setUpdatedInMillis(now);
			appDay.setSystemApp(isSystemApp);
			if (appDay.getRx() + appDay.getTx() == 0) {
				appDay.delete();
			} else {
				appDay.update();
			}

			appMonth.addRx(newRx);
			appMonth.addTx(newTx);
			appMonth.setUpdatedInMillis(now);
			appMonth.setSystemApp(isSystemApp);
			if (appMonth.getRx() + appMonth.getTx() == 0) {
				appMonth.delete();
			} else {
				appMonth.update();
			}

			appYear.addRx(newRx);
			appYear.addTx(newTx);
			appYear.setUpdatedInMillis(now);
			appYear.setSystemApp(isSystemApp);
			if (appYear.getRx() + appYear.getTx() == 0) {
				appYear.delete();
			} else {
				appYear.update();
			}

			currentDeviceRawData.save();

		}

	}

	private void doMobileSessionTrafficStats() {

		// Session stats are updated only while a mobile connection is available.
		if (NetworkConnectionUtil.isMobileAvailable()) {
			NetworkConnectionMonitor.updateMobileSessionStats();
		}

	}

	/**
	 * Checks each alarm that listEnabledExcludeAlarmed returns. A flow alarm compares bytes used
	 * in its period, and a cost alarm compares the price charged.
	 */
	private void doAlarm() {

		Alarms alarmList = Alarms.listEnabledExcludeAlarmed();
		for (Alarm alarm : alarmList) {

			Alarm.CalType calType = alarm.getCalType();
			if (calType == Alarm.CalType.Flow) {
				long currentBytes = getCurrentBytes(alarm.getPeriod(),
						alarm.getConnection());
				long alarmBytes = 0;
				Alarm.FlowUnit unit = alarm.getFlowUnit();
				if (unit == Alarm.FlowUnit.Percentage) {
					UserTariff userTariff = UserTariff.getEnabled();
					if (userTariff != null) {
						long includeBytes = userTariff.getTariff()
								.getLongIncl();
						// Example: a tariff including 1,000,000,000 bytes and an alarm value of 80
						// give a threshold of 800,000,000 bytes. getValue is a float, so the
						// product is computed in float before the cast.
						alarmBytes = (long) (includeBytes
								* alarm.getValue() / 100);
					} else {
						// Without an enabled tariff, the threshold is set one byte above the
						// usage, so the strict comparison below cannot fire.
						alarmBytes = currentBytes + 1;
					}
				} else {
					alarmBytes = alarm.getValueInBytes();
				}

				// Strictly greater, so usage exactly at the threshold does not fire the alarm.
				if (currentBytes > alarmBytes) {
					sendAlarmNotification(alarm);
				}

			} else if (calType == Alarm.CalType.Cost) {
				float currentPrice = getCurrentPrice(alarm.getPeriod(),
						alarm.getConnection());
				float alarmPrice = alarm.getValue();

				if (currentPrice > alarmPrice) {
					sendAlarmNotification(alarm);
				}
			} else {
				// This exception leaves runTask, which skips the remaining alarms, the update
				// time, the widgets and the completion broadcast; run still stops the service.
				throw new IllegalArgumentException("unsupported cal type: "
						+ calType.name());
			}

		}

	}

	/**
	 * Picks the report query from the connection and period, runs it at the current time, and
	 * returns its total bytes; any other period or connection throws.
	 */
	private long getCurrentBytes(Alarm.Period period, Alarm.Connection connection) {

		ReportNetworks networkList = null;

		if (connection == Alarm.Connection.Mobile) {

			if (period == Alarm.Period.Daily) {
				networkList = ReportNetworks.listMobileInDayByHourInterval(
						System.currentTimeMillis(), 0);

			} else if (period == Alarm.Period.Weekly) {
				networkList = ReportNetworks.listMobileInWeekByDayInterval(
						System.currentTimeMillis(), 0);

			} else if (period == Alarm.Period.Monthly) {
				networkList = ReportNetworks.listMobileInMonthByDayInterval(
						System.currentTimeMillis(), 0);

			} else {
				throw new IllegalArgumentException("unsupported period: "
						+ period.name());
			}

		} else if (connection == Alarm.Connection.WiFi) {

			if (period == Alarm.Period.Daily) {
				networkList = ReportNetworks.listWifiInDayByHourInterval(
						System.currentTimeMillis(), 0);

			} else if (period == Alarm.Period.Weekly) {
				networkList = ReportNetworks.listWifiInWeekByDayInterval(
						System.currentTimeMillis(), 0);

			} else if (period == Alarm.Period.Monthly) {
				networkList = ReportNetworks.listWifiInMonthByDayInterval(
						System.currentTimeMillis(), 0);

			} else {
				throw new IllegalArgumentException("unsupported period: "
						+ period.name());
			}

		} else {
			throw new IllegalArgumentException("unsupported connection: "
					+ connection.name());
		}

		return networkList.getTotal();
	}

	/**
	 * Mobile cost comes from the report for the current period. Wi-Fi stays at 0, so a Wi-Fi cost
	 * alarm fires only if its value is below zero.
	 */
	private float getCurrentPrice(Alarm.Period period, Alarm.Connection connection) {

		float totalCost = 0;

		if (connection == Alarm.Connection.Mobile) {
			ReportCosts costs = null;

			if (period == Alarm.Period.Daily) {
				costs = ReportCosts.listInDayByHourInterval(System
						.currentTimeMillis());

			} else if (period == Alarm.Period.Weekly) {
				costs = ReportCosts.listInWeekByDayInterval(System
						.currentTimeMillis());

			} else if (period == Alarm.Period.Monthly) {
				costs = ReportCosts.listInMonthByDayInterval(System
						.currentTimeMillis());

			} else {
				throw new IllegalArgumentException("unsupported period: "
						+ period.name());
			}

			totalCost = costs.getCost();

		} else if (connection == Alarm.Connection.WiFi) {

			// nothing to do

		} else {
			throw new IllegalArgumentException("unsupported connection: "
					+ connection.name());
		}

		return totalCost;
	}

	/**
	 * Marks the alarm as fired and shows a notification for it that opens the
	 * main activity when clicked.
	 */
	private void sendAlarmNotification(Alarm alarm) {

		// The fire time is saved to the alarm before the notification is built.
		alarm.setLastAlarmInMillis(System.currentTimeMillis());
		alarm.update();

		// Uses the application context, not the service, for resources and the notification
		// manager.
		Context context = WirelessMonitorApplication.instance();
		// get the notification manager
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.icon;
		// we create a status bar notification
		CharSequence tickerText = context.getResources().getString(
				R.string.alarms_notification_ticker);
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);

		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		// Auto-cancel dismisses this notification when tapped, unlike the running-statistics one.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// define the notification's message and intent
		String contentTitle = context.getResources().getString(
				R.string.alarms_notification_title);
		String contentText = AlarmUtil.getAlarmDescription(alarm);

		Intent notificationIntent = new Intent(context,
				MonitorMainActivity.class);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		// add the additional content and intent to the notification
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);

		// show the notification
		notificationManager.notify((int) System.currentTimeMillis(),
				notification);

	}

}
