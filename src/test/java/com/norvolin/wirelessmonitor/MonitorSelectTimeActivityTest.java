/*
 * Opens the custom period picker from the tab screen's time chooser, sets its start and end
 * through date picker dialogs, and checks the warning and the OK button for bad ranges. A
 * confirmed picker finishes, its result code is handed back to the tab screen, and a new tab
 * screen then reports the Mobile tab for the saved range. Two ranges are checked: one over 31
 * days, listed by month, and a few days until today, listed by day and still ending at the current
 * time.
 */
package com.norvolin.wirelessmonitor;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.norvolin.wirelessmonitor.util.DateTimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static com.norvolin.wirelessmonitor.ReportScreens.H;
import static com.norvolin.wirelessmonitor.ReportScreens.MB;
import static com.norvolin.wirelessmonitor.ReportScreens.report;
import static com.norvolin.wirelessmonitor.ReportScreens.rows;
import static com.norvolin.wirelessmonitor.ReportScreens.tab;
import static com.norvolin.wirelessmonitor.ReportScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReportScreens.ClearableTabHost.class)
public class MonitorSelectTimeActivityTest {
	/**
	 * The tab screen that launched the picker; confirm sends the result to it and then replaces it
	 * with a new one.
	 */
	private MonitorReportTabActivity tabs;
	private ShadowActivity.IntentForResult request;

	private MonitorSelectTimeActivity openPicker() {
		tabs = Robolectric.buildActivity(MonitorReportTabActivity.class).setup().get();
		tabs.onTimeChoose(null);
		tabs.findViewById(R.id.extend_custom).performClick();
		request = shadowOf(tabs).getNextStartedActivityForResult();
		return Robolectric.buildActivity(MonitorSelectTimeActivity.class, request.intent).setup().get();
	}

	/**
	 * Clicks the date field, moves the dialog it opens to the given time's year, month and day,
	 * and presses its positive button. The looper is then idled so the picker handles the choice.
	 * Only the calendar day of the given time is used.
	 */
	private static void pick(MonitorSelectTimeActivity picker, int field, long date) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date);
		picker.findViewById(field).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** OK on the picker, its result back to the tab screen, and the Mobile tab it then gives. */
	private MonitorReportActivity confirm(MonitorSelectTimeActivity picker) throws Exception {
		picker.findViewById(R.id.fun_btn_ok).performClick();
		assertTrue(picker.isFinishing());
		shadowOf(tabs).receiveResult(request.intent, shadowOf(picker).getResultCode(), null);
		tabs = Robolectric.buildActivity(MonitorReportTabActivity.class).setup().get();
		return report(tab(tabs, "Mobile"));
	}

	@Test
	public void customPeriodsArePickedSavedAndReported() throws Exception {
		long today = DateTimeUtil.getDayInterval(System.currentTimeMillis())[0];
		Calendar head = Calendar.getInstance();
		head.setTimeInMillis(today);
		head.add(Calendar.MONTH, -2);
		head.set(Calendar.DAY_OF_MONTH, 12);
		// Twenty days before this month's first day always lands in the previous month, between
		// the head two months back and today.
		long middle = DateTimeUtil.getMonthInterval(today)[0] - 20 * 24 * H;
		ReportScreens.mobile(head.getTimeInMillis() + 10 * H, 2 * MB, 0);
		ReportScreens.mobile(middle, MB, 0);
		ReportScreens.mobile(today + 5 * H, 3 * MB, 0);

		MonitorSelectTimeActivity picker = openPicker();
		View ok = picker.findViewById(R.id.fun_btn_ok);
		// A start after today is rejected: the warning text and layout appear and OK is disabled.
		pick(picker, R.id.time_select_start, today + 2 * 24 * H);
		assertEquals(picker.getString(R.string.report_warning_incorrect_time_period), text(picker, R.id.time_warning));
		assertEquals(View.VISIBLE, picker.findViewById(R.id.time_warning_layout).getVisibility());
		assertFalse(ok.isEnabled());
		// About four years back is rejected as too long, and nothing has been saved to the period
		// preferences yet.
		pick(picker, R.id.time_select_start, today - 4 * 365 * 24 * H);
		assertEquals(picker.getString(R.string.report_warning_period_is_too_long), text(picker, R.id.time_warning));
		assertFalse(ok.isEnabled());
		assertEquals(0, MonitorUtil.getPreferemcesLong("traffic period start time"));

		// over 31 days: day head, whole middle month, day tail
		pick(picker, R.id.time_select_start, head.getTimeInMillis());
		pick(picker, R.id.time_select_end, today);
		assertTrue(ok.isEnabled());
		MonitorReportActivity report = confirm(picker);
		assertEquals("(" + DateTimeUtil.formatDate(head.getTimeInMillis()) + " - " + DateTimeUtil.formatDate(today) + ")",
				text(tabs, R.id.sub_title_subtext));
		// One row per month: 2 MB in the head month, 1 MB in the middle month and 3 MB in this
		// month.
		assertEquals(DateTimeUtil.formatDateNoDay(head.getTimeInMillis()) + " 2 MB|"
				+ DateTimeUtil.formatDateNoDay(middle) + " 1 MB|" + DateTimeUtil.formatDateNoDay(today) + " 3 MB", rows(report));

		// a few days, until today
		long before = DateTimeUtil.getDayInterval(today - 36 * H)[0];
		ReportScreens.mobile(before + H, MB, MB / 2);
		picker = openPicker();
		pick(picker, R.id.time_select_start, before);
		picker.findViewById(R.id.time_set_today).performClick();
		// After the today button is pressed, the end field shows the daily period label instead of
		// a date.
		assertEquals(picker.getString(R.string.alarms_period_daily), text(picker, R.id.time_select_end));
		report = confirm(picker);
		assertEquals(DateTimeUtil.formatDateNoYear(before) + " 1.5 MB|"
				+ DateTimeUtil.formatDateNoYear(today) + " 3 MB", rows(report));
		assertEquals("Total: 4.5 MB", text(report, R.id.report_total_value));
		// until today: the saved period goes on ending now
		Thread.sleep(1100);
		// The check comes more than a second after confirming, so it shows the end is taken at the
		// time it is read, not at confirm time.
		assertTrue(MonitorUtil.getTrafficCustomPeriod()[1] > System.currentTimeMillis() - 1000);
	}
}
