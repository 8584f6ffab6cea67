/*
 * Holds what the two widget providers share: the click URIs for the period and refresh buttons,
 * the integer period codes stored under one shared-preference key, and helpers that tell the large
 * provider from the small one, redraw both providers together and build the "last updated" text.
 * The large provider's onReceive matches a click by comparing the URI's last path segment with
 * these button strings. The configure activity calls isLargeAppWidget to pick which provider
 * redraws a newly configured widget.
 */
package com.norvolin.wirelessmonitor.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;

import com.norvolin.wirelessmonitor.MonitorMainActivity;
import com.norvolin.wirelessmonitor.R;
import com.norvolin.wirelessmonitor.WirelessMonitorApplication;
import com.norvolin.wirelessmonitor.util.DateTimeUtil;

/**
 * generic functions.
 */
public class MonitorAppWidgetProviderCommon {
	protected static final String REFLASH = "reflash";
	/**
	 * A click is recognised only by the last path segment, so the appended string has to equal the
	 * constant that onReceive compares against.
	 */
	protected static final Uri REFLASH_URI = Uri.withAppendedPath(Uri.EMPTY,
			REFLASH);

	protected static final String BTN_PERIOD_DAILY = "BTN_PERIOD_DAILY";
	protected static final Uri PERIOD_DAILY_URI = Uri.withAppendedPath(
			Uri.EMPTY, BTN_PERIOD_DAILY);
	/**
	 * Period codes are stored as ints in the default shared preferences. The large provider's
	 * updateAppWidget maps each code to a label, a button state and a report query, and it throws
	 * on any other value.
	 */
	protected static final int PERIOD_TODAY = 0;
	/**
	 * None of the click URIs writes this code, but updateAppWidget still renders it, with all
	 * three buttons shown unselected.
	 */
	protected static final int PERIOD_THIS_WEEK = 1;

	protected static final String BTN_PERIOD_MONTHLY = "BTN_PERIOD_MONTHLY";
	protected static final Uri PERIOD_MONTHLY_URI = Uri.withAppendedPath(
			Uri.EMPTY, BTN_PERIOD_MONTHLY);
	protected static final int PERIOD_THIS_MONTH = 2;

	protected static final String BTN_PERIOD_YEARLY = "BTN_PERIOD_YEARLY";
	protected static final Uri PERIOD_YEARLY_URI = Uri.withAppendedPath(
			Uri.EMPTY, BTN_PERIOD_YEARLY);
	protected static final int PERIOD_THIS_YEAR = 3;

	/**
	 * Only one preference key is used, so the selected period is shared by every widget rather
	 * than kept per widget id.
	 */
	protected static final String SHARE_PREF_APP_WIDGET_PERIOD = "appWidgetPeriod";

	/**
	 * Decides the widget type by comparing the class name of the provider registered for the id
	 * with the large provider's class. Any id whose provider is not the large one is treated as
	 * small.
	 */
	public static boolean isLargeAppWidget(int appWidgetId) {
		Context context = WirelessMonitorApplication.instance();
		AppWidgetProviderInfo info = AppWidgetManager.getInstance(context)
				.getAppWidgetInfo(appWidgetId);
		return info.provider.getClassName().equals(
				MonitorAppWidgetProviderLarge.class.getName());
	}

	/**
	 * Each provider recomputes the "last updated" text on its own and redraws only the ids
	 * registered to it.
	 */
	public static void updateAllAppWidgets() {
		MonitorAppWidgetProviderLarge.updateAllAppWidgets();
		MonitorAppWidgetProviderSmall.updateAllAppWidgets();
	}

	/**
	 * Both providers receive the same caller-supplied text. The refresh click uses this to show
	 * its placeholder in every widget.
	 */
	public static void updateAllAppWidgets(String lastUpdatedTime) {
		MonitorAppWidgetProviderLarge.updateAllAppWidgets(lastUpdatedTime);
		MonitorAppWidgetProviderSmall.updateAllAppWidgets(lastUpdatedTime);
	}

	/**
	 * if service is never started before, will show "".
	 */
	protected static String generateLastUpdatedTimeDescription() {
		Context context = WirelessMonitorApplication.instance();
		// Long.MIN_VALUE is passed as the default and then checked, so "never recorded" gives an
		// empty string instead of a time.
		long lastUpdatedTime = DateTimeUtil.getServiceLastUpdatedTime(Long.MIN_VALUE);
		if (lastUpdatedTime == Long.MIN_VALUE) {
			return "";
		} else {
			// calculate text for last updated time.
			long currentTime = System.currentTimeMillis();
			// Integer division floors the result. For example, 119,999 ms gives 1 minute. A
			// negative difference, from a clock set back, truncates to 0 or less and so falls into
			// the "less than one minute" branch.
			long elaspedTimeInMinutes = (currentTime - lastUpdatedTime)
					/ DateUtils.MINUTE_IN_MILLIS;
			if (elaspedTimeInMinutes < 1) {
				// less than one minute ago.
				return context
						.getResources()
						.getString(
								R.string.appwidget_last_updated_less_than_one_minute);
			} else if (elaspedTimeInMinutes < 60L) {
				// less than one hour ago.
				return String
						.format(
								context.getResources()
										.getString(
												R.string.appwidget_last_updated_minutes_ago),
								elaspedTimeInMinutes);
			} else {
				// Whole hours are floored too: 150 minutes gives 2 hours and 1,439 minutes gives
				// 23. From 1,440 minutes on, the full date and time are shown.
				long elaspedTimeInHours = elaspedTimeInMinutes
						/ 60L;
				if (elaspedTimeInHours < 24L) {
					// less than 24 hour ago.
					return String
							.format(
									context.getResources()
											.getString(
													R.string.appwidget_last_updated_hours_ago),
									elaspedTimeInHours);
				} else {
					// more than one day ago.
					return DateTimeUtil
							.formatDateAndTime(lastUpdatedTime);
				}
			}
		}
	}

	/**
	 * Builds a launcher-style intent for the main activity. FLAG_ACTIVITY_NEW_TASK is required
	 * because the intent is started from a widget PendingIntent, not from inside an activity.
	 */
	public static Intent getMainActivityIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(context, MonitorMainActivity.class));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return intent;
	}

}
