/*
 * Renders a small home-screen widget showing mobile, Wi-Fi and combined traffic totals for a
 * selectable period, and handles clicks on the widget's own buttons. updateAppWidget reads the
 * period from default shared preferences, asks ReportNetworks for that period's mobile and Wi-Fi
 * reports, builds a RemoteViews and pushes it through AppWidgetManager. Button clicks return to
 * onReceive as broadcasts whose data URI's last path segment names the button. A period click
 * stores the new period and redraws every instance, so all instances share one period setting. The
 * refresh button shows a message in place of the stats and starts TrafficService.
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
import android.view.View;
import android.widget.RemoteViews;

import com.norvolin.wirelessmonitor.Consts;
import com.norvolin.wirelessmonitor.MonitorUtil;
import com.norvolin.wirelessmonitor.R;
import com.norvolin.wirelessmonitor.WirelessMonitorApplication;
import com.norvolin.wirelessmonitor.data.Configure;
import com.norvolin.wirelessmonitor.data.ReportNetworks;
import com.norvolin.wirelessmonitor.service.TrafficService;

public class MonitorAppWidgetProviderSmall extends AppWidgetProvider {

	/**
	 * Created on the first onUpdate, on the thread running it, and kept in a static field shared
	 * by every instance of the provider.
	 */
	private static Handler mHandler = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// An intent without data skips the button handling and goes straight to the superclass,
		// which dispatches the standard widget actions to onUpdate, onDeleted and the others.
		Uri uri = intent.getData();
		if (uri != null) {
			// Only the last path segment is compared, so each URI set in updateAppWidget must end
			// with the matching BTN_ or REFLASH constant.
			String uriString = uri.getLastPathSegment();
			if (uriString.equals(MonitorAppWidgetProviderCommon.BTN_PERIOD_DAILY)) {
				// on click daily
				SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
				// commit() writes synchronously, so the new period is stored before the redraw on
				// the next line reads it back.
				spref.edit().putInt(MonitorAppWidgetProviderCommon.SHARE_PREF_APP_WIDGET_PERIOD,
						MonitorAppWidgetProviderCommon.PERIOD_TODAY).commit();
				MonitorAppWidgetProviderCommon.updateAllAppWidgets();
				// Returning here skips super.onReceive; storing the period and redrawing fully
				// handles the click.
				return;
			} else if (uriString.equals(MonitorAppWidgetProviderCommon.BTN_PERIOD_MONTHLY)) {
				// on click monthly
				SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
				spref.edit().putInt(MonitorAppWidgetProviderCommon.SHARE_PREF_APP_WIDGET_PERIOD,
						MonitorAppWidgetProviderCommon.PERIOD_THIS_MONTH).commit();
				MonitorAppWidgetProviderCommon.updateAllAppWidgets();
				return;
			} else if (uriString.equals(MonitorAppWidgetProviderCommon.BTN_PERIOD_YEARLY)) {
				// on click yearly
				SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
				spref.edit().putInt(MonitorAppWidgetProviderCommon.SHARE_PREF_APP_WIDGET_PERIOD,
						MonitorAppWidgetProviderCommon.PERIOD_THIS_YEAR).commit();
				MonitorAppWidgetProviderCommon.updateAllAppWidgets();
				return;
			} else if (uriString.equals(MonitorAppWidgetProviderCommon.REFLASH)) {
				// on click reflash
				MonitorAppWidgetProviderCommon.updateAllAppWidgets(context.getResources().getString(
						R.string.appwidget_refreshing));
				// Unlike the period branches, this one does not return, so the intent still
				// reaches super.onReceive.
				context.startService(new Intent(context, TrafficService.class));
			}

		}
		super.onReceive(context, intent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		// 为被删除的 AppWidget 做一些 clean up work
		for (int appWidgetId : appWidgetIds) {
			// Each deleted widget's Configure entry is removed by its app widget id.
			Configure.delete(appWidgetId);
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
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// 调用 updateAppWidget 更新 widget 上的 TextView
		String message = null;
		// message is null here, so each widget is drawn with its stats visible rather than a
		// message.
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetId, message);
		}

		if (mHandler == null) {
			mHandler = new Handler();
		}
	}

	protected static void updateAllAppWidgets() {
		updateAllAppWidgets(null);
	}

	/**
	 * Uses the application instance as context, so it works without a receiver's context, and
	 * redraws only instances of this small provider; other provider classes are not touched.
	 */
	protected static void updateAllAppWidgets(String message) {
		Context context = WirelessMonitorApplication.instance();
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,
				MonitorAppWidgetProviderSmall.class));
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetId, message);
		}
	}

	protected static void updateAppWidget(Context context, int appWidgetId) {
		updateAppWidget(context, appWidgetId, null);
	}

	/**
	 * 更新 widget 上的 TextView 的值
	 * @param context
	 * @param appWidgetId
	 * @param message
	 */
	protected static void updateAppWidget(Context context, int appWidgetId, String message) {
		// 创建一个 RemoteViews 对象
		// 此处创建 widget 的时候将 应用程序的包名以及 widget 的 layout 传递过去的
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.monitor_widget_small);

		// One preference key holds the period for all instances; -1 means nothing has been saved
		// yet.
		SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
		int period = spref.getInt(MonitorAppWidgetProviderCommon.SHARE_PREF_APP_WIDGET_PERIOD, -1);
		// first usage,
		if (period == -1) {
			// On first use the default of today is both used and saved, so later reads find a
			// stored value.
			period = MonitorAppWidgetProviderCommon.PERIOD_TODAY;
			spref.edit().putInt(MonitorAppWidgetProviderCommon.SHARE_PREF_APP_WIDGET_PERIOD,
					MonitorAppWidgetProviderCommon.PERIOD_TODAY).commit();
		}

		ReportNetworks mobileRpt, wifiRpt;
		long timeInMillis = System.currentTimeMillis();
		// Each branch writes the period label twice (plain and shadow text), marks at most one of
		// the three period icons as selected, and fetches mobile and Wi-Fi reports over the
		// matching range and interval, all anchored at the current time.
		if (period == MonitorAppWidgetProviderCommon.PERIOD_TODAY) {
			updateViews.setTextViewText(R.id.appwidget_period, context.getResources().getString(
					R.string.appwidget_period_today));
			updateViews.setTextViewText(R.id.appwidget_period_shadow, context.getResources().getString(
					R.string.appwidget_period_today));
			updateViews.setImageViewResource(R.id.appwidget_daily, R.drawable.appwidget_icon_daily_select);
			updateViews.setImageViewResource(R.id.appwidget_monthly, R.drawable.appwidget_icon_monthly_unselect);
			updateViews.setImageViewResource(R.id.appwidget_yearly, R.drawable.appwidget_icon_yearly_unselect);
		
			mobileRpt = ReportNetworks.listMobileInDayByHourInterval(timeInMillis, Consts.OPTIONS_RX_TX);
			wifiRpt = ReportNetworks.listWifiInDayByHourInterval(timeInMillis, Consts.OPTIONS_RX_TX);
		} else if (period == MonitorAppWidgetProviderCommon.PERIOD_THIS_WEEK) {
			updateViews.setTextViewText(R.id.appwidget_period, context.getResources().getString(
					R.string.appwidget_period_this_week));
			updateViews.setTextViewText(R.id.appwidget_period_shadow, context.getResources().getString(
					R.string.appwidget_period_this_week));
			updateViews.setImageViewResource(R.id.appwidget_daily, R.drawable.appwidget_icon_daily_unselect);
			updateViews.setImageViewResource(R.id.appwidget_monthly, R.drawable.appwidget_icon_monthly_unselect);
			updateViews.setImageViewResource(R.id.appwidget_yearly, R.drawable.appwidget_icon_yearly_unselect);

			mobileRpt = ReportNetworks.listMobileInWeekByDayInterval(timeInMillis, Consts.OPTIONS_RX_TX);
			wifiRpt = ReportNetworks.listWifiInWeekByDayInterval(timeInMillis, Consts.OPTIONS_RX_TX);
		} else if (period == MonitorAppWidgetProviderCommon.PERIOD_THIS_MONTH) {
			updateViews.setTextViewText(R.id.appwidget_period, context.getResources().getString(
					R.string.appwidget_period_this_month));
			updateViews.setTextViewText(R.id.appwidget_period_shadow, context.getResources().getString(
					R.string.appwidget_period_this_month));
			updateViews.setImageViewResource(R.id.appwidget_daily, R.drawable.appwidget_icon_daily_unselect);
			updateViews.setImageViewResource(R.id.appwidget_monthly, R.drawable.appwidget_icon_monthly_select);
			updateViews.setImageViewResource(R.id.appwidget_yearly, R.drawable.appwidget_icon_yearly_unselect);

			mobileRpt = ReportNetworks.listMobileInMonthByDayInterval(timeInMillis, Consts.OPTIONS_RX_TX);
			wifiRpt = ReportNetworks.listWifiInMonthByDayInterval(timeInMillis, Consts.OPTIONS_RX_TX);
		} else if (period == MonitorAppWidgetProviderCommon.PERIOD_THIS_YEAR) {
			updateViews.setTextViewText(R.id.appwidget_period, context.getResources().getString(
					R.string.appwidget_period_this_year));
			updateViews.setTextViewText(R.id.appwidget_period_shadow, context.getResources().getString(
					R.string.appwidget_period_this_year));
			updateViews.setImageViewResource(R.id.appwidget_daily, R.drawable.appwidget_icon_daily_unselect);
			updateViews.setImageViewResource(R.id.appwidget_monthly, R.drawable.appwidget_icon_monthly_unselect);
			updateViews.setImageViewResource(R.id.appwidget_yearly, R.drawable.appwidget_icon_yearly_select);

			mobileRpt = ReportNetworks.listMobileInYearByMonthInterval(timeInMillis, Consts.OPTIONS_RX_TX);
			wifiRpt = ReportNetworks.listWifiInYearByMonthInterval(timeInMillis, Consts.OPTIONS_RX_TX);
		} else {
			// Any other stored value throws, which aborts this redraw and, inside
			// updateAllAppWidgets or onUpdate, the redraw of the instances after it.
			throw new IllegalArgumentException("unsupported period: " + period);
		}
		updateViews.setTextViewText(R.id.appwidget_mobile_traffic, MonitorUtil.formatTraffic(mobileRpt.getTotal()));
		updateViews.setTextViewText(R.id.appwidget_wifi_traffic, MonitorUtil.formatTraffic(wifiRpt.getTotal()));
		// The third field is the sum of the two report totals, e.g. totals of 3000 and 5000 are
		// formatted as 8000.
		updateViews.setTextViewText(R.id.appwidget_total_traffic, MonitorUtil.formatTraffic(mobileRpt.getTotal()
				+ wifiRpt.getTotal()));
		// Which rows appear depends on this widget id and is set by the large provider's static
		// helper.
		MonitorAppWidgetProviderLarge.showConfiguredRows(updateViews, appWidgetId);
		
		// A non-null message swaps the stats area out for the message area; null brings the stats
		// back.
		if (message != null) {
			updateViews.setTextViewText(R.id.appwidget_msg, message);
			updateViews.setViewVisibility(R.id.appwidget_msg_area, View.VISIBLE);
			updateViews.setViewVisibility(R.id.appwidget_stats_area, View.GONE);
		} else {
			updateViews.setViewVisibility(R.id.appwidget_msg_area, View.GONE);
			updateViews.setViewVisibility(R.id.appwidget_stats_area, View.VISIBLE);
		}

		// 设置 widget 中图片 和 文本点击时候的动作。
		PendingIntent clickPI = PendingIntent.getActivity(context, 0, MonitorAppWidgetProviderCommon
				.getMainActivityIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
		// Tapping the bottom area opens the main activity; FLAG_UPDATE_CURRENT reuses a matching
		// PendingIntent and refreshes its extras.
		updateViews.setOnClickPendingIntent(R.id.appwidget_bottom_area, clickPI);

		{
			// All four button intents share request code 0 and the same target class, so their
			// distinct data URIs are what keep them as separate PendingIntents; with equal URIs,
			// FLAG_UPDATE_CURRENT would merge them and every button would send the same broadcast.
			Intent dailyUpdate = new Intent(context, MonitorAppWidgetProviderSmall.class);
			dailyUpdate.setData(MonitorAppWidgetProviderCommon.PERIOD_DAILY_URI);
			PendingIntent dailyUpdatePI = PendingIntent.getBroadcast(context, 0, dailyUpdate,
					PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.appwidget_daily, dailyUpdatePI);
		}

		{
			Intent monthlyUpdate = new Intent(context, MonitorAppWidgetProviderSmall.class);
			monthlyUpdate.setData(MonitorAppWidgetProviderCommon.PERIOD_MONTHLY_URI);
			PendingIntent monthlyUpdatePI = PendingIntent.getBroadcast(context, 0, monthlyUpdate,
					PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.appwidget_monthly, monthlyUpdatePI);
		}

		{
			Intent yearlyUpdate = new Intent(context, MonitorAppWidgetProviderSmall.class);
			yearlyUpdate.setData(MonitorAppWidgetProviderCommon.PERIOD_YEARLY_URI);
			PendingIntent yearlyUpdatePI = PendingIntent.getBroadcast(context, 0, yearlyUpdate,
					PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.appwidget_yearly, yearlyUpdatePI);
		}

		{
			Intent reflashUpdate = new Intent(context, MonitorAppWidgetProviderSmall.class);
			// This URI brings the click back to the REFLASH branch of onReceive.
			reflashUpdate.setData(MonitorAppWidgetProviderCommon.REFLASH_URI);
			PendingIntent reflashUpdatePI = PendingIntent.getBroadcast(context, 0, reflashUpdate,
					PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.appwidget_refresh_btn, reflashUpdatePI);
		}
		

		// This replaces the whole view tree of this widget instance with the one built above.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, updateViews);
	}

}
