/*
 * Builds per-app traffic reports by querying the hour, day, month or year tables of the app
 * traffic content provider, filtered by time range, traffic direction and optionally by the
 * systemApp flag, and wraps the rows in ReportApps objects over a Cursor. Custom ranges in listAll
 * and listUid pick a granularity from the number of days: one day, a run of day rows, or a leading
 * day range, a middle range of month rows and a trailing day range joined by a ReportAppCursor.
 * _listAll also drops rows without application information and, when network totals allow, appends
 * a synthetic "other" row with the traffic no kept app accounts for. Every query converts
 * millisecond bounds with DateTimeUtil.toDbTime, and stored times are converted back with
 * DateTimeUtil.toMillis.
 */
package com.norvolin.wirelessmonitor.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.norvolin.wirelessmonitor.Consts;
import com.norvolin.wirelessmonitor.PackageRemovedMonitor;
import com.norvolin.wirelessmonitor.data.Report.IntervalType;
import com.norvolin.wirelessmonitor.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Comparator;

public class ReportApps extends Reports<ReportApp> {
	/**
	 * Gates the synthetic "other" row that _listAll appends; with false, _listAll returns only the
	 * rows it read from the provider.
	 */
	private static final boolean ENABLE_OTHER_APPS = true;
	
	/**
	 * Keeps only rows lying wholly inside the range; both placeholders are bound to database-time
	 * values of start and end.
	 */
	private static final String SQL_LIST_ALL_BASE = "start>=? AND end<=?";
	private static final String SQL_LIST_ALL_RX = SQL_LIST_ALL_BASE + " AND rx>0";
	private static final String SQL_LIST_ALL_TX = SQL_LIST_ALL_BASE + " AND tx>0";
	/**
	 * The parentheses matter because AND binds tighter than OR: without them any row with tx>0
	 * would match regardless of the date range.
	 */
	private static final String SQL_LIST_ALL_RX_TX = SQL_LIST_ALL_BASE + " AND (rx>0 OR tx>0)";
	private static final String SQL_GET_FIRST_TRAFFIC_DATE_RX = "rx>0";
	private static final String SQL_GET_FIRST_TRAFFIC_DATE_TX = "tx>0";
	private static final String SQL_GET_FIRST_TRAFFIC_DATE_RX_TX = "rx>0 OR tx>0";
	
	private static final String[] PROJECTION_GET_FIRST_TRAFFIC_DATE = new String[] {
		"start"
	};
	
	/**
	 * Shared by the list queries so every ReportApp is read from the same six columns.
	 */
	private static final String[] PROJECTION_LIST_ALL = new String[] {
		"rx", "tx", "start", "end", "uid", "systemApp"
	};

	public static enum SortBy {
		TOTAL_TRAFFIC,
		INCOMING_TRAFFIC,
		OUTGOING_TRAFFIC,
		DATE
	}
	
	/**
	 * Maps a sort key to an ORDER BY clause for the provider; traffic keys sort descending with
	 * uid breaking ties, DATE sorts by ascending start, and null passes no sort order to the
	 * query.
	 */
	private static String toSql(SortBy sortBy) {
		String result;
		if(sortBy == null) {
			result = null;
		} else if(sortBy == SortBy.TOTAL_TRAFFIC) {
			// Orders by the sum, so a row with rx=10, tx=5 (15) comes before one with rx=12, tx=0
			// (12).
			result = "(rx+tx) desc, uid";
		} else if(sortBy == SortBy.INCOMING_TRAFFIC) {
			result = "rx desc, uid";
		} else if(sortBy == SortBy.OUTGOING_TRAFFIC) {
			result = "tx desc, uid";
		} else if(sortBy == SortBy.DATE) {
			result = "start";
		} else {
			throw new IllegalArgumentException("Unsupported SortBy value: " + sortBy);
		}
		return result;
	}
	
	
	public ReportApps(Cursor cursor, IntervalType intervalType, long[] period) {
		super(cursor, intervalType, period);
	}
	
	public ReportApps(Cursor cursor, IntervalType intervalType, long periodStart, long periodEnd) {
		this(cursor, intervalType, new long[] {periodStart, periodEnd});
	}
	
	@Override
	public ReportApp cursorToObject() {
		ReportApp obj = new ReportApp(intervalType);
		obj.prepareGet(mCursor);
		return obj;
	}
	
	/**
	 * Day rows covering the single day that contains the given time.
	 */
	public static ReportApps listAllInDayByDayInterval(long milliseconds, boolean isIncludeSystemApps, SortBy sortBy, int flowType) {
		long[] ti = DateTimeUtil.getDayInterval(milliseconds);
		return listAllByDay(ti[0], ti[1], isIncludeSystemApps, sortBy, flowType);
	}

	public static ReportApps listAllInWeekByDayInterval(long milliseconds, boolean isIncludeSystemApps, SortBy sortBy, int flowType) {
		long[] ti = DateTimeUtil.getWeekInterval(milliseconds);
		ReportApps reports = listAllByDay(ti[0], ti[1], isIncludeSystemApps, sortBy, flowType);
		// The week's day rows are passed through a ReportAppCursor with a comparator for sortBy
		// and relabelled as a Week report over the week bounds.
		return new ReportApps(new ReportAppCursor(reports, new ReportAppComparator(sortBy)), IntervalType.Week, ti);
	}
		
	public static ReportApps listAllInMonthByMonthInterval(long milliseconds, boolean isIncludeSystemApps, SortBy sortBy, int flowType) {
		long[] ti = DateTimeUtil.getMonthInterval(milliseconds);
		return listAllByMonth(ti[0], ti[1], isIncludeSystemApps, sortBy, flowType);
	}
	
	public static ReportApps listAllInYearByYearInterval(long milliseconds, boolean isIncludeSystemApps, SortBy sortBy, int flowType) {
		long[] ti = DateTimeUtil.getYearInterval(milliseconds);
		return listAllByYear(ti[0], ti[1], isIncludeSystemApps, sortBy, flowType);
	}
	
	/**
	 * Picks the table by the number of days between the bounds; the threshold in Report decides
	 * where day rows give way to month rows.
	 */
	public static ReportApps listAll(long startInMilliseconds, long endInMilliseconds, boolean isIncludeSystemApps, SortBy sortBy, int flowType) {
		ReportApps result;
		int duration = DateTimeUtil.getDays(startInMilliseconds, endInMilliseconds);
		
		if(duration == 1) {
			result = listAllInDayByDayInterval(startInMilliseconds, isIncludeSystemApps, sortBy, flowType);
		} else if(duration <= Report.CUSTOM_INTERVAL_MONTHLY_THRESHOLD) {
			// Widens the range to whole days, from the start of the first day to the end of the
			// last.
			long[] ti = new long[2];
			ti[0] = DateTimeUtil.getDayInterval(startInMilliseconds)[0];
			ti[1] = DateTimeUtil.getDayInterval(endInMilliseconds)[1];
			ReportApps reports = listAllByDay(ti[0], ti[1], isIncludeSystemApps, sortBy, flowType);
			result = new ReportApps(new ReportAppCursor(reports, new ReportAppComparator(sortBy)), IntervalType.Day, ti);
		} else {
			long[] sTi = DateTimeUtil.getMonthInterval(startInMilliseconds, DateTimeUtil.Option.FROM_SPECIFIC_DAY);
			long[] eTi = DateTimeUtil.getMonthInterval(endInMilliseconds, DateTimeUtil.Option.TO_SPECIFIC_DAY);
			// The middle range begins 1 ms after the leading part ends and stops 1 ms before the
			// trailing part begins, so no row is read by two queries; e.g. leading part ending at
			// 999 and trailing part starting at 5000 give a middle of 1000..4999.
			long[] ti = new long[] {sTi[1]+1, eTi[0]-1};
			ReportApps reports1 = listAllByDay(sTi[0], sTi[1], isIncludeSystemApps, sortBy, flowType);
			ReportApps reports3 = listAllByDay(eTi[0], eTi[1], isIncludeSystemApps, sortBy, flowType);
			ReportApps reports2 = listAllByMonth(ti[0], ti[1], isIncludeSystemApps, sortBy, flowType);
			// The combined result is labelled Month and spans from the start of the leading part
			// to the end of the trailing part.
			result = new ReportApps(new ReportAppCursor(reports1, reports2, reports3, new ReportAppComparator(sortBy)),
					IntervalType.Month, sTi[0], eTi[1]);
		}
		return result;
	}

	/**
	 * Hourly rows are always sorted by start and include both directions, whatever filter the
	 * caller uses elsewhere.
	 */
	public static ReportApps listAllInDayByHourInterval(long milliseconds, boolean isIncludeSystemApps) {
		long[] ti = DateTimeUtil.getDayInterval(milliseconds);
		return listAllByHour(
				ti[0], ti[1], isIncludeSystemApps, SortBy.DATE, Consts.OPTIONS_RX_TX);
	}
	
	public static ReportApps listAllInMonthByDayInterval(long milliseconds, boolean isIncludeSystemApps) {
		long[] ti = DateTimeUtil.getMonthInterval(milliseconds);
		return listAllByDay(
				ti[0], ti[1], isIncludeSystemApps, SortBy.DATE, Consts.OPTIONS_RX_TX);
	}
	
	public static ReportApps listAllInYearByMonthInterval(long milliseconds, boolean isIncludeSystemApps) {
		long[] ti = DateTimeUtil.getYearInterval(milliseconds);
		return listAllByMonth(
				ti[0], ti[1], isIncludeSystemApps, SortBy.DATE, Consts.OPTIONS_RX_TX);
	}
	
	public static ReportApps listUidInDayByHourInterval(int uid, long milliseconds) {
		long[] ti = DateTimeUtil.getDayInterval(milliseconds);
		return listUidByHour(uid, ti[0], ti[1]);
	}
	
	public static ReportApps listUidInWeekByDayInterval(int uid, long milliseconds) {
		long[] ti = DateTimeUtil.getWeekInterval(milliseconds);
		return listUidByDay(uid, ti[0], ti[1]);
	}

	public static ReportApps listUidInMonthByDayInterval(int uid, long milliseconds) {
		long[] ti = DateTimeUtil.getMonthInterval(milliseconds);
		return listUidByDay(uid, ti[0], ti[1]);
	}
	
	public static ReportApps listUidInYearByMonthInterval(int uid, long milliseconds) {
		long[] ti = DateTimeUtil.getYearInterval(milliseconds);
		return listUidByMonth(uid, ti[0], ti[1]);
	}
	
	/**
	 * Same granularity choice as listAll but for one uid; the multi-day branch returns the raw day
	 * rows, and the three-part cursor is built without a comparator.
	 */
	public static ReportApps listUid(int uid, long startInMilliseconds, long endInMilliseconds) {
		ReportApps result;
		int duration = DateTimeUtil.getDays(startInMilliseconds, endInMilliseconds);
		
		if(duration == 1) {
			result = listUidInDayByHourInterval(uid, startInMilliseconds);
		} else if(duration <= Report.CUSTOM_INTERVAL_MONTHLY_THRESHOLD) {
			long ti[] = new long[2];
			ti[0] = DateTimeUtil.getDayInterval(startInMilliseconds)[0];
			ti[1] = DateTimeUtil.getDayInterval(endInMilliseconds)[1];
			ReportApps reports = listUidByDay(uid, ti[0], ti[1]);
			result = reports;
		} else {
			long[] sTi = DateTimeUtil.getMonthInterval(startInMilliseconds, DateTimeUtil.Option.FROM_SPECIFIC_DAY);
			long[] eTi = DateTimeUtil.getMonthInterval(endInMilliseconds, DateTimeUtil.Option.TO_SPECIFIC_DAY);
			long[] ti = new long[] {sTi[1]+1, eTi[0]-1};
			ReportApps reports1 = listUidByDay(uid, sTi[0], sTi[1]);
			ReportApps reports3 = listUidByDay(uid, eTi[0], eTi[1]);
			ReportApps reports2 = listUidByMonth(uid, ti[0], ti[1]);
			result = new ReportApps(new ReportAppCursor(reports1, reports2, reports3),
					IntervalType.Month, sTi[0], eTi[1]);
		}
		return result;
	}
	
	/**
	 * Returns the earliest start of any day row with traffic in the given direction, or defaultValue
	 * if there is none or defaultValue is earlier. flowType 1 is rx, 2 is tx, 0 is either; any other
	 * value throws.
	 */
	public static long getFirstTrafficDate(long defaultValue, int flowType) {
		long firstDate;
		String selection;
		
		if(flowType == Consts.OPTIONS_RX) {
			selection = SQL_GET_FIRST_TRAFFIC_DATE_RX; 
		} else if(flowType == Consts.OPTIONS_TX) {
			selection = SQL_GET_FIRST_TRAFFIC_DATE_TX;
		} else if(flowType == Consts.OPTIONS_RX_TX) {
			selection = SQL_GET_FIRST_TRAFFIC_DATE_RX_TX;
		} else {
			throw new IllegalArgumentException("unsupport flow type: " + flowType);
		}
		
		// Stays the result when the cursor is null, empty, or its earliest start is not earlier.
		firstDate = defaultValue;
		
		ContentResolver cr =  DataObject.getContentResolver();
		// Sorted by start, so the first row holds the earliest traffic date.
		Cursor cursor = cr.query(TrafficAppCommonDB.URI_CONTENT_PROVIDER_DAY, PROJECTION_GET_FIRST_TRAFFIC_DATE,
				selection, null, "start");
		if(cursor != null) {
			if(cursor.moveToFirst()) {
				// Stored times are in database units and are converted to milliseconds before
				// comparing with defaultValue.
				long tmp = DateTimeUtil.toMillis(cursor.getLong(0));
				if(tmp < firstDate) {
					firstDate = tmp;
				}
			}
			cursor.close();
		}
		
		return firstDate;
	}
	
	private static ReportApps listAllByHour(long start, long end, boolean isIncludeSystemApps, SortBy sortBy, int flowType) {
		return _listAll(TrafficAppCommonDB.URI_CONTENT_PROVIDER_HOUR, IntervalType.Hour, start, end, isIncludeSystemApps, sortBy, flowType);
	}
	
	private static ReportApps listAllByDay(long start, long end, boolean isIncludeSystemApps, SortBy sortBy, int flowType) {
		return _listAll(TrafficAppCommonDB.URI_CONTENT_PROVIDER_DAY, IntervalType.Day, start, end, isIncludeSystemApps, sortBy, flowType);
	}
	
	private static ReportApps listAllByMonth(long start, long end, boolean isIncludeSystemApps, SortBy sortBy, int flowType) {
		return _listAll(TrafficAppCommonDB.URI_CONTENT_PROVIDER_MONTH, IntervalType.Month, start, end, isIncludeSystemApps, sortBy, flowType);
	}
	
	private static ReportApps listAllByYear(long start, long end, boolean isIncludeSystemApps, SortBy sortBy, int flowType) {
		return _listAll(TrafficAppCommonDB.URI_CONTENT_PROVIDER_YEAR, IntervalType.Year, start, end, isIncludeSystemApps, sortBy, flowType);
	}
	
	/**
	 * Shared query behind the listAllBy* helpers: selects rows for the range and direction,
	 * filters them, and adds the "other" row.
	 */
	private static ReportApps _listAll(Uri uri, IntervalType intervalType, long start, long end, boolean isIncludeSystemApps, SortBy sortBy, int flowType) {
		String selection;
		if(flowType == Consts.OPTIONS_RX) {
			selection = SQL_LIST_ALL_RX; 
		} else if(flowType == Consts.OPTIONS_TX) {
			selection = SQL_LIST_ALL_TX;
		} else if(flowType == Consts.OPTIONS_RX_TX) {
			selection = SQL_LIST_ALL_RX_TX;
		} else {
			throw new IllegalArgumentException("Unsupport flow type: " + flowType);
		}
		
		ContentResolver cr =  DataObject.getContentResolver();
		// When system apps are excluded the systemApp=0 condition is appended after the flow
		// selection; the sort order comes from toSql.
		Cursor cursor = cr.query(uri, PROJECTION_LIST_ALL,
				selection + (isIncludeSystemApps ? "" : " AND systemApp=0"),
				new String[] {
				Long.toString(DateTimeUtil.toDbTime(start)),
				Long.toString(DateTimeUtil.toDbTime(end)) },
				toSql(sortBy));
		ReportApps tempReports = new ReportApps(cursor, intervalType, start, end);
		
		ArrayList<ReportApp> reports = new ArrayList<ReportApp>();
		// Apps whose application information is missing are handed to
		// PackageRemovedMonitor.removeAppTrafficData by uid and left out of the result.
		for(ReportApp reportApp : tempReports) {
			if(reportApp.hasApplicationInformation()) {
				reports.add(reportApp);
			} else {
				PackageRemovedMonitor.removeAppTrafficData(reportApp.getUid());
			}
		}

		// Network traffic not attributed to any listed app is reported as a synthetic "other" entry
		Comparator<ReportApp> comparator = null;
		// Skipped when no app row was kept, so an empty query yields an empty report rather than
		// an "other" row alone.
		if(ENABLE_OTHER_APPS && reports.size() > 0) {
			long totalAppRx = 0;
			long totalAppTx = 0;
			for(ReportApp reportApp : reports) {
				totalAppRx += reportApp.getRx();
				totalAppTx += reportApp.getTx();
			}
			// Network totals for the same range and direction, with the interval chosen by
			// AUTO_INTERVAL.
			ReportNetworks reportNetworks =  ReportNetworks.listAll(start, end, CustomPeriodOption.AUTO_INTERVAL, flowType);
			long totalNetworkRx = reportNetworks.getTotalRx();
			long totalNetworkTx = reportNetworks.getTotalTx();
			// Added only when network totals cover the app totals in both directions; e.g. network
			// rx 1000 and apps rx 700 give an "other" rx of 300, while network rx 600 against apps
			// rx 700 adds no row.
			if(totalNetworkTx >= totalAppTx && totalNetworkRx >= totalAppRx) {
				ReportApp reportApp = new ReportApp(intervalType);
				totalNetworkRx -= totalAppRx;
				reportApp.setRx(totalNetworkRx);
				totalNetworkTx -= totalAppTx;
				reportApp.setTx(totalNetworkTx);
				// The entry is marked as a system app and gets FAKE_UID even when
				// isIncludeSystemApps is false.
				reportApp.setSystemApp(true);
				reportApp.setUid(ReportApp.FAKE_UID);
				reports.add(reportApp);
				// The comparator is set only when a row was appended, so the new row is sorted
				// into place; otherwise the cursor keeps the provider's order.
				comparator = new ReportAppComparator(sortBy);
			}
		}
		
		return new ReportApps(new ReportAppCursor(reports, comparator), intervalType, start, end);
	}

	protected static ReportApps listUidByHour(int uid, long start, long end) {
		return _listUid(TrafficAppCommonDB.URI_CONTENT_PROVIDER_HOUR, IntervalType.Hour, uid, start, end);
	}
	
	protected static ReportApps listUidByDay(int uid, long start, long end) {
		return _listUid(TrafficAppCommonDB.URI_CONTENT_PROVIDER_DAY, IntervalType.Day, uid, start, end);
	}
	
	protected static ReportApps listUidByMonth(int uid, long start, long end) {
		return _listUid(TrafficAppCommonDB.URI_CONTENT_PROVIDER_MONTH, IntervalType.Month, uid, start, end);
	}
	
	protected static ReportApps listUidByYear(int uid, long start, long end) {
		return _listUid(TrafficAppCommonDB.URI_CONTENT_PROVIDER_YEAR, IntervalType.Year, uid, start, end);
	}
	
	/**
	 * Reads one uid's rows in the range, ordered by start, with no flow filter, no systemApp
	 * filter and no "other" row.
	 */
	private static ReportApps _listUid(Uri uri, IntervalType intervalType, int uid, long start, long end) {
		ContentResolver cr =  DataObject.getContentResolver();
		Cursor cursor = cr.query(uri, new String[] {
						"rx", "tx", "start", "end", "uid", "systemApp" },
				"uid=? AND start>=? AND end<=?",
				new String[] {
					Integer.toString(uid),
					Long.toString(DateTimeUtil.toDbTime(start)),
					Long.toString(DateTimeUtil.toDbTime(end)) },
				"start");
		return new ReportApps(cursor, intervalType, start, end);	
	}
	
	public static ReportApps debugListAllInTrafficAppHour() {
		return debugListAll(TrafficAppCommonDB.URI_CONTENT_PROVIDER_HOUR, IntervalType.Hour, true, "uid,start");
	}
	
	public static ReportApps debugListAllInTrafficAppDay() {
		return debugListAll(TrafficAppCommonDB.URI_CONTENT_PROVIDER_DAY, IntervalType.Day, true, "uid,start");
	}
	
	public static ReportApps debugListAllInTrafficAppMonth() {
		return debugListAll(TrafficAppCommonDB.URI_CONTENT_PROVIDER_MONTH, IntervalType.Month, true, "uid,start");
	}
	
	public static ReportApps debugListAllInTrafficAppYear() {
		return debugListAll(TrafficAppCommonDB.URI_CONTENT_PROVIDER_YEAR, IntervalType.Year, true, "uid,start");
	}
	
	/**
	 * Reads the whole table with no selection; the report period is 0 to 0.
	 */
	private static ReportApps debugListAll(Uri uri, IntervalType intervalType, boolean isIncludeSystemApps, String sortBy) {		
		ContentResolver cr =  DataObject.getContentResolver();
		Cursor cursor = cr.query(uri, new String[] {
						"rx", "tx", "start", "end", "uid", "systemApp" },
				null, null, sortBy);
		return new ReportApps(cursor, intervalType, 0l, 0l);
	}
	
	/**
	 * Sums getTraffic(flowType) over every row, visiting them by index through moveGet.
	 */
	public long getTraffic(int flowType) {
		long total = 0;
		
		int totalReports = getCursor().getCount();
		for(int i=0; i<totalReports; i++) {
			ReportApp r = moveGet(i);
			total += r.getTraffic(flowType);
		}
		return total;
	}
	
    /**
     * Puts larger values first for every traffic key and, like the provider's order, earlier
     * starts first for DATE. Equal values are ordered by ascending uid, and rows of the same uid
     * compare equal. A null or unknown sortBy throws on the first comparison.
     */
    private static class ReportAppComparator implements Comparator<ReportApp> {
    	/**
    	 * Chosen at construction and read on every compare call.
    	 */
    	private SortBy sortBy;
    	
    	public ReportAppComparator(SortBy sortBy) {
    		this.sortBy = sortBy;
    	}
    	
		@Override
		public int compare(ReportApp obj1, ReportApp obj2) {
			long v1, v2;
			if(sortBy == SortBy.TOTAL_TRAFFIC) {
				v1 = obj1.getTotal();
				v2 = obj2.getTotal();
			} else if(sortBy == SortBy.INCOMING_TRAFFIC) {
				v1 = obj1.getRx();
				v2 = obj2.getRx();
			} else if(sortBy == SortBy.OUTGOING_TRAFFIC) {	
				v1 = obj1.getTx();
				v2 = obj2.getTx();
			} else if(sortBy == SortBy.DATE) {
				// The operands are swapped so that the "larger first" rule below yields ascending
				// start; e.g. starts 100 and 200 give v1=200, v2=100, so obj1 with start 100 sorts
				// first.
				v1 = obj2.getStartInMillis();
				v2 = obj1.getStartInMillis();
			} else {
				throw new IllegalArgumentException("Unsupported SortBy: " + sortBy);
			}
			// Unequal values put the larger v first; equal values fall back to ascending uid,
			// returning 0 only for the same uid.
			return (v1 == v2) ? (obj1.getUid() < obj2.getUid() ? -1 : (obj1.getUid() == obj2.getUid() ? 0 : 1)) : (v1 > v2 ? -1 : 1);
		}
    }
}
