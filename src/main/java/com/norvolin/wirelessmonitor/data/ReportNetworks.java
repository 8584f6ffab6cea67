/*
 * Loads network traffic rows (rx, tx, start, end) for one interface from the hour, day or month
 * content-provider table and wraps each cursor in a ReportNetworks that yields ReportNetwork
 * objects. Public list methods pick a time range through DateTimeUtil and a granularity, then go
 * through listByHour, listByDay or listByMonth to _list, which builds the selection from the flow
 * type and runs the query. The listAll variants query mobile and Wi-Fi separately and join the two
 * results in a ReportNetworkCursor given the shared start-time comparator. The totals walk the
 * held cursor row by row.
 */
package com.norvolin.wirelessmonitor.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.norvolin.wirelessmonitor.Consts;
import com.norvolin.wirelessmonitor.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Comparator;

public class ReportNetworks extends Reports<ReportNetwork> {
	/**
	 * Three placeholders, bound by _list in order: interface id, then start and end converted to
	 * database time; a row matches only if it lies entirely inside the range.
	 */
	private static final String SQL_LIST_BASE = "networkInterfaceId=? AND start>=? AND end<=?";
	/**
	 * The flow-type variants also drop rows with no traffic in the requested direction, so an
	 * interval with zero traffic is absent from the result rather than returned as a zero row.
	 */
	private static final String SQL_LIST_RX = SQL_LIST_BASE + " AND rx>0";
	private static final String SQL_LIST_TX = SQL_LIST_BASE + " AND tx>0";
	private static final String SQL_LIST_RX_TX = SQL_LIST_BASE + " AND (rx>0 OR tx>0)";
	
	/**
	 * Two placeholders, bound by getFirstTrafficDate to the mobile and Wi-Fi interface ids, so the
	 * earliest row of either interface counts.
	 */
	private static final String SQL_GET_FIRST_TRAFFIC_DATE_RX = "(networkInterfaceId=? OR networkInterfaceId=?) AND rx>0";
	private static final String SQL_GET_FIRST_TRAFFIC_DATE_TX = "(networkInterfaceId=? OR networkInterfaceId=?) AND tx>0";
	private static final String SQL_GET_FIRST_TRAFFIC_DATE_RX_TX = "(networkInterfaceId=? OR networkInterfaceId=?) AND (rx>0 OR tx>0)";
	
	/**
	 * Shared by every listAll method to order the mobile and Wi-Fi rows by start time.
	 */
	private static final ReportNetworkComparator comparator = new ReportNetworkComparator();
	/**
	 * A single column, so getFirstTrafficDate can read the start value at index 0.
	 */
	private static final String[] PROJECTION_GET_FIRST_TRAFFIC_DATE = {
		TrafficAppCommonDB.COLUMN_start,
	};
	/**
	 * Columns requested by _list, in the order rx, tx, start, end; the names come from
	 * TrafficAppCommonDB.
	 */
	private static final String[] PROJECTION_LIST = {
		TrafficAppCommonDB.COLUMN_rx,
		TrafficAppCommonDB.COLUMN_tx,
		TrafficAppCommonDB.COLUMN_start,
		TrafficAppCommonDB.COLUMN_end,
	};
	
	private static class ReportNetworkComparator implements Comparator<ReportNetwork> {
		@Override
		public int compare(ReportNetwork object1, ReportNetwork object2) {
			// Orders by getStartInDT ascending, and equal starts give 0. Explicit comparisons
			// avoid subtracting the two longs, which could overflow when the difference is
			// narrowed to an int.
			if (object1.getStartInDT() == object2.getStartInDT()) {
				return 0;
			} else {
				return object1.getStartInDT() < object2.getStartInDT() ? -1 : 1;
			}
		}
	}
	
	public ReportNetworks(Cursor cursor, Report.IntervalType intervalType,
			long[] period) {
		super(cursor, intervalType, period);
	}
	
	/**
	 * Packs start and end into the two-element period array, with index 0 as start and index 1 as
	 * end.
	 */
	public ReportNetworks(Cursor cursor, Report.IntervalType intervalType, long start,
			long end) {
		this(cursor, intervalType, new long[] { start, end });
	}

	@Override
	public ReportNetwork cursorToObject() {
		ReportNetwork report = new ReportNetwork(intervalType);
		report.prepareGet(mCursor);
		return report;
	}
	
	public static ReportNetworks listMobileInDayByHourInterval(long milliseconds, int flowType) {
		// ti[0] and ti[1] are the day bounds DateTimeUtil computes for milliseconds, queried in
		// the hour table.
		long[] ti = DateTimeUtil.getDayInterval(milliseconds);
		return listByHour(NetworkInterface.getMobileNetworkInterface().getId(), ti[0], ti[1], flowType);
	}
	
	public static ReportNetworks listMobileInWeekByDayInterval(long milliseconds, int flowType) {
		long[] ti = DateTimeUtil.getWeekInterval(milliseconds);
		return listByDay(NetworkInterface.getMobileNetworkInterface().getId(), ti[0], ti[1], flowType);
	}
	
	public static ReportNetworks listMobileInMonthByDayInterval(long milliseconds, int flowType) {
		long[] ti = DateTimeUtil.getMonthInterval(milliseconds);
		return listByDay(NetworkInterface.getMobileNetworkInterface().getId(), ti[0], ti[1], flowType);
	}
	
	public static ReportNetworks listMobileInYearByMonthInterval(long milliseconds, int flowType) {
		long[] ti = DateTimeUtil.getYearInterval(milliseconds);
		return listByMonth(NetworkInterface.getMobileNetworkInterface().getId(), ti[0], ti[1], flowType);
	}
	
	/**
	 * Picks granularity from the span in days. FORCE_TO_USE_DAY_INTERVAL always reads the day
	 * table. Otherwise a one-day span reads hours, spans up to CUSTOM_INTERVAL_MONTHLY_THRESHOLD
	 * days read days, and longer spans are split into three queries.
	 */
	public static ReportNetworks listMobile(long startMilliseconds, long endMilliseconds,
			Reports.CustomPeriodOption option, int flowType) {
		ReportNetworks report = null;
		int days = DateTimeUtil.getDays(startMilliseconds, endMilliseconds);
		long[] ti;
		if (option == Reports.CustomPeriodOption.FORCE_TO_USE_DAY_INTERVAL) {
			// Widens the range to the start of the first day and the end of the last day, so rows
			// for partial days at either edge still pass the start>=? AND end<=? filter.
			ti = new long[] { DateTimeUtil.getDayInterval(startMilliseconds)[0],
					DateTimeUtil.getDayInterval(endMilliseconds)[1] };
			report = listByDay(NetworkInterface.getMobileNetworkInterface().getId(),
					ti[0], ti[1], flowType);
		} else {
			if (days == 1) {
				// Only the start day is used here, because getDays reported a single day.
				report = listMobileInDayByHourInterval(startMilliseconds, flowType);
			} else if (days <= Report.CUSTOM_INTERVAL_MONTHLY_THRESHOLD) {
				ti = new long[] { DateTimeUtil.getDayInterval(startMilliseconds)[0],
						DateTimeUtil.getDayInterval(endMilliseconds)[1] };
				report = listByDay(NetworkInterface.getMobileNetworkInterface().getId(),
						ti[0], ti[1], flowType);
			} else {
				// daily head, monthly middle, daily tail
				long[] sTi = DateTimeUtil.getMonthInterval(startMilliseconds,
						DateTimeUtil.Option.FROM_SPECIFIC_DAY);
				long[] eTi = DateTimeUtil.getMonthInterval(endMilliseconds,
						DateTimeUtil.Option.TO_SPECIFIC_DAY);
				// The middle range starts one unit after the head ends and stops one unit before
				// the tail begins, so no row is counted twice. For example, a head ending at 999
				// and a tail starting at 5000 give a monthly query over 1000 to 4999.
				ti = new long[] { sTi[1] + 1, eTi[0] - 1 };
				// The head and tail are read from the day table and the middle from the month
				// table.
				ReportNetworks r1 = ReportNetworks.listByDay(NetworkInterface.getMobileNetworkInterface().getId(),
						sTi[0], sTi[1], flowType);
				ReportNetworks r3 = ReportNetworks.listByDay(NetworkInterface.getMobileNetworkInterface().getId(),
						eTi[0], eTi[1], flowType);
				ReportNetworks r2 = ReportNetworks.listByMonth(NetworkInterface.getMobileNetworkInterface().getId(),
						ti[0], ti[1], flowType);
				// The three results go to ReportNetworkCursor in head, middle, tail order, and the
				// whole is labelled a Month report running from the head start to the tail end.
				report = new ReportNetworks(new ReportNetworkCursor(r1, r2, r3),
						Report.IntervalType.Month, sTi[0], eTi[1]);
			}
		}
		return report;
	}
	
	public static ReportNetworks listMobile(long startMilliseconds, long endMilliseconds,
			Report.IntervalType intervalType, int flowType) {
		ReportNetworks network;
		// Runs the given range as is, without widening it to whole days or months; any interval
		// type other than Hour, Day or Month throws IllegalArgumentException.
		if (intervalType == Report.IntervalType.Hour) {
			network = listByHour(NetworkInterface.getMobileNetworkInterface().getId(),
					startMilliseconds, endMilliseconds, flowType);
		} else if (intervalType == Report.IntervalType.Day) {
			network = listByDay(NetworkInterface.getMobileNetworkInterface().getId(),
					startMilliseconds, endMilliseconds, flowType);
		} else if (intervalType == Report.IntervalType.Month) {
			network = listByMonth(NetworkInterface.getMobileNetworkInterface().getId(),
					startMilliseconds, endMilliseconds, flowType);
		} else {
			throw new IllegalArgumentException("unsupported interval type: " + intervalType.name());
		}
		return network;
	}
	
	/**
	 * Wi-Fi counterparts of the mobile list methods above, using the same ranges and tables with
	 * the Wi-Fi interface id.
	 */
	public static ReportNetworks listWifiInDayByHourInterval(long milliseconds, int flowType) {
		long[] ti = DateTimeUtil.getDayInterval(milliseconds);
		return ReportNetworks.listByHour(NetworkInterface.getWifiNetworkInterface().getId(), ti[0], ti[1], flowType);
	}
	
	public static ReportNetworks listWifiInWeekByDayInterval(long milliseconds, int flowType) {
		long[] ti = DateTimeUtil.getWeekInterval(milliseconds);
		return ReportNetworks.listByDay(NetworkInterface.getWifiNetworkInterface().getId(), ti[0], ti[1], flowType);
	}
	
	public static ReportNetworks listWifiInMonthByDayInterval(long milliseconds, int flowType) {
		long[] ti = DateTimeUtil.getMonthInterval(milliseconds);
		return ReportNetworks.listByDay(NetworkInterface.getWifiNetworkInterface().getId(), ti[0], ti[1], flowType);
	}
	
	public static ReportNetworks listWifiInYearByMonthInterval(long milliseconds, int flowType) {
		long[] ti = DateTimeUtil.getYearInterval(milliseconds);
		return ReportNetworks.listByMonth(NetworkInterface.getWifiNetworkInterface().getId(), ti[0], ti[1], flowType);
	}
	
	/**
	 * Makes the same granularity choice as the custom-period listMobile, against the Wi-Fi
	 * interface id.
	 */
	public static ReportNetworks listWifi(long startMilliseconds, long endMilliseconds,
			Reports.CustomPeriodOption option, int flowType) {
		ReportNetworks report = null;
		int days = DateTimeUtil.getDays(startMilliseconds, endMilliseconds);
		long[] ti;
		if (option == Reports.CustomPeriodOption.FORCE_TO_USE_DAY_INTERVAL) {
			ti = new long[] { DateTimeUtil.getDayInterval(startMilliseconds)[0],
					DateTimeUtil.getDayInterval(endMilliseconds)[1] };
			report = listByDay(NetworkInterface.getWifiNetworkInterface().getId(),
					ti[0], ti[1], flowType);
		} else {
			if (days == 1) {
				report = listWifiInDayByHourInterval(startMilliseconds, flowType);
			} else if (days <= Report.CUSTOM_INTERVAL_MONTHLY_THRESHOLD) {
				ti = new long[] { DateTimeUtil.getDayInterval(startMilliseconds)[0],
						DateTimeUtil.getDayInterval(endMilliseconds)[1] };
				report = listByDay(NetworkInterface.getWifiNetworkInterface().getId(),
						ti[0], ti[1], flowType);
			} else {
				// daily head, monthly middle, daily tail
				long[] sTi = DateTimeUtil.getMonthInterval(startMilliseconds,
						DateTimeUtil.Option.FROM_SPECIFIC_DAY);
				long[] eTi = DateTimeUtil.getMonthInterval(endMilliseconds,
						DateTimeUtil.Option.TO_SPECIFIC_DAY);
				ti = new long[] { sTi[1] + 1, eTi[0] - 1 };
				ReportNetworks r1 = ReportNetworks.listByDay(NetworkInterface.getWifiNetworkInterface().getId(),
						sTi[0], sTi[1], flowType);
				ReportNetworks r3 = ReportNetworks.listByDay(NetworkInterface.getWifiNetworkInterface().getId(),
						eTi[0], eTi[1], flowType);
				ReportNetworks r2 = ReportNetworks.listByMonth(NetworkInterface.getWifiNetworkInterface().getId(),
						ti[0], ti[1], flowType);
				report = new ReportNetworks(new ReportNetworkCursor(r1, r2, r3),
						Report.IntervalType.Month, sTi[0], eTi[1]);
			}
		}
		return report;
	}
	
	/**
	 * Mobile is added first and Wi-Fi second. The combined report takes its interval type from the
	 * mobile result and its period from the Wi-Fi result, and both were computed from the same
	 * DateTimeUtil range.
	 */
	public static ReportNetworks listAllInDayByHourInterval(long milliseconds, int flowType) {
		ArrayList<ReportNetworks> reports = new ArrayList<ReportNetworks>();
		ReportNetworks r = ReportNetworks.listMobileInDayByHourInterval(milliseconds, flowType);
		reports.add(r);
		r = ReportNetworks.listWifiInDayByHourInterval(milliseconds, flowType);
		reports.add(r);
		return new ReportNetworks(new ReportNetworkCursor(reports, comparator),
				reports.get(0).getIntervalType(), r.getPeriod());
	}
	
	public static ReportNetworks listAllInWeekByDayInterval(long milliseconds, int flowType) {
		ArrayList<ReportNetworks> reports = new ArrayList<ReportNetworks>();
		ReportNetworks r = ReportNetworks.listMobileInWeekByDayInterval(milliseconds, flowType);
		reports.add(r);
		r = ReportNetworks.listWifiInWeekByDayInterval(milliseconds, flowType);
		reports.add(r);
		return new ReportNetworks(new ReportNetworkCursor(reports, comparator),
				reports.get(0).getIntervalType(), r.getPeriod());
	}
	
	public static ReportNetworks listAllInMonthByDayInterval(long milliseconds, int flowType) {
		ArrayList<ReportNetworks> reports = new ArrayList<ReportNetworks>();
		ReportNetworks r = ReportNetworks.listMobileInMonthByDayInterval(milliseconds, flowType);
		reports.add(r);
		r = ReportNetworks.listWifiInMonthByDayInterval(milliseconds, flowType);
		reports.add(r);
		return new ReportNetworks(new ReportNetworkCursor(reports, comparator),
				reports.get(0).getIntervalType(), r.getPeriod());
	}
	
	public static ReportNetworks listAllInYearByMonthInterval(long milliseconds, int flowType) {
		ArrayList<ReportNetworks> reports = new ArrayList<ReportNetworks>();
		ReportNetworks r = ReportNetworks.listMobileInYearByMonthInterval(milliseconds, flowType);
		reports.add(r);
		r = ReportNetworks.listWifiInYearByMonthInterval(milliseconds, flowType);
		reports.add(r);
		return new ReportNetworks(new ReportNetworkCursor(reports, comparator),
				reports.get(0).getIntervalType(), r.getPeriod());
	}
	
	/**
	 * listMobile and listWifi get the same start, end and option, so both take the same
	 * granularity branch. The combined interval type comes from the mobile result and the period
	 * from the Wi-Fi result.
	 */
	public static ReportNetworks listAll(long startMilliseconds, long endMilliseconds,
			Reports.CustomPeriodOption option, int flowType) {
		ArrayList<ReportNetworks> reports = new ArrayList<ReportNetworks>();
		ReportNetworks r = ReportNetworks.listMobile(startMilliseconds, endMilliseconds, option, flowType);
		reports.add(r);
		r = ReportNetworks.listWifi(startMilliseconds, endMilliseconds, option, flowType);
		reports.add(r);
		return new ReportNetworks(new ReportNetworkCursor(reports, comparator),
				reports.get(0).getIntervalType(), r.getPeriod());
	}
	
	/**
	 * Returns the earlier of defaultValue and the start of the oldest day-table row with traffic
	 * for either interface; the rows are sorted by start, so the first row is the oldest. For
	 * example, defaultValue 5000 and an oldest start converting to 3000 gives 3000, while 7000
	 * gives 5000. With no matching row or a null cursor, defaultValue comes back unchanged. An
	 * unknown flowType throws before any query.
	 */
	public static long getFirstTrafficDate(long defaultValue, int flowType) {
		final String selection;
		String orderBy = TrafficAppCommonDB.COLUMN_start;
		if (flowType == Consts.OPTIONS_RX) {
			selection = SQL_GET_FIRST_TRAFFIC_DATE_RX;
		} else if (flowType == Consts.OPTIONS_TX) {
			selection = SQL_GET_FIRST_TRAFFIC_DATE_TX;
		} else if (flowType == Consts.OPTIONS_RX_TX) {
			selection = SQL_GET_FIRST_TRAFFIC_DATE_RX_TX;
		} else {
			throw new IllegalArgumentException("unsupport flow type: " + flowType);
		}

		long firstDate = defaultValue;

		ContentResolver cr = DataObject.getContentResolver();
		Cursor c = cr.query(TrafficNetworkCommonDB.URI_CONTENT_PROVIDER_DAY,
				PROJECTION_GET_FIRST_TRAFFIC_DATE,
				selection,
				new String[] {
					String.valueOf(NetworkInterface.getMobileNetworkInterface().getId()),
					String.valueOf(NetworkInterface.getWifiNetworkInterface().getId()),
				},
				orderBy);

		if (c != null) {
			if (c.moveToFirst()) {
				// Converted from database time to milliseconds before it is compared with
				// defaultValue.
				firstDate = DateTimeUtil.toMillis(c.getLong(0));

				if (firstDate >= defaultValue) {
					firstDate = defaultValue;
				}
			}
			// Closed here because only one value is needed from the cursor.
			c.close();
		}
		
		return firstDate;
	}
	
	/**
	 * listByHour, listByDay and listByMonth differ only in the table URI and the interval type
	 * tagged on the result.
	 */
	private static ReportNetworks listByHour(long networkInterfaceId, long start, long end,
			int flowType) {
		return _list(TrafficNetworkCommonDB.URI_CONTENT_PROVIDER_HOUR, Report.IntervalType.Hour,
				networkInterfaceId, start, end, flowType);
	}
	
	private static ReportNetworks listByDay(long networkInterfaceId, long start, long end,
			int flowType) {
		return _list(TrafficNetworkCommonDB.URI_CONTENT_PROVIDER_DAY, Report.IntervalType.Day,
				networkInterfaceId, start, end, flowType);
	}
	
	private static ReportNetworks listByMonth(long networkInterfaceId, long start, long end,
			int flowType) {
		return _list(TrafficNetworkCommonDB.URI_CONTENT_PROVIDER_MONTH, Report.IntervalType.Month,
				networkInterfaceId, start, end, flowType);
	}
	
	/**
	 * An unknown flowType throws before the query runs. start and end are converted to database
	 * time for the selection, but the millisecond values become the report's period. The open
	 * cursor is handed to the returned ReportNetworks and is not closed here.
	 */
	private static ReportNetworks _list(Uri uri, Report.IntervalType intervalType,
			long networkInterfaceId, long start, long end, int flowType) {
		final String selection;
		String orderBy = TrafficAppCommonDB.COLUMN_start;
		if (flowType == Consts.OPTIONS_RX) {
			selection = SQL_LIST_RX;
		} else if (flowType == Consts.OPTIONS_TX) {
			selection = SQL_LIST_TX;
		} else if (flowType == Consts.OPTIONS_RX_TX) {
			selection = SQL_LIST_RX_TX;
		} else {
			throw new IllegalArgumentException("Unsupport flow type: " + flowType);
		}

		ContentResolver cr = DataObject.getContentResolver();
		Cursor c = cr.query(uri,
				PROJECTION_LIST,
				selection,
				new String[] {
					Long.toString(networkInterfaceId),
					Long.toString(DateTimeUtil.toDbTime(start)),
					Long.toString(DateTimeUtil.toDbTime(end)),
				},
				orderBy);
		
		return new ReportNetworks(c, intervalType, start, end);
	}
	
	/**
	 * Moves to each index in turn and adds that row's getTotal; an empty cursor gives 0.
	 */
	public long getTotal() {
		int nReport = getCursor().getCount();
		long total = 0;
		ReportNetwork r;
		for (int i = 0; i < nReport; i++) {
			r = moveGet(i);
			total += r.getTotal();
		}

		return total;
	}
	
	/**
	 * Same walk as getTotal, summing only the rx values.
	 */
	public long getTotalRx() {
		int nReport = getCursor().getCount();
		long total = 0;
		ReportNetwork r;
		for (int i = 0; i < nReport; i++) {
			r = moveGet(i);
			total += r.getRx();
		}

		return total;
	}
	
	/**
	 * Same walk as getTotal, summing only the tx values.
	 */
	public long getTotalTx() {
		int nReport = getCursor().getCount();
		long total = 0;
		ReportNetwork r;
		for (int i = 0; i < nReport; i++) {
			r = moveGet(i);
			total += r.getTx();
		}

		return total;
	}
	
	/**
	 * Maps the flow option to the matching sum, so one option selects both the query filter in
	 * _list and the total here; an unknown option throws.
	 */
	public long getTraffic(int flowType) {
		long traffic;
		if (flowType == Consts.OPTIONS_RX) {
			traffic = getTotalRx();
		} else if (flowType == Consts.OPTIONS_TX) {
			traffic = getTotalTx();
		} else if (flowType == Consts.OPTIONS_RX_TX) {
			traffic = getTotal();
		} else {
			throw new IllegalArgumentException("incorrect option to get traffic: " + flowType);
		}
		return traffic;
	}
	
	public static ReportNetworks debugListAllInTrafficNetworkHour(long networkInterfaceId) {
		return debugListAll(TrafficNetworkCommonDB.URI_CONTENT_PROVIDER_HOUR,
				Report.IntervalType.Hour, networkInterfaceId);
	}
	
	public static ReportNetworks debugListAllInTrafficNetworkDay(long networkInterfaceId) {
		return debugListAll(TrafficNetworkCommonDB.URI_CONTENT_PROVIDER_DAY,
				Report.IntervalType.Day, networkInterfaceId);
	}
	
	public static ReportNetworks debugListAllInTrafficNetworkMonth(long networkInterfaceId) {
		return debugListAll(TrafficNetworkCommonDB.URI_CONTENT_PROVIDER_MONTH,
				Report.IntervalType.Month, networkInterfaceId);
	}
	
	/**
	 * Lists every row for one interface across all time, ordered by interface id and then start,
	 * with no flow filter; the period is 0, 0 because no range is applied.
	 */
	private static ReportNetworks debugListAll(Uri uri,
			Report.IntervalType intervalType, long networkInterfaceId) {
		String orderBy = "networkInterfaceId"
				+ "," + TrafficAppCommonDB.COLUMN_start;
		final String selection = "networkInterfaceId" + "=?";

		ContentResolver cr = DataObject.getContentResolver();
		Cursor c = cr.query(uri,
				new String[] {
				TrafficAppCommonDB.COLUMN_rx,
				TrafficAppCommonDB.COLUMN_tx,
				TrafficAppCommonDB.COLUMN_start,
				TrafficAppCommonDB.COLUMN_end
				},
				selection,
				new String[] {
				Long.toString(networkInterfaceId)
				},
				orderBy);
		
		return new ReportNetworks(c, intervalType, 0, 0);
	}
}
