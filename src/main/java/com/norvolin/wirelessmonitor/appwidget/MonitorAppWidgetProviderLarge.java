/*
 * Draws the large traffic widget and handles its button clicks. Each redraw reads the one stored
 * period, queries mobile and wifi reports for that period, and writes both totals and their sum.
 * It then hides rows according to the widget's saved configuration and attaches click intents that
 * broadcast back to this provider with a distinguishing data URI. onReceive handles those
 * broadcasts: the period buttons store a new period and redraw every widget, and refresh shows a
 * placeholder and starts the traffic service. A static Handler reposts a runnable every minute so
 * the "last updated" text keeps aging; the Handler is only created in onUpdate, so until then the
 * start and stop helpers just log.
 */
package com.norvolin.wirelessmonitor.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.norvolin.wirelessmonitor.Consts;
import com.norvolin.wirelessmonitor.MonitorUtil;
import com.norvolin.wirelessmonitor.R;
import com.norvolin.wirelessmonitor.WirelessMonitorApplication;
import com.norvolin.wirelessmonitor.data.Configure;
import com.norvolin.wirelessmonitor.data.ReportNetworks;
import com.norvolin.wirelessmonitor.service.TrafficService;

/**
 * a new kind of Monitor Widget.
 */
public class MonitorAppWidgetProviderLarge extends AppWidgetProvider {

	/**
	 * One minute matches the minute granularity of the "last updated" text.
	 */
	private static long LAST_UPDATED_TIME_TASK_PERIOD = DateUtils.MINUTE_IN_MILLIS;
	/**
	 * The Handler is static and stays null until the first onUpdate, so a period-button redraw
	 * that happens before it can only log instead of scheduling.
	 */
	private static Handler mHandler = null;
	private static Runnable mLastUpdatedTimeTask = new Runnable() {
		@Override
		public void run() {
			MonitorAppWidgetProviderLarge.updateAllAppWidgets();
			// The repost is unconditional, so the loop keeps running until stopLastUpdatedTimeTask
			// removes every pending post of this runnable.
			mHandler.postDelayed(this, LAST_UPDATED_TIME_TASK_PERIOD);
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only this widget's own click intents carry data. System widget broadcasts have no data
		// and go straight to super.onReceive.
		Uri uri = intent.getData();
		if (uri != null) {
			// FIXME encapsulate change appWidgetPeriod
			String uriString = uri.getLastPathSegment();
			// The click intents are explicit to this class, so matching on the last path segment
			// alone is enough to tell the buttons apart.
			if (uriString.equals(MonitorAppWidgetProviderCommon.BTN_PERIOD_DAILY)) {
				// change to period: today
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(context);
				// commit() writes synchronously, so the redraw that follows reads the new period
				// back from the same preferences.
				sharedPreferences.edit().putInt(MonitorAppWidgetProviderCommon.SHARE_PREF_APP_WIDGET_PERIOD,
						MonitorAppWidgetProviderCommon.PERIOD_TODAY).commit();

				// update all appWidgets with the new period.
				MonitorAppWidgetProviderCommon.updateAllAppWidgets();
				// Returning here skips super.onReceive, which is not needed because a button click
				// is not one of the framework's widget actions.
				return;
			} else if (uriString.equals(MonitorAppWidgetProviderCommon.BTN_PERIOD_MONTHLY)) {
				// change to period: this month
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(context);
				sharedPreferences.edit().putInt(MonitorAppWidgetProviderCommon.SHARE_PREF_APP_WIDGET_PERIOD,
						MonitorAppWidgetProviderCommon.PERIOD_THIS_MONTH).commit();

				// update all appWidgets with the new period.
				MonitorAppWidgetProviderCommon.updateAllAppWidgets();
				return;
			} else if (uriString.equals(MonitorAppWidgetProviderCommon.BTN_PERIOD_YEARLY)) {
				// change to period: this year
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(context);
				sharedPreferences.edit().putInt(MonitorAppWidgetProviderCommon.SHARE_PREF_APP_WIDGET_PERIOD,
						MonitorAppWidgetProviderCommon.PERIOD_THIS_YEAR).commit();

				// update all appWidgets with the new period.
				MonitorAppWidgetProviderCommon.updateAllAppWidgets();
				return;
			} else if (uriString.equals(MonitorAppWidgetProviderCommon.REFLASH)) {
				// start collect traffic.
				stopLastUpdatedTimeTask();
				// The minute task is stopped first so it cannot overwrite the "refreshing"
				// placeholder. Both providers show the placeholder before the service is started.
				MonitorAppWidgetProviderCommon.updateAllAppWidgets(context.getResources().getString(R.string.appwidget_refreshing));
				context.startService(new Intent(context, TrafficService.class));
			}
		}
		// Dispatches framework broadcasts to onUpdate and onDeleted. A refresh click also reaches
		// this line because its branch does not return.
		super.onReceive(context, intent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		// remove configure data.
		for (int appWidgetId : appWidgetIds) {
			// Removes the row settings that the configure activity saved for each deleted id.
			Configure.delete(appWidgetId);
		}

		// stop last updated time task when no appWidget is left.
		if (getTotalAppWidgets() == 0) {
			// The minute loop keeps running only while some large widget is still registered.
			stopLastUpdatedTimeTask();
		}
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// The text is computed once, so every widget in this batch shows the same value.
		String lastUpdatedTime = MonitorAppWidgetProviderCommon
				.generateLastUpdatedTimeDescription();
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetId, lastUpdatedTime);
		}

		// start update last updated time info periodically.
		if (mHandler == null) {
			// Created lazily on the thread that delivers this broadcast, and kept for the life of
			// the process because the field is static.
			mHandler = new Handler();
		}
		// Restarting resets the delay, so the next tick comes a full minute after this redraw.
		startLastUpdatedTimeTask();
	}

	/**
	 * Called by the period buttons, through the common helper, and by the minute task. It
	 * reschedules the task only while at least one large widget exists.
	 */
	protected static void updateAllAppWidgets() {
		String lastUpdatedTime = MonitorAppWidgetProviderCommon
					.generateLastUpdatedTimeDescription();
		updateAllAppWidgets(lastUpdatedTime);

		// update last updated time info periodically.
		if (getTotalAppWidgets() > 0) {
			startLastUpdatedTimeTask();
		}
	}

	/**
	 * Redraws every id registered to this provider with the given text; when none is registered,
	 * nothing happens.
	 */
	protected static void updateAllAppWidgets(String lastUpdatedTime) {
		Context context = WirelessMonitorApplication.instance();
		int[] appWidgetIds = AppWidgetManager.getInstance(context)
				.getAppWidgetIds(
						new ComponentName(context, MonitorAppWidgetProviderLarge.class));
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetId, lastUpdatedTime);
		}
	}

	/**
	 * Used by the configure activity after saving, so a new widget is drawn with its row settings.
	 */
	protected static void updateAppWidget(Context context, int appWidgetId) {
		String lastUpdatedTime = MonitorAppWidgetProviderCommon
				.generateLastUpdatedTimeDescription();
		updateAppWidget(context, appWidgetId, lastUpdatedTime);
	}

	/**
	 * Builds a complete RemoteViews for every call, including text, visibility and all click
	 * intents, and pushes it in a single updateAppWidget call.
	 */
	protected static void updateAppWidget(Context context, int appWidgetId,
			String lastUpdatedTime) {
		// create views from the large appWidget layout.
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.monitor_widget_large);

		// get period from share preference.
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// -1 marks "never set". The first redraw stores PERIOD_TODAY so that later reads and the
		// button states agree.
		int period = sharedPreferences.getInt(MonitorAppWidgetProviderCommon.SHARE_PREF_APP_WIDGET_PERIOD, -1);
		if (period == -1) {
			// first update, initial default value of period.
			period = MonitorAppWidgetProviderCommon.PERIOD_TODAY;
			sharedPreferences.edit().putInt(MonitorAppWidgetProviderCommon.SHARE_PREF_APP_WIDGET_PERIOD,
					period).commit();
		}

		// query for total traffic in specified period.
		long timeInMillis = System.currentTimeMillis();
		// Every branch below assigns both reports or throws, which satisfies definite assignment
		// before the totals are computed.
		ReportNetworks mobileReport;
		ReportNetworks wifiReport;
		// Each branch sets the label and its shadow to the same string, marks at most one button
		// pair as selected, and picks the report granularity: today by hour, week by day, month by
		// day, year by month.
		if (period == MonitorAppWidgetProviderCommon.PERIOD_TODAY) {
			// display today infomation.
			views.setTextViewText(R.id.appwidget_period, context.getResources()
					.getString(R.string.appwidget_period_today));
			views.setTextViewText(R.id.appwidget_period_shadow, context
					.getResources().getString(
							R.string.appwidget_period_today));

			// set button background.
			views.setImageViewResource(R.id.appwidget_daily,
					R.drawable.appwidget_icon_daily_select);
			views.setImageViewResource(R.id.appwidget_monthly,
					R.drawable.appwidget_icon_monthly_unselect);
			views.setImageViewResource(R.id.appwidget_yearly,
					R.drawable.appwidget_icon_yearly_unselect);
			views.setImageViewResource(R.id.appwidget_daily_bg,
					R.drawable.appwidget_rbtn_select);
			views.setImageViewResource(R.id.appwidget_monthly_bg,
					R.drawable.appwidget_mbtn_unselect);
			views.setImageViewResource(R.id.appwidget_yearly_bg,
					R.drawable.appwidget_lbtn_unselect);

			mobileReport = ReportNetworks.listMobileInDayByHourInterval(
					timeInMillis, Consts.OPTIONS_RX_TX);
			wifiReport = ReportNetworks.listWifiInDayByHourInterval(
					timeInMillis, Consts.OPTIONS_RX_TX);
		} else if (period == MonitorAppWidgetProviderCommon.PERIOD_THIS_WEEK) {
			// display this week infomation.
			views.setTextViewText(R.id.appwidget_period, context.getResources()
					.getString(R.string.appwidget_period_this_week));
			views.setTextViewText(R.id.appwidget_period_shadow, context
					.getResources().getString(
							R.string.appwidget_period_this_week));

			// set button background.
			views.setImageViewResource(R.id.appwidget_daily,
					R.drawable.appwidget_icon_daily_unselect);
			views.setImageViewResource(R.id.appwidget_monthly,
					R.drawable.appwidget_icon_monthly_unselect);
			views.setImageViewResource(R.id.appwidget_yearly,
					R.drawable.appwidget_icon_yearly_unselect);
			views.setImageViewResource(R.id.appwidget_daily_bg,
					R.drawable.appwidget_rbtn_unselect);
			views.setImageViewResource(R.id.appwidget_monthly_bg,
					R.drawable.appwidget_mbtn_unselect);
			views.setImageViewResource(R.id.appwidget_yearly_bg,
					R.drawable.appwidget_lbtn_unselect);

			mobileReport = ReportNetworks.listMobileInWeekByDayInterval(
					timeInMillis, Consts.OPTIONS_RX_TX);
			wifiReport = ReportNetworks.listWifiInWeekByDayInterval(
					timeInMillis, Consts.OPTIONS_RX_TX);
		} else if (period == MonitorAppWidgetProviderCommon.PERIOD_THIS_MONTH) {
			// display this month infomation.
			views.setTextViewText(R.id.appwidget_period, context.getResources()
					.getString(R.string.appwidget_period_this_month));
			views.setTextViewText(R.id.appwidget_period_shadow, context
					.getResources().getString(
							R.string.appwidget_period_this_month));

			// set button background.
			views.setImageViewResource(R.id.appwidget_daily,
					R.drawable.appwidget_icon_daily_unselect);
			views.setImageViewResource(R.id.appwidget_monthly,
					R.drawable.appwidget_icon_monthly_select);
			views.setImageViewResource(R.id.appwidget_yearly,
					R.drawable.appwidget_icon_yearly_unselect);
			views.setImageViewResource(R.id.appwidget_daily_bg,
					R.drawable.appwidget_rbtn_unselect);
			views.setImageViewResource(R.id.appwidget_monthly_bg,
					R.drawable.appwidget_mbtn_select);
			views.setImageViewResource(R.id.appwidget_yearly_bg,
					R.drawable.appwidget_lbtn_unselect);

			mobileReport = ReportNetworks.listMobileInMonthByDayInterval(
					timeInMillis, Consts.OPTIONS_RX_TX);
			wifiReport = ReportNetworks.listWifiInMonthByDayInterval(
					timeInMillis, Consts.OPTIONS_RX_TX);
		} else if (period == MonitorAppWidgetProviderCommon.PERIOD_THIS_YEAR) {
			// display this year infomation.
			views.setTextViewText(R.id.appwidget_period, context.getResources()
					.getString(R.string.appwidget_period_this_year));
			views.setTextViewText(R.id.appwidget_period_shadow, context
					.getResources().getString(
							R.string.appwidget_period_this_year));

			// set button background.
			views.setImageViewResource(R.id.appwidget_daily,
					R.drawable.appwidget_icon_daily_unselect);
			views.setImageViewResource(R.id.appwidget_monthly,
					R.drawable.appwidget_icon_monthly_unselect);
			views.setImageViewResource(R.id.appwidget_yearly,
					R.drawable.appwidget_icon_yearly_select);
			views.setImageViewResource(R.id.appwidget_daily_bg,
					R.drawable.appwidget_rbtn_unselect);
			views.setImageViewResource(R.id.appwidget_monthly_bg,
					R.drawable.appwidget_mbtn_unselect);
			views.setImageViewResource(R.id.appwidget_yearly_bg,
					R.drawable.appwidget_lbtn_select);

			mobileReport = ReportNetworks.listMobileInYearByMonthInterval(
					timeInMillis, Consts.OPTIONS_RX_TX);
			wifiReport = ReportNetworks.listWifiInYearByMonthInterval(
					timeInMillis, Consts.OPTIONS_RX_TX);
		} else {
			// Any other stored value, for example 7, makes the whole redraw throw, so that widget
			// is left without an update.
			throw new IllegalArgumentException("unsupported period: " + period);
		}

		// set network traffic.
		views.setTextViewText(R.id.appwidget_mobile_traffic, MonitorUtil
				.formatTraffic(mobileReport.getTotal()));
		views.setTextViewText(R.id.appwidget_wifi_traffic, MonitorUtil
				.formatTraffic(wifiReport.getTotal()));
		// The total row is the sum of the two report totals, so it always agrees with the two rows
		// shown above it.
		views.setTextViewText(R.id.appwidget_total_traffic, MonitorUtil
				.formatTraffic(mobileReport.getTotal() + wifiReport.getTotal()));
		// Visibility is applied after the text, so hidden rows still carry current values if they
		// are shown again later.
		showConfiguredRows(views, appWidgetId);

		// set last updated time.
		views.setTextViewText(R.id.appwidget_update_time, lastUpdatedTime);

		PendingIntent titleIntent = PendingIntent
				.getActivity(context, 0, MonitorAppWidgetProviderCommon
						.getMainActivityIntent(context),
						PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.appwidget_title_activity,
				titleIntent);

		Intent intent = new Intent(context, MonitorAppWidgetProviderLarge.class);
		// All four broadcast intents share request code 0 and the same component, so only their
		// data URIs keep them distinct. Without distinct URIs, FLAG_UPDATE_CURRENT would merge
		// them into one PendingIntent.
		intent.setData(MonitorAppWidgetProviderCommon.PERIOD_DAILY_URI);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.appwidget_daily, pendingIntent);

		intent = new Intent(context, MonitorAppWidgetProviderLarge.class);
		intent.setData(MonitorAppWidgetProviderCommon.PERIOD_MONTHLY_URI);
		pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.appwidget_monthly, pendingIntent);

		intent = new Intent(context, MonitorAppWidgetProviderLarge.class);
		intent.setData(MonitorAppWidgetProviderCommon.PERIOD_YEARLY_URI);
		pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.appwidget_yearly, pendingIntent);

		intent = new Intent(context, MonitorAppWidgetProviderLarge.class);
		intent.setData(MonitorAppWidgetProviderCommon.REFLASH_URI);
		pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.appwidget_refresh_btn, pendingIntent);

		// update appWidget.
		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId,
				views);
	}

	/**
	 * Shows only the rows checked in the widget's configure screen; a widget without one shows all.
	 * The small widget's layout has the same ids.
	 */
	protected static void showConfiguredRows(RemoteViews views, int appWidgetId) {
		// A null result, meaning the widget never saved a configuration, shows every row.
		Configure configure = Configure.get(appWidgetId);
		// For example, a configuration with only wifi checked gives total GONE, wifi VISIBLE and
		// mobile GONE, and each label and value pair is toggled together.
		int total = configure == null || configure.isEnableTotal() ? View.VISIBLE : View.GONE;
		views.setViewVisibility(R.id.appwidget_total_text, total);
		views.setViewVisibility(R.id.appwidget_total_traffic, total);
		int wifi = configure == null || configure.isEnableWifi() ? View.VISIBLE : View.GONE;
		views.setViewVisibility(R.id.appwidget_wifi_text, wifi);
		views.setViewVisibility(R.id.appwidget_wifi_traffic, wifi);
		int mobile = configure == null || configure.isEnableMobile() ? View.VISIBLE : View.GONE;
		views.setViewVisibility(R.id.appwidget_mobile_text, mobile);
		views.setViewVisibility(R.id.appwidget_mobile_traffic, mobile);
	}

	/**
	 * Counts only ids registered to this provider; small widgets do not keep the minute task
	 * alive.
	 */
	private static int getTotalAppWidgets() {
		Context context = WirelessMonitorApplication.instance();
		return AppWidgetManager.getInstance(context)
				.getAppWidgetIds(new ComponentName(context, MonitorAppWidgetProviderLarge.class)).length;
	}

	private static void startLastUpdatedTimeTask() {
		if (mHandler == null) {
			Log.e(Consts.LOG_TAG, "handler is null, can't schedule LastUpdatedTimeTask");
		} else {
			// Removing before posting keeps at most one pending run from this call, delayed a full
			// minute from the latest start.
			mHandler.removeCallbacks(mLastUpdatedTimeTask);
			mHandler.postDelayed(mLastUpdatedTimeTask, LAST_UPDATED_TIME_TASK_PERIOD);
		}
	}

	private static void stopLastUpdatedTimeTask() {
		if (mHandler == null) {
			Log.e(Consts.LOG_TAG, "handler is null, can't remove LastUpdatedTimeTask");
		} else {
			mHandler.removeCallbacks(mLastUpdatedTimeTask);
		}
	}
}
