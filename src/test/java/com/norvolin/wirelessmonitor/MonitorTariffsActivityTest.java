/*
 * Drives the tariff list screen, its tab editor and the catalogue wizard under Robolectric to
 * check adding, renaming, activating, editing and deleting a user tariff. Each test builds every
 * activity by hand from the intent the previous screen recorded as started. It feeds results and
 * tab commands back as the framework or the editor would. The list controller kept in the field is
 * what save() cycles so the list rereads the database, and what the long-press helpers press on.
 * What the screens stored is read back through UserTariff and Alarms, after TestScreens.settle has
 * let background work and posted messages run.
 */
package com.norvolin.wirelessmonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvolin.wirelessmonitor.data.Alarm;
import com.norvolin.wirelessmonitor.data.Alarms;
import com.norvolin.wirelessmonitor.data.tariff.Tariff;
import com.norvolin.wirelessmonitor.data.tariff.UserTariff;
import com.norvolin.wirelessmonitor.data.tariff.UserTariffs;
import com.norvolin.wirelessmonitor.widgets.MonitorTimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tariff jobs from the tariff list. A TabHost starts no tab activities under Robolectric, so
 * each tab's activity is started with the intent the editor put in its tab, with the editor as its
 * parent, and the editor's command 302 (sent on Save and Back) is passed to the tabs as the editor
 * does; the tabs answer the editor with 303/304/305.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorTariffsActivityTest {

	/**
	 * JUnit makes a new instance for each test, so this stays null until a test or editFromList
	 * builds the list; save() refreshes the list only when it is set.
	 */
	private ActivityController<MonitorTariffsActivity> list;

	@Test
	public void addsFromTheCatalogueAndATapMakesOneTariffActiveWithItsAlarm() throws Exception {
		// The list is reached as a user reaches it: a click on the main grid's tariff item, then
		// the list built from the intent the main screen recorded.
		MonitorMainActivity main = Robolectric.buildActivity(MonitorMainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.main_grid);
		shadowOf(grid).performItemClick(shadowOf(grid).findIndexOfItemContainingText(main.getString(R.string.main_tariff)));
		list = Robolectric.buildActivity(MonitorTariffsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		// With no saved tariffs the list shows its empty notice; it turns GONE once rows exist and
		// VISIBLE again after the last delete.
		assertEquals(View.VISIBLE, list.get().findViewById(R.id.monitor_user_tariff_no_user_tariffs_notification_group).getVisibility());

		// The first options menu item and the add icon both start the editor in add mode, which
		// addFromCatalogue checks through EXTRA_EDIT_MODE.
		shadowOf(list.get()).clickMenuItem(Menu.FIRST);
		MonitorConnectTabActivity editor = addFromCatalogue(1, 0, 1); // United Kingdom, Thames Mobile, Monthly 2 GB
		save(editor, startTabs(editor));
		list.get().findViewById(R.id.tariff_add_icon).performClick();
		editor = addFromCatalogue(0, 1, 0); // Germany, Kiel Telekom, Data 500
		// Tapping the plan name opens a rename dialog; its positive button writes the new name
		// into the header, and that name is what the list shows after saving.
		editor.findViewById(R.id.header_plan_name).performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.username_edit)).setText("My data");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestScreens.settle();
		assertEquals("My data", ((TextView) editor.findViewById(R.id.header_plan_name)).getText().toString());
		save(editor, startTabs(editor));

		ListView rows = rows();
		assertEquals(View.GONE, list.get().findViewById(R.id.monitor_user_tariff_no_user_tariffs_notification_group).getVisibility());
		assertEquals("Monthly 2 GB", row(0).getText().toString());
		assertEquals("My data", row(1).getText().toString());
		// The first tariff saved into an empty list comes out checked; the second does not.
		assertTrue(row(0).isChecked());
		assertFalse(row(1).isChecked());
		// Included data is stored as a byte count: 524288000 is 500 × 1048576.
		assertEquals(524288000L, Long.parseLong(UserTariff.get(rows.getItemIdAtPosition(1)).getTariff().getIncl()));

		// A tap on an inactive row makes it the only active tariff and creates one automatic
		// alarm: monthly, mobile, at 90 percent.
		shadowOf(rows).performItemClick(1);
		TestScreens.settle();
		assertEquals(rows.getItemIdAtPosition(1), UserTariff.getEnabled().getId());
		assertTrue(row(1).isChecked());
		assertFalse(row(0).isChecked());
		List<Alarm> alarms = autoAlarms();
		assertEquals(1, alarms.size());
		assertEquals(Alarm.Period.Monthly, alarms.get(0).getPeriod());
		assertEquals(Alarm.Connection.Mobile, alarms.get(0).getConnection());
		assertEquals(Alarm.FlowUnit.Percentage, alarms.get(0).getFlowUnit());
		assertEquals(90f, alarms.get(0).getValue(), 0f);

		// A tap on the row that is already active turns it off, leaving no active tariff and
		// removing its automatic alarm.
		shadowOf(rows).performItemClick(1);
		TestScreens.settle();
		assertNull(UserTariff.getEnabled());
		assertFalse(row(1).isChecked());
		assertEquals(0, autoAlarms().size());
	}

	@Test
	public void editsTheMonthlyFeeAndBackAsksOnlyAfterAChange() throws Exception {
		// savedTariff stores the price as "1500" and the fee field shows "15", so prices are kept
		// in hundredths.
		long id = savedTariff();
		MonitorConnectTabActivity editor = editFromList(id);
		List<Activity> tabs = startTabs(editor);
		assertEquals("15", ((EditText) tabs.get(0).findViewById(R.id.monthly_fee)).getText().toString());
		// The tabs must hand their values to the editor before Back is judged; with nothing
		// changed, Back closes the editor without a dialog.
		command(tabs, editor);
		back(editor);
		// This null check works because editFromList clears the dialog record after the long-press
		// menu, so only a dialog the editor opened could be found.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(editor.isFinishing());

		editor = editFromList(id);
		tabs = startTabs(editor);
		((EditText) tabs.get(0).findViewById(R.id.monthly_fee)).setText("12.5");
		command(tabs, editor);
		back(editor);
		// After the fee changed, Back shows a question instead of finishing; its negative button
		// is pressed and editing goes on in the same editor.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertFalse(editor.isFinishing());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The second tab holds the start time; picking 21:00 there is saved as the tariff's day
		// hour 21.
		tabs.get(1).findViewById(R.id.btn_start_time).performClick();
		MonitorTimePickerDialog time = (MonitorTimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(21, 0);
		time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestScreens.settle();
		save(editor, tabs);
		assertEquals(12.5f, UserTariff.get(id).getTariff().getFloatMonthlyPrice(), 0f);
		assertEquals(21, UserTariff.get(id).getTariff().getDayhour());
	}

	@Test
	public void deletesAfterTheConfirmation() throws Exception {
		long id = savedTariff();
		list = Robolectric.buildActivity(MonitorTariffsActivity.class).setup();
		longPress(0);
		// In the row menu position 1 is delete, while position 0, used by editFromList, is edit.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation names the tariff, and the tariff stays stored until its positive button
		// is clicked.
		assertEquals("Delete the tariff Monthly 2 GB?", shadowOf(confirm).getMessage().toString());
		assertNotNull(UserTariff.get(id));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestScreens.settle();
		assertNull(UserTariff.get(id));
		assertEquals(View.VISIBLE, list.get().findViewById(R.id.monitor_user_tariff_no_user_tariffs_notification_group).getVisibility());
	}

	/** Starts the editor the list started, and the wizard it opens; picks a catalogue tariff. */
	private MonitorConnectTabActivity addFromCatalogue(int country, int operator, int tariff) throws Exception {
		Intent intent = shadowOf(list.get()).getNextStartedActivity();
		// With true as the default, a missing extra fails, so add mode must be sent as an explicit
		// false.
		assertFalse(intent.getBooleanExtra(MonitorTariffsActivity.EXTRA_EDIT_MODE, true));
		MonitorConnectTabActivity editor = Robolectric.buildActivity(MonitorConnectTabActivity.class, intent).setup().get();
		// The editor opens the wizard for a result; the wizard is built from that recorded intent.
		ShadowActivity.IntentForResult start = shadowOf(editor).getNextStartedActivityForResult();
		Activity wizard = Robolectric.buildActivity(MonitorConnectUpdateTariffActivity.class, start.intent).setup().get();
		// Picks country, operator and tariff by position in that order, settling after each so
		// whatever a selection posts runs before the next spinner is set.
		for (int[] pick : new int[][] { { R.id.spinner_country, country }, { R.id.spinner_operator, operator },
				{ R.id.spinner_tariff, tariff } }) {
			((Spinner) wizard.findViewById(pick[0])).setSelection(pick[1]);
			TestScreens.settle();
		}
		wizard.findViewById(R.id.fun_btn_next).performClick();
		// Hands the wizard's result code and intent back to the editor as the framework would on
		// return.
		shadowOf(editor).receiveResult(start.intent, shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());
		return editor;
	}

	private MonitorConnectTabActivity editFromList(long id) throws Exception {
		list = Robolectric.buildActivity(MonitorTariffsActivity.class).setup();
		// Clears earlier dialogs so getLatestAlertDialog returns the row menu the long press
		// opens.
		ShadowDialog.reset();
		longPress(0);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		// Cleared again after the menu choice so later checks see only dialogs the editor opens.
		ShadowDialog.reset();
		Intent intent = shadowOf(list.get()).getNextStartedActivity();
		assertTrue(intent.getBooleanExtra(MonitorTariffsActivity.EXTRA_EDIT_MODE, false));
		assertEquals(id, intent.getLongExtra(MonitorTariffsActivity.EXTRA_USER_TARIFF_ID, -1));
		return Robolectric.buildActivity(MonitorConnectTabActivity.class, intent).setup().get();
	}

	/** Each tab's activity, started with its tab's intent and the editor as parent. */
	private static List<Activity> startTabs(MonitorConnectTabActivity editor) throws Exception {
		List<Activity> tabs = new ArrayList<Activity>();
		// Tags are visited in this order, so tabs.get(0) is the TAG_MONTHLY_PAY tab, 1 the
		// TAG_OFF_PICK tab and 2 the TAG_DATA_RND tab, the indexes the tests use.
		for (String tag : new String[] { MonitorConnectTabActivity.TAG_MONTHLY_PAY,
				MonitorConnectTabActivity.TAG_OFF_PICK, MonitorConnectTabActivity.TAG_DATA_RND }) {
			Intent intent = shadowOf(shadowOf(editor.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
			@SuppressWarnings("unchecked")
			Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<Activity> tab = Robolectric.buildActivity(type, intent);
			// The parent is set before setup so the tab already sees the editor as its parent
			// while it is created.
			shadowOf(tab.get()).setParent(editor);
			tabs.add(tab.setup().get());
		}
		return tabs;
	}

	/** What the editor's RequestDataFromTabs sends each tab. */
	private static void command(List<Activity> tabs, Activity editor) {
		// Each tab answers COMMAND_GET_TARIFF by handing its fields to the editor; Save and the
		// Back check both depend on this having run.
		for (Activity tab : tabs) {
			((MonitorCommandInterface) tab).interTabCommand(editor, new Intent().putExtra(
					MonitorConnectTabActivity.INTENT_COMMAND, MonitorConnectTabActivity.COMMAND_GET_TARIFF));
		}
	}

	private void save(Activity editor, List<Activity> tabs) throws Exception {
		// Sending the command first gives the editor the tabs' current values before Save stores
		// them.
		command(tabs, editor);
		editor.findViewById(R.id.fun_btn_save).performClick();
		assertTrue(editor.isFinishing());
		if (list != null) {
			// Pausing and resuming the list makes it reread the tariffs, as returning from the
			// editor would.
			list.pause().resume();
			TestScreens.settle();
		}
	}

	private static void back(Activity editor) {
		// Back is sent as a down then an up event, the pair a key press produces.
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private long savedTariff() {
		// Fills a 2 GB monthly plan from the defaults: price in hundredths, included data 2 ×
		// 1073741824 bytes, data unit 1073741824 bytes.
		UserTariff userTariff = UserTariff.getDefaultValues();
		Tariff tariff = Tariff.getDefaultValues();
		tariff.setName("Monthly 2 GB");
		tariff.setMonthlyPrice("1500");
		tariff.setIncl("2147483648");
		tariff.setDataUnit("1073741824");
		tariff.setAdditionalDataPrice("1000");
		tariff.setDataBlockSize(1048576);
		userTariff.setTariff(tariff);
		userTariff.saveOrUpdate();
		// Making it active matters to longPress, which requires an active tariff before and after
		// the press.
		UserTariffs.setChecked(userTariff.getId());
		return userTariff.getId();
	}

	/** A long press opens the row's menu and leaves which tariff is active as it was. */
	private void longPress(int position) throws Exception {
		TestScreens.settle();
		// A tap on the active row would turn it off, so an unchanged active tariff shows the press
		// was taken only as a long press.
		UserTariff active = UserTariff.getEnabled();
		TestScreens.longPress(rows(), position);
		TestScreens.settle();
		assertNotNull("the press also tapped the row", UserTariff.getEnabled());
		assertEquals(active.getId(), UserTariff.getEnabled().getId());
	}

	private ListView rows() {
		return (ListView) list.get().findViewById(R.id.monitor_user_tariff_list);
	}

	private CheckedTextView row(int position) {
		// getChildAt counts from the first row on screen, so positions match only while the list
		// is scrolled to the top.
		return (CheckedTextView) rows().getChildAt(position).findViewById(R.id.tariff_list_item_name);
	}

	private static List<Alarm> autoAlarms() {
		List<Alarm> alarms = new ArrayList<Alarm>();
		for (Alarm alarm : Alarms.listAutoCreated()) {
			alarms.add(alarm);
		}
		return alarms;
	}
}
