/*
 * Checks the curve opened from the mobile report tab. The month setting gives one bar per hour of
 * today, the year setting one bar per day of this month, and an app row gives that app's hourly
 * bars. mobileReport clicks a period button in the time chooser and then builds a new tab
 * activity, from which the report is read. Bars are compared with traffic written through
 * ReportScreens at known hours of today.
 */
package com.norvolin.wirelessmonitor;

import com.norvolin.wirelessmonitor.data.NetworkInterface;
import com.norvolin.wirelessmonitor.util.DateTimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import static com.norvolin.wirelessmonitor.ReportScreens.H;
import static com.norvolin.wirelessmonitor.ReportScreens.MB;
import static com.norvolin.wirelessmonitor.ReportScreens.bars;
import static com.norvolin.wirelessmonitor.ReportScreens.curve;
import static com.norvolin.wirelessmonitor.ReportScreens.report;
import static com.norvolin.wirelessmonitor.ReportScreens.tab;
import static com.norvolin.wirelessmonitor.ReportScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReportScreens.ClearableTabHost.class)
public class MonitorCurveActivityTest {

	private static MonitorReportActivity mobileReport(int periodButton) throws Exception {
		MonitorReportTabActivity tabs = Robolectric.buildActivity(MonitorReportTabActivity.class).setup().get();
		// onTimeChoose(null) opens the period chooser so that its button can be clicked; the
		// report is then read from the rebuilt activity.
		tabs.onTimeChoose(null);
		tabs.findViewById(periodButton).performClick();
		tabs = Robolectric.buildActivity(MonitorReportTabActivity.class).setup().get();
		return report(tab(tabs, "Mobile"));
	}

	@Test
	public void curveOfADayHasHourBarsAndOfAMonthDayBars() throws Exception {
		long now = System.currentTimeMillis();
		long[] day = DateTimeUtil.getDayInterval(now);
		ReportScreens.mobile(day[0] + H, MB, MB / 2);
		ReportScreens.mobile(day[0] + 5 * H, 3 * MB, 0);

		MonitorCurveActivity curve = curve(mobileReport(R.id.extend_month), 0);
		long[] bars = bars(curve);
		// The bar count is the day's length in hours: 24 on most days, 23 or 25 on a
		// daylight-saving change day.
		assertEquals((day[1] + 1 - day[0]) / H, bars.length);
		// Hour 1 holds 1 MB in plus 0.5 MB out, 1.5 MB; hour 5 holds 3 MB; together 4.5 MB, which
		// is the total shown.
		assertEquals(3 * MB / 2, bars[1]);
		assertEquals(3 * MB, bars[5]);
		assertEquals(9 * MB / 2, sum(bars));
		assertEquals("Total: 4.5 MB", text(curve, R.id.curve_total_value));
		assertEquals("(" + DateTimeUtil.formatDate(now) + ")", text(curve, R.id.sub_title_subtext));

		bars = bars(curve(mobileReport(R.id.extend_year), 0));
		Calendar today = Calendar.getInstance();
		// The year setting yields one bar per day of the current month, and today's bar carries
		// all 4.5 MB.
		assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), bars.length);
		assertEquals(9 * MB / 2, bars[today.get(Calendar.DAY_OF_MONTH) - 1]);
		assertEquals(9 * MB / 2, sum(bars));

		// an app row: that app's hours of today
		ReportScreens.install("com.example.mail", 10012);
		ReportScreens.app(10012, day[0] + 5 * H, 2 * MB, 0);
		// Row 1 of the app report is the installed app; its curve is titled with the package name
		// and shows only its 2 MB at hour 5.
		curve = curve(report(MonitorReportActivityTest.appReport()), 1);
		assertEquals("com.example.mail", text(curve, R.id.sub_title_text));
		bars = bars(curve);
		assertEquals(2 * MB, bars[5]);
		assertEquals(2 * MB, sum(bars));
	}

	@Test
	public void aDayWithNoHourRowsDrawsAFlatCurveAndTheAxisReachesPastTwoGigabytes() throws Exception {
		long now = System.currentTimeMillis();
		// Day and month rows exist but no hour rows, so the day curve is all zeros with total "0
		// KB", and no dialog is left showing.
		TestScreens.day(NetworkInterface.getMobileNetworkInterface(), now, MB, 0);
		TestScreens.month(NetworkInterface.getMobileNetworkInterface(), now, MB, 0);
		MonitorCurveActivity curve = curve(mobileReport(R.id.extend_month), 0);
		assertEquals(0, sum(bars(curve)));
		assertEquals("Total: 0 KB", text(curve, R.id.curve_total_value));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// 3072 MB in one hour is 3 GB; the top y-axis label, read from the paint view's mNodeYStr,
		// must reach "3 GB".
		ReportScreens.mobile(DateTimeUtil.getDayInterval(now)[0] + H, 3072 * MB, 0);
		String[] axis = ReflectionHelpers.getField(curve(mobileReport(R.id.extend_month), 0)
				.findViewById(R.id.curve_paint_view), "mNodeYStr");
		assertEquals("3 GB", axis[axis.length - 1]);
	}

	private static long sum(long[] bars) {
		long sum = 0;
		for (long bar : bars) {
			sum += bar;
		}
		return sum;
	}
}
