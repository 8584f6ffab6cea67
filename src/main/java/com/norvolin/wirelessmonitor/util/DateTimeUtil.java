package com.norvolin.wirelessmonitor.util;

import android.preference.PreferenceManager;

import com.norvolin.wirelessmonitor.Consts;
import com.norvolin.wirelessmonitor.WirelessMonitorApplication;
import com.norvolin.wirelessmonitor.data.Report;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Intervals are {start, end} in milliseconds in the default time zone, where end is 1 ms before
 * the next interval starts. DB time is whole seconds since the epoch.
 */
public class DateTimeUtil {

	public enum Option { FROM_SPECIFIC_DAY, TO_SPECIFIC_DAY }

	private static final long HOUR = 60 * 60 * 1000L;
	private static final long DAY = 24 * HOUR;

	// ****************** DB time *****************************

	/**
	 * Rounds down to the second, so -1 stays -1 and an interval end (x999 ms) stays below the next
	 * start.
	 */
	public static long toDbTime(long ms) {
		return Math.floorDiv(ms, 1000);
	}

	/**
	 * Returns a new array; ms is left unchanged.
	 */
	public static long[] toDbTime(long[] ms) {
		long[] db = new long[ms.length];
		for (int i = 0; i < ms.length; i++) {
			db[i] = toDbTime(ms[i]);
		}
		return db;
	}

	/**
	 * Plain arithmetic: -1 gives -1000.
	 */
	public static long toMillis(long db) {
		return db * 1000;
	}

	// ****************** Intervals *****************************

	/**
	 * The local clock hour containing ms, worked out from the zone offset at ms.
	 */
	public static long[] getHourInterval(long ms) {
		long local = ms + TimeZone.getDefault().getOffset(ms);
		long start = ms - Math.floorMod(local, HOUR);
		return new long[] { start, start + HOUR - 1 };
	}

	public static long[] getDayInterval(long ms) {
		Calendar cal = getDayStart(ms);
		return toInterval(cal, Calendar.DAY_OF_MONTH, 1);
	}

	/**
	 * The week starts on Sunday or Monday as set by SettingsUtil.
	 */
	public static long[] getWeekInterval(long ms) {
		Calendar cal = getDayStart(ms);
		int firstDay = SettingsUtil.isWeekStartsOnSunday() ? Calendar.SUNDAY : Calendar.MONDAY;
		int daysSinceFirstDay = (cal.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
		cal.add(Calendar.DAY_OF_MONTH, -daysSinceFirstDay);
		clearTime(cal);
		return toInterval(cal, Calendar.DAY_OF_MONTH, 7);
	}

	public static long[] getMonthInterval(long ms) {
		Calendar cal = getDayStart(ms);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return toInterval(cal, Calendar.MONTH, 1);
	}

	/**
	 * FROM_SPECIFIC_DAY: start of the day of ms to the end of its month. TO_SPECIFIC_DAY: start
	 * of the month of ms to the end of its day.
	 */
	public static long[] getMonthInterval(long ms, Option option) {
		long[] day = getDayInterval(ms);
		long[] month = getMonthInterval(ms);
		if (option == Option.FROM_SPECIFIC_DAY) {
			return new long[] { day[0], month[1] };
		} else if (option == Option.TO_SPECIFIC_DAY) {
			return new long[] { month[0], day[1] };
		} else {
			throw new IllegalArgumentException("unknown option: " + option);
		}
	}

	public static long[] getYearInterval(long ms) {
		Calendar cal = getDayStart(ms);
		cal.set(Calendar.MONTH, Calendar.JANUARY);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return toInterval(cal, Calendar.YEAR, 1);
	}

	/**
	 * Calendar days from the day of start to the day of end, both counted: the same day gives 1,
	 * and an end on an earlier day gives 0 or less.
	 */
	public static int getDays(long start, long end) {
		return (int) (getDayNumber(end) - getDayNumber(start) + 1);
	}

	/**
	 * Calendar months from the month of start to the month of end, both counted: the same month
	 * gives 1, January to December of one year gives 12.
	 */
	public static int getMonthes(long start, long end) {
		Calendar s = Calendar.getInstance();
		s.setTimeInMillis(start);
		Calendar e = Calendar.getInstance();
		e.setTimeInMillis(end);
		return (e.get(Calendar.YEAR) - s.get(Calendar.YEAR)) * 12
				+ e.get(Calendar.MONTH) - s.get(Calendar.MONTH) + 1;
	}

	private static Calendar getDayStart(long ms) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(ms);
		clearTime(cal);
		return cal;
	}

	private static void clearTime(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * From cal's time to 1 ms before the start of the day reached by adding amount of field.
	 * cal is changed.
	 */
	private static long[] toInterval(Calendar cal, int field, int amount) {
		long start = cal.getTimeInMillis();
		cal.add(field, amount);
		clearTime(cal);
		return new long[] { start, cal.getTimeInMillis() - 1 };
	}

	// days since the epoch of the local date of ms
	private static long getDayNumber(long ms) {
		return Math.floorDiv(ms + TimeZone.getDefault().getOffset(ms), DAY);
	}

	// ****************** Formatting *****************************

	private static String format(String pattern, long ms) {
		return new SimpleDateFormat(pattern).format(new Date(ms));
	}

	// ASCII digits whatever the device language, for logs, file names and CSV.
	private static String formatUS(String pattern, long ms) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms));
	}

	public static String formatDate(long ms) {
		return format("yyyy/MM/dd", ms);
	}

	/**
	 * Hours and minutes in the device's 12 or 24 hour setting.
	 */
	public static String formatTime(long ms) {
		boolean is24HourFormat = android.text.format.DateFormat
				.is24HourFormat(WirelessMonitorApplication.instance());
		return format(is24HourFormat ? "HH:mm" : "h:mm a", ms);
	}

	public static String formatDateNoYear(long ms) {
		return format("MM/dd", ms);
	}

	public static String formatDateNoDay(long ms) {
		return format("yyyy/MM", ms);
	}

	public static String formatDateNoYearLetterMonth(long ms) {
		return format("MMM d", ms);
	}

	public static String formatDateNoDayLetterMonth(long ms) {
		return format("MMM yyyy", ms);
	}

	public static String formatDateOnlyDayOfWeek(long ms) {
		return format("EEE", ms);
	}

	public static String formatDateAndTime(long ms) {
		return formatDate(ms) + " " + formatTime(ms);
	}

	public static String formatDateForLogs(long ms) {
		return formatUS("yyyy-MM-dd HH:mm:ss.SSS", ms);
	}

	public static String formatDateAndTimeForFileName(long ms) {
		return formatUS("yyyyMMdd_HHmmss", ms);
	}

	/**
	 * One CSV cell: date and hour for Hour rows, the date for Day rows, year and month for Month
	 * rows. Other interval types throw.
	 */
	public static String formatDateAndTimeForExport(long ms, Report.IntervalType intervalType) {
		if (intervalType == Report.IntervalType.Hour) {
			return formatUS("yyyy-MM-dd HH:mm", ms);
		} else if (intervalType == Report.IntervalType.Day) {
			return formatUS("yyyy-MM-dd", ms);
		} else if (intervalType == Report.IntervalType.Month) {
			return formatUS("yyyy-MM", ms);
		} else {
			throw new IllegalArgumentException("unsupported IntervalType: " + intervalType);
		}
	}

	// ****************** Service state *****************************

	/**
	 * In milliseconds; def when never recorded.
	 */
	public static long getServiceLastUpdatedTime(long def) {
		return PreferenceManager.getDefaultSharedPreferences(WirelessMonitorApplication.instance())
				.getLong(Consts.PREF_SERVICE_LAST_UPDATED_TIME, def);
	}

	public static void updateServiceLastUpdatedTime(long ms) {
		PreferenceManager.getDefaultSharedPreferences(WirelessMonitorApplication.instance())
				.edit().putLong(Consts.PREF_SERVICE_LAST_UPDATED_TIME, ms).commit();
	}
}
