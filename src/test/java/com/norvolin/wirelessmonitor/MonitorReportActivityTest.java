/*
 * Seeds today's mobile traffic and per-app traffic for two installed packages, then opens the
 * report screen with the extras the app report entry uses. It checks the listed rows, the total
 * and the first row's icon. It then switches the flow to incoming and the period to this year
 * through the screen's own choosers, and checks the list again after each switch.
 */
package com.norvolin.wirelessmonitor;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.norvolin.wirelessmonitor.util.DateTimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.norvolin.wirelessmonitor.ReportScreens.H;
import static com.norvolin.wirelessmonitor.ReportScreens.MB;
import static com.norvolin.wirelessmonitor.ReportScreens.rows;
import static com.norvolin.wirelessmonitor.ReportScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class MonitorReportActivityTest {

	/** The intent the main grid's "app report" entry starts. */
	static Intent appReport() {
		// With type 3 and period 0 the screen opens on today, as the first subtitle check expects.
		return new Intent(RuntimeEnvironment.getApplication(), MonitorReportActivity.class)
				.putExtra("EXTRA_TYPE", 3).putExtra("EXTRA_PERIOD", 0);
	}

	@Test
	public void appReportListsEachAppWithItsTrafficAndTheOtherApps() throws Exception {
		long day = DateTimeUtil.getDayInterval(System.currentTimeMillis())[0];
		ReportScreens.mobile(day + H, 5 * MB, MB);
		ReportScreens.install("com.example.browser", 10011);
		ReportScreens.install("com.example.mail", 10012);
		// Browser 2.5 + 0.5 = 3 MB and mail 1 MB, out of the 6 MB mobile total, leave 2 MB for the
		// Other apps row; counting incoming alone leaves 5 - 2.5 - 1 = 1.5 MB.
		ReportScreens.app(10011, day + H, 5 * MB / 2, MB / 2);
		ReportScreens.app(10012, day + 2 * H, MB, 0);

		MonitorReportActivity report = ReportScreens.report(appReport());
		assertEquals("(Today)", text(report, R.id.sub_title_subtext));
		assertEquals("com.example.browser 3 MB|Other apps 2 MB|com.example.mail 1 MB", rows(report));
		assertEquals("Total: 6 MB", text(report, R.id.report_total_value));
		ListView list = (ListView) report.findViewById(R.id.report_tab_list);
		ImageView icon = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.table_item_icon);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertNotNull(icon.getDrawable());

		report.onTypeChoose(null);
		report.findViewById(R.id.extend_incoming).performClick();
		ReportScreens.settle(report);
		assertEquals("com.example.browser 2.5 MB|Other apps 1.5 MB|com.example.mail 1 MB", rows(report));
		assertEquals("Incoming: 5 MB", text(report, R.id.report_total_value));

		// Every record lies in today, so widening the period to this year leaves the incoming rows
		// unchanged.
		report.onTimeChoose(null);
		report.findViewById(R.id.extend_year).performClick();
		ReportScreens.settle(report);
		assertEquals("(This year)", text(report, R.id.sub_title_subtext));
		assertEquals("com.example.browser 2.5 MB|Other apps 1.5 MB|com.example.mail 1 MB", rows(report));
	}
}
