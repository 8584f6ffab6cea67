/*
 * Drives the alarm list and the add/edit screen under Robolectric. Alarms are created through the
 * options menu and edited or deleted through a row's long-press dialog, and a tap on a row toggles
 * its enabled state. openAdd takes the intent the list started and builds MonitorAlarmsAddActivity
 * from it by hand, because Robolectric only records started activities. save then fills in the
 * value, presses save and expects the screen to finish. Rows are checked as CheckedTextViews taken
 * new from the list's adapter, so they reflect the stored alarms.
 */
package com.norvolin.wirelessmonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.norvolin.wirelessmonitor.data.Alarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonitorAlarmsActivityTest {

	@Test
	public void addEditDeleteAlarms() throws Exception {
		MonitorAlarmsActivity list = Robolectric.buildActivity(MonitorAlarmsActivity.class).setup().get();
		assertEquals(View.VISIBLE, list.findViewById(R.id.monitor_alarm_no_alarms_notification_group).getVisibility());

		MonitorAlarmsAddActivity add = openAdd(list, null);
		// Choosing cost hides the unit selector and choosing traffic shows it again, so units
		// apply only to traffic alarms.
		click(add, R.id.alarm_add_cost);
		assertEquals(View.GONE, add.findViewById(R.id.alarm_add_unit_layout).getVisibility());
		click(add, R.id.alarm_add_traffic, R.id.alarm_add_mobile, R.id.alarm_add_daily, R.id.alarm_add_mb);
		assertEquals(View.VISIBLE, add.findViewById(R.id.alarm_add_unit_layout).getVisibility());
		save(add, "10");
		add = openAdd(list, null);
		click(add, R.id.alarm_add_wifi, R.id.alarm_add_monthly, R.id.alarm_add_gb);
		save(add, "1");
		ListView lv = (ListView) list.findViewById(R.id.monitor_alarm_list);
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.monitor_alarm_no_alarms_notification_group).getVisibility());
		// Row text combines kind, period and threshold: daily, MB, 10 reads "Traffic Today over 10
		// MB"; monthly, GB, 1 reads "Traffic This month over 1 GB". The Wi-Fi choice does not show
		// in the text.
		assertEquals("Traffic Today over 10 MB", row(lv, 0).getText().toString());
		assertEquals("Traffic This month over 1 GB", row(lv, 1).getText().toString());
		// A newly saved alarm is listed as enabled.
		assertTrue(row(lv, 0).isChecked());

		// edit the first: the form holds its values; Back with a change asks first
		add = openAdd(list, 0);
		// Editing position 0 loads that alarm's stored value and unit into the form.
		EditText value = (EditText) add.findViewById(R.id.alarm_value);
		assertEquals("10", value.getText().toString());
		assertTrue(add.findViewById(R.id.alarm_add_mb).isSelected());
		value.setText("20");
		// Back after changing the value to 20 must ask for confirmation and keep the screen open;
		// the negative button is then pressed, and the edit is saved through the same screen.
		add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertFalse(add.isFinishing());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Saving over the first alarm replaces it: its text changes and the count stays 2.
		save(add, "20");
		assertEquals("Traffic Today over 20 MB", row(lv, 0).getText().toString());
		assertEquals(2, lv.getAdapter().getCount());

		// delete the second after confirming
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, lv.getItemIdAtPosition(1));
		// Item 1 of the long-press dialog asks to delete; nothing is removed until the
		// confirmation's positive button is pressed.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(2, lv.getAdapter().getCount());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestScreens.settle();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Traffic Today over 20 MB", row(lv, 0).getText().toString());
	}

	@Test
	public void tapTogglesEnabledAndALongPressOnlyOpensTheMenu() throws Exception {
		// Stored directly with enabled set, so the list starts with one checked row.
		Alarm alarm = Alarm.getDefaultValues();
		alarm.setEnabled(true);
		alarm.save();
		MonitorAlarmsActivity list = Robolectric.buildActivity(MonitorAlarmsActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.monitor_alarm_list);
		TestScreens.settle();
		// A long press must only open the menu dialog and must leave the stored alarm enabled.
		TestScreens.longPress(lv, 0);
		TestScreens.settle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(Alarm.get(alarm.getId()).isEnabled());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		CheckedTextView item = row(lv, 0);
		// Each tap flips both the row's check mark and the stored enabled flag; the second tap
		// returns both to enabled.
		lv.performItemClick(item, 0, alarm.getId());
		TestScreens.settle();
		assertFalse(item.isChecked());
		assertFalse(Alarm.get(alarm.getId()).isEnabled());
		lv.performItemClick(item, 0, alarm.getId());
		assertTrue(item.isChecked());
		assertTrue(Alarm.get(alarm.getId()).isEnabled());
	}

	/**
	 * Builds a new row view from the adapter each time, so the result shows the adapter's current
	 * data rather than what the ListView last laid out.
	 */
	private static CheckedTextView row(ListView lv, int pos) {
		return (CheckedTextView) lv.getAdapter().getView(pos, null, lv);
	}

	/**
	 * A null editPos adds through options menu item Menu.FIRST; a position edits through item 0 of
	 * that row's long-press dialog. Either way, the list's next started intent is used to build
	 * the add screen.
	 */
	private static MonitorAlarmsAddActivity openAdd(MonitorAlarmsActivity list, Integer editPos) {
		if (editPos == null) {
			shadowOf(list).clickMenuItem(Menu.FIRST);
		} else {
			ListView lv = (ListView) list.findViewById(R.id.monitor_alarm_list);
			lv.getOnItemLongClickListener().onItemLongClick(lv, null, editPos, lv.getItemIdAtPosition(editPos));
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		}
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(MonitorAlarmsAddActivity.class, intent).setup().get();
	}

	private static void click(MonitorAlarmsAddActivity add, int... ids) {
		for (int id : ids) add.findViewById(id).performClick();
	}

	/**
	 * Clearing the field first checks that save is disabled on empty input; a successful save must
	 * finish the add screen.
	 */
	private static void save(MonitorAlarmsAddActivity add, String value) throws Exception {
		EditText text = (EditText) add.findViewById(R.id.alarm_value);
		text.setText("");
		assertFalse(add.findViewById(R.id.fun_btn_save).isEnabled());
		text.setText(value);
		add.findViewById(R.id.fun_btn_save).performClick();
		assertTrue(add.isFinishing());
		TestScreens.settle();
	}
}
