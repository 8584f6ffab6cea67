/*
 * Seeds hourly mobile and WiFi traffic for today, opens the tab screen and checks the rows and
 * totals of the report behind each named tab. Period and flow are chosen on the tab screen itself.
 * After each period choice a new tab screen is built, and it must report for that period. A second
 * test switches to cost tabs and prices the mobile rows with a saved tariff.
 */
package com.norvolin.wirelessmonitor;

import android.content.Intent;
import android.view.View;

import com.norvolin.wirelessmonitor.data.NetworkInterface;
import com.norvolin.wirelessmonitor.data.tariff.UserTariff;
import com.norvolin.wirelessmonitor.data.tariff.UserTariffs;
import com.norvolin.wirelessmonitor.util.CurrencyUtil;
import com.norvolin.wirelessmonitor.util.DateTimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.norvolin.wirelessmonitor.ReportScreens.H;
import static com.norvolin.wirelessmonitor.ReportScreens.MB;
import static com.norvolin.wirelessmonitor.ReportScreens.report;
import static com.norvolin.wirelessmonitor.ReportScreens.rows;
import static com.norvolin.wirelessmonitor.ReportScreens.tab;
import static com.norvolin.wirelessmonitor.ReportScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReportScreens.ClearableTabHost.class)
public class MonitorReportTabActivityTest {
	/**
	 * Start of today; every record is placed a whole number of hours after it, so all of them fall
	 * into today.
	 */
	private final long day = DateTimeUtil.getDayInterval(System.currentTimeMillis())[0];

	private static MonitorReportTabActivity start() {
		return Robolectric.buildActivity(MonitorReportTabActivity.class).setup().get();
	}

	@Test
	public void tabsShowTheTableRowsForEachPeriodAndFlow() throws Exception {
		ReportScreens.mobile(day + H, MB, MB / 2);
		ReportScreens.mobile(day + 5 * H, 3 * MB, 0);
		ReportScreens.net(NetworkInterface.getWifiNetworkInterface(), day + 5 * H, 2 * MB, MB);
		MonitorReportTabActivity tabs = start();
		assertEquals("(Today)", text(tabs, R.id.sub_title_subtext));
		String h1 = DateTimeUtil.formatTime(day + H), h5 = DateTimeUtil.formatTime(day + 5 * H);
		MonitorReportActivity screen = report(tab(tabs, "Mobile"));
		// Mobile is 1 + 0.5 = 1.5 MB at the 1:00 hour and 3 MB at 5:00, 4.5 MB in all. WiFi has
		// only its 5:00 record, 2 + 1 = 3 MB, so Total shows 1.5 MB and 3 + 3 = 6 MB.
		assertEquals(h1 + " 1.5 MB|" + h5 + " 3 MB", rows(screen));
		assertEquals("Total: 4.5 MB", text(screen, R.id.report_total_value));
		assertEquals(h5 + " 3 MB", rows(report(tab(tabs, "WiFi"))));
		assertEquals(h1 + " 1.5 MB|" + h5 + " 6 MB", rows(report(tab(tabs, "Total"))));

		// week and month by day, year by month, chosen on the tab screen
		int[] periods = { R.id.extend_week, R.id.extend_month, R.id.extend_year };
		String[] labels = { "(This week)", "(This month)", "(This year)" };
		for (int p = 0; p < 3; p++) {
			tabs.onTimeChoose(null);
			tabs.findViewById(periods[p]).performClick();
			assertEquals(labels[p], text(tabs, R.id.sub_title_subtext));
			// Week and month group rows by day and year groups them by month, so the two hours
			// merge into one row: 4.5 MB mobile, 3 MB WiFi, 7.5 MB together.
			tabs = start();
			String date = p < 2 ? DateTimeUtil.formatDateNoYear(day) : DateTimeUtil.formatDateNoDay(day);
			assertEquals(date + " 4.5 MB", rows(report(tab(tabs, "Mobile"))));
			assertEquals(date + " 3 MB", rows(report(tab(tabs, "WiFi"))));
			screen = report(tab(tabs, "Total"));
			assertEquals(date + " 7.5 MB", rows(screen));
			assertEquals("Total: 7.5 MB", text(screen, R.id.report_total_value));
		}

		// The year period from the loop's last pass stays in force; incoming is 1 + 3 MB mobile
		// plus 2 MB WiFi, 6 MB.
		tabs.onTypeChoose(null);
		tabs.findViewById(R.id.extend_incoming).performClick();
		screen = report(tab(tabs, "Total"));
		assertEquals("Incoming: 6 MB", text(screen, R.id.report_total_value));
		tabs.onTypeChoose(null);
		tabs.findViewById(R.id.extend_outgoing).performClick();
		// Outgoing on Mobile is only the 0.5 MB sent at 1:00, shown as 512 KB in the year's single
		// month row.
		screen = report(tab(tabs, "Mobile"));
		assertEquals(DateTimeUtil.formatDateNoDay(day) + " 512 KB", rows(screen));
		assertEquals("Outgoing: 512 KB", text(screen, R.id.report_total_value));
	}

	@Test
	public void costTabShowsTheTariffPriceOrSaysThereIsNoTariff() throws Exception {
		ReportScreens.mobile(day + H, MB, MB / 2);
		ReportScreens.mobile(day + 5 * H, 3 * MB, 0);
		MonitorReportTabActivity tabs = start();
		MonitorReportActivity wifi = report(tab(tabs, "WiFi"));
		wifi.findViewById(R.id.sub_title_fun2).performClick();
		ReportScreens.settle(wifi);
		assertEquals(tabs.getString(R.string.report_msg_no_applicable), text(wifi, R.id.report_no_data_text));

		// The first subtitle button switches to cost tabs: the WiFi tab is gone, the follow layout
		// is hidden, and the Mobile tab's intent carries 1 under "command kind".
		tabs.findViewById(R.id.sub_title_fun1).performClick();
		assertNull(tab(tabs, "WiFi"));
		assertEquals(View.GONE, tabs.findViewById(R.id.traffic_follow_layout).getVisibility());
		Intent cost = tab(tabs, "Mobile");
		assertEquals(1, cost.getIntExtra("command kind", -1));
		assertEquals(tabs.getString(R.string.report_msg_no_tariff_select),
				text(report(cost), R.id.report_no_data_text));

		// 1 MB included, then 1.00 per MB: (1.5 MB - 1 MB) * 1.00 = 0.50 at 1:00, 3 MB * 1.00 = 3.00 at 5:00
		UserTariff userTariff = UserTariff.getDefaultValues();
		userTariff.getTariff().setIncl(Long.toString(MB));
		userTariff.getTariff().setDataUnit(Long.toString(MB));
		userTariff.getTariff().setAdditionalDataPrice("100");
		userTariff.save();
		// Marking the saved tariff as checked lets the same cost intent, reused below, price the
		// rows instead of showing the no-tariff message.
		UserTariffs.setChecked(userTariff.getId());
		MonitorReportActivity screen = report(cost);
		// Prices are the currency symbol, a space and the amount, with 0.50 appearing as 0.5 and
		// 3.00 as 3.
		String $ = CurrencyUtil.getSymbol() + " ";
		assertEquals(DateTimeUtil.formatTime(day + H) + " " + $ + "0.5|"
				+ DateTimeUtil.formatTime(day + 5 * H) + " " + $ + "3", rows(screen));
		assertEquals("Total: " + $ + "3.5", text(screen, R.id.report_total_value));
	}
}
