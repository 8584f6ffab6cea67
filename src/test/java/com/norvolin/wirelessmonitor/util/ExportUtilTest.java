/*
 * Builds app and cost reports from in-memory row lists, writes them with ExportUtil.toCSV to a
 * temporary file, and compares the lines read back. App exports get one column per app and one
 * line per interval. Cost exports use dots and no grouping under a German default locale and
 * reject a Week interval. Export timestamps stay in ASCII digits under an Arabic default locale
 * and reject a Year interval. Locale changes are undone in finally blocks so later tests keep the
 * original default.
 */
package com.norvolin.wirelessmonitor.util;

import com.norvolin.wirelessmonitor.WirelessMonitorApplication;
import com.norvolin.wirelessmonitor.data.Report;
import com.norvolin.wirelessmonitor.data.ReportApp;
import com.norvolin.wirelessmonitor.data.ReportAppCursor;
import com.norvolin.wirelessmonitor.data.ReportApps;
import com.norvolin.wirelessmonitor.data.ReportCost;
import com.norvolin.wirelessmonitor.data.ReportCostCursor;
import com.norvolin.wirelessmonitor.data.ReportCosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportUtilTest {

	@Test
	public void appRowsGroupByTimeAndCostRowsUseDots() throws Exception {
		// The uid name contains a comma, so the export has to rewrite it to keep the column count
		// fixed.
		shadowOf(WirelessMonitorApplication.instance().getPackageManager()).setNameForUid(10002, "Mail, Chat");
		long t1 = ms(2011, 14), t2 = ms(2011, 15);
		// At 14:00, uid 10002 has 150 bytes and FAKE_UID has 200, so Total is 350 = 300 in + 50
		// out. At 15:00 only FAKE_UID sends 30 bytes, so the 10002 cell is empty; FAKE_UID's
		// column is headed "Other apps".
		ArrayList<ReportApp> apps = new ArrayList<ReportApp>(Arrays.asList(
				app(t1, 10002, 100, 50), app(t1, ReportApp.FAKE_UID, 200, 0), app(t2, ReportApp.FAKE_UID, 0, 30)));
		File file = File.createTempFile("apps", ".csv");
		ExportUtil.toCSV(file, new ReportApps(new ReportAppCursor(apps, null), Report.IntervalType.Hour, t1, t2));
		// one column per app in first-seen order; a comma in a label becomes '_'; no traffic leaves the cell empty
		assertEquals(Arrays.asList("Hour,Total,Incoming,Outgoing,Mail_ Chat,Other apps",
				"2011-03-05 14:00,350,300,50,150,200",
				"2011-03-05 15:00,30,0,30,,30"), Files.readAllLines(file.toPath()));

		// costs keep two decimals with a dot and no grouping even where the locale writes a decimal comma
		ArrayList<ReportCost> costs = new ArrayList<ReportCost>(Arrays.asList(
				cost(ms(2011, 0), 2.456f), cost(ms(2012, 0), 3f), cost(ms(2013, 0), 1234.5f)));
		// Germany writes decimals with a comma, and the expected lines show two-decimal rounding
		// (2.456 → 2.46), trailing zeros dropped (3), and no grouping separator (1234.5).
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			ExportUtil.toCSV(file, new ReportCosts(new ReportCostCursor(costs), Report.IntervalType.Month, 0, 0));
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals(Arrays.asList("Month,Cost", "2011-03,2.46", "2012-03,3", "2013-03,1234.5"), Files.readAllLines(file.toPath()));

		try {
			// A cost report by week has no export format, so toCSV is expected to throw
			// IllegalArgumentException.
			ExportUtil.toCSV(file, new ReportCosts(new ReportCostCursor(costs), Report.IntervalType.Week, 0, 0));
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void exportTimeIsOneCellPerIntervalInAsciiDigits() {
		Locale locale = Locale.getDefault();
		// Arabic for Egypt formats numbers in non-ASCII digits by default, while each export cell
		// must stay in ASCII digits.
		Locale.setDefault(new Locale("ar", "EG"));
		try {
			// 09:30 on 5 March 2011 cut to the row size: minutes kept for Hour, date only for Day,
			// year and month for Month.
			long ms = ms(2011, 9) + 30 * 60 * 1000;
			assertEquals("2011-03-05 09:30", DateTimeUtil.formatDateAndTimeForExport(ms, Report.IntervalType.Hour));
			assertEquals("2011-03-05", DateTimeUtil.formatDateAndTimeForExport(ms, Report.IntervalType.Day));
			assertEquals("2011-03", DateTimeUtil.formatDateAndTimeForExport(ms, Report.IntervalType.Month));
			try {
				DateTimeUtil.formatDateAndTimeForExport(ms, Report.IntervalType.Year);
				fail();
			} catch (IllegalArgumentException expected) {
			}
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** 5 March of the year at the hour, local time. */
	private static long ms(int year, int hour) {
		// Cleared first so minutes, seconds and milliseconds are zero, in the default time zone.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, Calendar.MARCH, 5, hour, 0);
		return cal.getTimeInMillis();
	}

	private static ReportApp app(long start, int uid, long rx, long tx) {
		// An Hour row carrying only start, uid and bytes, as the export reads them.
		ReportApp app = new ReportApp(Report.IntervalType.Hour);
		app.setStartInMillis(start);
		app.setUid(uid);
		app.setRx(rx);
		app.setTx(tx);
		return app;
	}

	private static ReportCost cost(long start, float value) {
		// A Month row carrying only start and cost, which the export prints as "yyyy-MM" and the
		// cost value.
		ReportCost cost = new ReportCost(Report.IntervalType.Month);
		cost.setStartInMillis(start);
		cost.setCost(value);
		return cost;
	}
}
