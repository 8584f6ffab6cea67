/*
 * Static helpers shared across the app. They choose binary (1024) or decimal (1000) byte units
 * from a setting and turn byte counts into localized KB, MB or GB text. They also read and write
 * values in the default shared preferences and store custom report periods as a start, an end and
 * an end-is-now flag. Finally, they post or remove an ongoing notification that totals mobile and
 * wifi traffic for a chosen period. Most helpers reach preferences and resources through
 * WirelessMonitorApplication.instance(), so that object's onCreate must have run first.
 */
package com.norvolin.wirelessmonitor;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;

import com.norvolin.wirelessmonitor.appwidget.MonitorAppWidgetProviderCommon;
import com.norvolin.wirelessmonitor.data.ReportApps;
import com.norvolin.wirelessmonitor.data.ReportNetworks;
import com.norvolin.wirelessmonitor.util.DateTimeUtil;
import com.norvolin.wirelessmonitor.util.SettingsUtil;

import java.text.NumberFormat;

public class MonitorUtil {
	/**
	 * Byte multipliers for each unit system. The G values are 1073741824 and 1000000000, which are
	 * both below Integer.MAX_VALUE, so they fit in an int.
	 */
	private static final int BINARY_K = 1024;
	private static final int BINARY_M = 1024*1024;
	private static final int BINARY_G = 1024*1024*1024;

	private static final int DECIMAL_K = 1000;
	private static final int DECIMAL_M = 1000*1000;
	private static final int DECIMAL_G = 1000*1000*1000;
	
	/**
	 * Returns bytes per kilobyte: 1024 when the setting says binary, otherwise 1000. The setting
	 * is asked on every call, so a changed unit takes effect on the next format.
	 */
	public static int getKB() {
		return (SettingsUtil.isTrafficUnitInBinary() == true) ? BINARY_K : DECIMAL_K;
	}
	
	public static int getMB() {
		return (SettingsUtil.isTrafficUnitInBinary() == true) ? BINARY_M : DECIMAL_M;
	}
	
	public static int getGB() {
		return (SettingsUtil.isTrafficUnitInBinary() == true) ? BINARY_G : DECIMAL_G;
	}
	
	/**
	 * The float forms make the divisions below floating point instead of integer, so 1536 bytes
	 * divided by 1024f gives 1.5 rather than 1.
	 */
	public static float getFloatKB() {
		return (float)getKB();
	}
	
	public static float getFloatMB() {
		return (float)getMB();
	}
	
	public static float getFloatGB() {
		return (float)getGB();
	}	
	
	/**
	 * Uses the default locale's number format with at most one fraction digit, and a zero fraction
	 * is dropped. So 1.5 prints as 1.5 (1,5 where the locale uses a comma), 2.0 prints as 2, and
	 * 0.04 rounds to 0.
	 */
	private static String _formatTraffic(float traffic) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(1);
		nf.setMinimumFractionDigits(0);
		nf.setMinimumIntegerDigits(1);
		return nf.format(traffic);
	}
	
	/**
	 * Gives the raw KB value as an unrounded float, with negative counts treated as 0. For
	 * example, 2048 bytes gives 2.0 with binary units and 2.048 with decimal units.
	 */
	public static float formatTrafficInKB(long traffic) {
		if (traffic < 0) {
			traffic = 0;
		}
		
		float KB = getFloatKB();
		return traffic/KB;
	}
	
	/**
	 * Chooses the unit by comparing against the MB and GB sizes, then appends the localized unit
	 * label. With binary units, 500 bytes gives 0.5 KB (0.488 rounded) and 1572864 bytes gives 1.5
	 * MB. Any count of at least 1073741824 bytes is shown in GB.
	 */
	public static String formatTraffic(long traffic) {
		float K  = getFloatKB();		
		float M  = getFloatMB();
		float G = getFloatGB();
		
		// Negative counts are clamped so they show as 0 KB rather than a negative amount.
		if (traffic < 0) {
			traffic = 0;
		}

		String traffic_text = "";
		// Example: 40 bytes with decimal units is 0.04 KB, which would round to 0. The 0.05 bound
		// below is exactly where one-digit rounding would drop a non-zero value to 0.
		if (traffic < M) {
			float _k = traffic/K;
	        
			if (_k > 0 && _k < 0.05) { // tiny non-zero amounts are shown as 0.1 KB instead of 0
				_k = 0.1f;
			}
			traffic_text = _formatTraffic(_k) + " " + WirelessMonitorApplication.instance().getResources().getString(R.string.alarms_flow_unit_kb);
		} else if (traffic < G) {
			traffic_text = _formatTraffic(traffic/M) + " " + WirelessMonitorApplication.instance().getResources().getString(R.string.alarms_flow_unit_mb);
		} else {
			traffic_text = _formatTraffic(traffic/G) + " " + WirelessMonitorApplication.instance().getResources().getString(R.string.alarms_flow_unit_gb);
		}

		return traffic_text;
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP means that if the main activity is already in the task, the
	 * activities above it are finished and no second copy is stacked.
	 */
	public static void goHome(Context context) {
		final Intent intent = new Intent(context, MonitorMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Maps a byte-unit value to a spinner index: BINARY_M gives 1, BINARY_G gives 2, and every
	 * other value gives 0.
	 */
	public static int getDataUnitSpinnerPos(int nDataUnit) {
		int nSpinnerPos = 0;
		switch(nDataUnit) {
		case BINARY_M:
			nSpinnerPos = 1;
			break;
		case BINARY_G:
			nSpinnerPos = 2;
			break;
		}
		
		return nSpinnerPos;
	}

	/**
	 * Same mapping for time units: INT_TIME_MIN gives 1, INT_TIME_HOUR gives 2, and every other
	 * value gives 0.
	 */
	public static int getTimeUnitSpinnerPos(int nTimeUnit) {
		int nSpinnerPos = 0;
		switch(nTimeUnit) {
		case MonitorConnectTabActivity.INT_TIME_MIN:
			nSpinnerPos = 1;
			break;
		case MonitorConnectTabActivity.INT_TIME_HOUR:
			nSpinnerPos = 2;
			break;
		}
		return nSpinnerPos;
	}
	
	/**
	 * Returns 0 when the key has never been written.
	 */
	public static int getPreferemces(String Name) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(WirelessMonitorApplication.instance());
		return prefs.getInt(Name, 0);
	}
                /**
                 * Returns an empty string when the key has never been written.
                 */
                public static String  getPreferemcesStr(String Name) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(WirelessMonitorApplication.instance());
		return prefs.getString(Name, "");
	}
	
  /**
   * Delegates with a default of 0 for a missing key.
   */
  public static long getPreferemcesLong(String name) {
    return getPreferemcesLong(name, 0);
  }
  
  public static long getPreferemcesLong(String Name, long def) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(WirelessMonitorApplication.instance());
		return prefs.getLong(Name, def);
	}
	
	public static int getPreferemces(String Name, int def) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(WirelessMonitorApplication.instance());

		return prefs.getInt(Name, def);
	}
	
	/**
	 * commit stores the value synchronously before returning, so a read that follows sees the new
	 * value.
	 */
	public static void setPreferemces(String Name, int value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(WirelessMonitorApplication.instance());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(Name, value);
		editor.commit();
	}
	
  public static void setPreferemces(String Name, long value) {
    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(WirelessMonitorApplication.instance());
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong(Name, value);
    editor.commit();
  }

                public static void setPreferemces(String Name, String value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(WirelessMonitorApplication.instance());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(Name, value);
		editor.commit();
	}
	
	/**
	 * Both times go through DateTimeUtil.toDbTime, so getAppCustomPeriod must convert them back
	 * with toMillis. When endTimeFlag is true, the stored end is later ignored and the current
	 * time is used instead.
	 */
	public static void saveAppCustomPeriod(long start, long end, boolean endTimeFlag) {
    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(WirelessMonitorApplication.instance());
    SharedPreferences.Editor editor = prefs.edit();
    editor
      .putLong(Consts.PREF_APP_PERIOD_START_TIME, DateTimeUtil.toDbTime(start))
      .putLong(Consts.PREF_APP_PERIOD_END_TIME, DateTimeUtil.toDbTime(end))
      .putBoolean(Consts.PREF_APP_PERIOD_END_TIME_FLAG, endTimeFlag)
      .commit();
	}
	
  /**
   * Returns {start, end} in milliseconds, choosing among three cases. With no saved start, the
   * range runs from ReportApps' first traffic date until now. If the end flag is set, the range
   * runs from the saved start until now. Otherwise both saved values are converted back from DB
   * time.
   */
  public static long[] getAppCustomPeriod() {
    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(WirelessMonitorApplication.instance());
    // Long.MIN_VALUE is the default that marks a period never saved; only the start is tested for
    // it.
    long start = prefs.getLong(Consts.PREF_APP_PERIOD_START_TIME, Long.MIN_VALUE);
    long end = prefs.getLong(Consts.PREF_APP_PERIOD_END_TIME, Long.MIN_VALUE);
    
    long nowInMillis = System.currentTimeMillis();
    if (start == Long.MIN_VALUE) {
      // no saved period: from the first recorded traffic until now
      start = ReportApps.getFirstTrafficDate(nowInMillis, Consts.OPTIONS_RX_TX);
      end = nowInMillis;
      return new long[] {start, end};
    } else if (getAppCustomPeriodEndTimeFlag()) {
      start = DateTimeUtil.toMillis(start);
      end = nowInMillis;
      return new long[] {start, end};
    } else {
      start = DateTimeUtil.toMillis(start);
      end = DateTimeUtil.toMillis(end);
      return new long[] {start, end};
    }
  }
  
  public static boolean getAppCustomPeriodEndTimeFlag() {
    return PreferenceManager.getDefaultSharedPreferences(WirelessMonitorApplication.instance())
        .getBoolean(Consts.PREF_APP_PERIOD_END_TIME_FLAG, false);
  }
  
  /**
   * Same scheme as the app period but under its own preference keys, so the app report and the
   * traffic report keep separate ranges.
   */
  public static void saveTrafficCustomPeriod(long start, long end, boolean endTimeFlag) {
    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(WirelessMonitorApplication.instance());
    SharedPreferences.Editor editor = prefs.edit();
    editor
      .putLong(Consts.PREF_TRAFFIC_PERIOD_START_TIME, DateTimeUtil.toDbTime(start))
      .putLong(Consts.PREF_TRAFFIC_PERIOD_END_TIME, DateTimeUtil.toDbTime(end))
      .putBoolean(Consts.PREF_TRAFFIC_PERIOD_END_TIME_FLAG, endTimeFlag)
      .commit();
  }
  
  /**
   * Mirrors getAppCustomPeriod, except that the fallback start comes from ReportNetworks rather
   * than ReportApps.
   */
  public static long[] getTrafficCustomPeriod() {
    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(WirelessMonitorApplication.instance());
    long start = prefs.getLong(Consts.PREF_TRAFFIC_PERIOD_START_TIME, Long.MIN_VALUE);
    long end = prefs.getLong(Consts.PREF_TRAFFIC_PERIOD_END_TIME, Long.MIN_VALUE);
    
    long nowInMillis = System.currentTimeMillis();
    if (start == Long.MIN_VALUE) {
      // no saved period: from the first recorded traffic until now
      start = ReportNetworks.getFirstTrafficDate(nowInMillis, Consts.OPTIONS_RX_TX);
      end = nowInMillis;
      return new long[] {start, end};
    } else if (getTrafficCustomPeriodEndTimeFlag()) {
      start = DateTimeUtil.toMillis(start);
      end = nowInMillis;
      return new long[] {start, end};
    } else {
      start = DateTimeUtil.toMillis(start);
      end = DateTimeUtil.toMillis(end);
      return new long[] {start, end};
    }
  }
  
  public static boolean getTrafficCustomPeriodEndTimeFlag() {
    return PreferenceManager.getDefaultSharedPreferences(WirelessMonitorApplication.instance())
        .getBoolean(Consts.PREF_TRAFFIC_PERIOD_END_TIME_FLAG, false);
  }
  
  /**
   * Builds the bracketed label for whatever range getAppCustomPeriod currently resolves to,
   * including an open end that tracks now.
   */
  public static String generateAppCustomPeriodText() {
    long[] ti = getAppCustomPeriod();
    return generatePeriodText(ti[0], ti[1]);
  }
  
  public static String generateTrafficCustomPeriodText() {
    long[] ti = getTrafficCustomPeriod();
    return generatePeriodText(ti[0], ti[1]);
  }
  
  /**
   * When DateTimeUtil.getDays returns 1, only the start date is shown. Otherwise the start and end
   * dates are joined by the report_period_space string, and both forms are wrapped in parentheses.
   */
  public static String generatePeriodText(long start, long end) {
    if (DateTimeUtil.getDays(start, end) == 1) {
      return "(" + DateTimeUtil.formatDate(start) + ")";
    } else { 
      return "(" + DateTimeUtil.formatDate(start) + WirelessMonitorApplication.instance().getResources().getString(R.string.report_period_space) + DateTimeUtil.formatDate(end) + ")";
    }
  }

  // trafficType: 0 = total, 1 = incoming, 2 = outgoing
  public static CharSequence generateTrafficTotalText(int trafficType, String trafficValue) {
    
    Resources res = WirelessMonitorApplication.instance().getResources();
    Spanned title;
    
    // Each branch joins a label with a suffix whose format is filled with the value, then parses
    // the result as HTML, so the resource strings may carry markup. Any type other than the three
    // option constants throws IllegalArgumentException.
    if (trafficType == Consts.OPTIONS_RX_TX) {
      title = Html.fromHtml(res.getString(R.string.report_total) 
          + String.format(res.getString(R.string.report_total_post_fix), trafficValue));
    } else if (trafficType == Consts.OPTIONS_RX) {
      title = Html.fromHtml(res.getString(R.string.report_total_incoming) 
          + String.format(res.getString(R.string.report_total_incoming_post_fix), trafficValue));
    } else if (trafficType == Consts.OPTIONS_TX) {
      title = Html.fromHtml(res.getString(R.string.report_total_outgoing) 
          + String.format(res.getString(R.string.report_total_outgoing_post_fix), trafficValue));
    } else {
      throw new IllegalArgumentException("incorect flow type: " + trafficType);
    }
    
    return title;
  }
  
  /**
   * Uses the same total label and suffix as the combined-traffic case, with a cost string in place
   * of a traffic amount.
   */
  public static CharSequence generateCostTotalText(String trafficValue) {
    
    Resources res = WirelessMonitorApplication.instance().getResources();
    
    return Html.fromHtml(res.getString(R.string.report_total) 
        + String.format(res.getString(R.string.report_total_post_fix), trafficValue));
  }

  /**
   * Requests the configured orientation only when it differs from what the activity already
   * requests.
   */
  public static void checkScreenOrientation(Activity activity) {
    if (activity.getRequestedOrientation() != SettingsUtil.getScrenOrientation()) {
      activity.setRequestedOrientation(SettingsUtil.getScrenOrientation());
    }
  }
  
	/**
	 * Returns at once for DISABLE, before building any texts, because getTrafficNotificationTexts
	 * throws for that type. FLAG_NO_CLEAR and FLAG_ONGOING_EVENT keep the notification from being
	 * dismissed by clearing. The null ticker text means nothing scrolls in the status bar when it
	 * is posted.
	 */
	public static void showTrafficNotification() {
		SettingsUtil.NotificationType notificationType = SettingsUtil.getNotificationType();
		if (notificationType == SettingsUtil.NotificationType.DISABLE)
			return;

		Context context = WirelessMonitorApplication.instance();
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nm = (NotificationManager) context.getSystemService(ns);

		int icon = R.drawable.status_bar_notification;
		CharSequence tickerText = null;
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		
		Intent mainActivityIntent = MonitorAppWidgetProviderCommon.getMainActivityIntent(context);
		// FLAG_UPDATE_CURRENT with request code 0 keeps a single PendingIntent and refreshes its
		// extras from the new intent on each post.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// The first element is the title and the second is the body, as built by
		// getTrafficNotificationTexts.
		String[] texts = getTrafficNotificationTexts(context, notificationType);
		String title = texts[0];
		String description = texts[1];
		
		notification.setLatestEventInfo(context, title, description, contentIntent);

		// The id must match the id in hideTrafficNotification, and posting again with the same id
		// replaces the shown notification.
		nm.notify(Consts.NOTIFICATION_TRAFFIC_INFO, notification);
	}
	
	/**
	 * Picks the period and its label by notification type, then sums the ReportNetworks mobile and
	 * wifi totals for the period containing now. The title carries the combined total with the
	 * period label, and the body lists mobile and wifi separately. A type not handled here,
	 * including DISABLE, throws IllegalArgumentException.
	 */
	private static String[] getTrafficNotificationTexts(Context context, SettingsUtil.NotificationType notificationType) {
		String period;
		ReportNetworks mobileRecords;
		ReportNetworks wifiRecords;
		long start = System.currentTimeMillis();

		if (notificationType == SettingsUtil.NotificationType.TODAY) {
			period = context.getString(R.string.appwidget_period_today);
			mobileRecords = ReportNetworks.listMobileInDayByHourInterval(start, Consts.OPTIONS_RX_TX);
			wifiRecords = ReportNetworks.listWifiInDayByHourInterval(start, Consts.OPTIONS_RX_TX);
		} else if (notificationType == SettingsUtil.NotificationType.THIS_WEEK) {
			period = context.getString(R.string.appwidget_period_this_week);
			mobileRecords = ReportNetworks.listMobileInWeekByDayInterval(start, Consts.OPTIONS_RX_TX);
			wifiRecords = ReportNetworks.listWifiInWeekByDayInterval(start, Consts.OPTIONS_RX_TX);
		} else if (notificationType == SettingsUtil.NotificationType.THIS_MONTH) {
			period = context.getString(R.string.appwidget_period_this_month);
			mobileRecords = ReportNetworks.listMobileInMonthByDayInterval(start, Consts.OPTIONS_RX_TX);
			wifiRecords = ReportNetworks.listWifiInMonthByDayInterval(start, Consts.OPTIONS_RX_TX);
		} else if (notificationType == SettingsUtil.NotificationType.THIS_YEAR) {
			period = context.getString(R.string.appwidget_period_this_year);			
			mobileRecords = ReportNetworks.listMobileInYearByMonthInterval(start, Consts.OPTIONS_RX_TX);
			wifiRecords = ReportNetworks.listWifiInYearByMonthInterval(start, Consts.OPTIONS_RX_TX);
		} else {
			throw new IllegalArgumentException("unsupported notificationType: " + notificationType);
		}

		long total_mobile_traffic = mobileRecords.getTotal();
		long total_wifi_traffic = wifiRecords.getTotal(); 
		// Example with binary units: 3145728 mobile bytes plus 5242880 wifi bytes gives 8388608,
		// which formats as 8 MB in the title.
		long total_traffic = total_mobile_traffic + total_wifi_traffic;
				
		String title = context.getString(R.string.notification_title, 
				formatTraffic(total_traffic), 
				period);

		String content = context.getString(R.string.notification_subtitle, 
				formatTraffic(total_mobile_traffic),
				formatTraffic(total_wifi_traffic));
		
		return new String[] {title, content};
	}

	/**
	 * Cancelling an id that has no notification shown leaves nothing changed.
	 */
	public static void hideTrafficNotification() {
		Context context = WirelessMonitorApplication.instance();
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nm = (NotificationManager) context.getSystemService(ns);

		nm.cancel(Consts.NOTIFICATION_TRAFFIC_INFO);
	}
	
	/**
	 * Each write is committed on its own. The time stamp is written only when the flag is set, so
	 * clearing the flag leaves the previous stamp readable through getLastTrafficStatsResetTime.
	 */
	public static void setTrafficStatsResetFlag(boolean flag) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WirelessMonitorApplication.instance());
		prefs.edit().putBoolean("resetTrafficStats", flag).commit();
		if (flag == true) {	
			prefs.edit().putLong("resetTrafficStatsTimeFlag", DateTimeUtil.toDbTime(System.currentTimeMillis())).commit();
		}
	}

	public static boolean getTrafficStatsResetFlag() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WirelessMonitorApplication.instance());
		return prefs.getBoolean("resetTrafficStats", false);
	}
	
	/**
	 * The stamp is returned in DB time form, not milliseconds. It is Long.MIN_VALUE if the flag
	 * was never set to true.
	 */
	public static long getLastTrafficStatsResetTime() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WirelessMonitorApplication.instance());
		return prefs.getLong("resetTrafficStatsTimeFlag", Long.MIN_VALUE);
	}
  
}
