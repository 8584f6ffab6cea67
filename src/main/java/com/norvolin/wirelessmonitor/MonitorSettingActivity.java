/*
 * Builds the settings screen in code as three categories holding six list preferences: week start,
 * traffic unit, screen orientation, main-screen period, notification type and service interval.
 * Each preference is seeded from the current value in SettingsUtil, or from SchedulerUtility for
 * the interval, and shows a readable label as its summary. Its change listener maps the new value
 * back to an index and refreshes that summary. A notification change also posts a message to a
 * handler, which shows or hides the traffic notification. On resume and pause the activity adjusts
 * the running-activity counter shared with AbstractCounterActivity, and on resume it also checks
 * screen orientation and refreshes the scheduler interval.
 */
package com.norvolin.wirelessmonitor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvolin.wirelessmonitor.util.SchedulerUtility;
import com.norvolin.wirelessmonitor.util.SettingsUtil;
import com.norvolin.wirelessmonitor.widgets.MonitorListPreference;

public class MonitorSettingActivity extends PreferenceActivity {
	/**
	 * The only message code the handler acts on; its obj carries a notification type index as an
	 * Integer.
	 */
	private static final int MESSAGE_ID_UPDATE_NOTIFICAION = 1;
	private MonitorListPreference prefBeginingOfTheWeek;
	private MonitorListPreference prefMainScreenPeriod;
	private MonitorListPreference prefNotification;
	private MonitorListPreference prefTrafficUnit;
	private MonitorListPreference prefServiceInterval;
	private MonitorListPreference prefScreenOrientation;
	
	/**
	 * Readable labels looked up by the same index passed to setValueIndex, so each array must be
	 * ordered like the entries of its preference.
	 */
	private String[] prefBeginingOfTheWeekReadableValues;
	private String[] prefMainScreenPeriodReadableValues;
	private String[] prefTrafficUnitReadableValues;
	private String[] prefScreenOrientationValues;
	private String[] prefServiceIntervalValues;
	private String[] prefNotificationValues;

	/**
	 * Built with no looper, so it is bound to the thread that creates the activity, and messages
	 * run after the posting listener has returned. The index picks a NotificationType constant:
	 * DISABLE hides the traffic notification, and any other type shows it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_ID_UPDATE_NOTIFICAION:
				int index = (Integer)msg.obj;
				SettingsUtil.NotificationType notificationType = SettingsUtil.NotificationType.values()[index];
				if (notificationType == SettingsUtil.NotificationType.DISABLE) {
					MonitorUtil.hideTrafficNotification();
				} else {
					MonitorUtil.showTrafficNotification();
				}
				break;
			}
		}
		
	};
	
	public void onHomeClick(View aView) {
		MonitorUtil.goHome(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the increment in onResume, so the shared static counter goes up and down
		// once for each resume and pause of this screen.
		AbstractCounterActivity.sRunningActivityCounter--;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MonitorUtil.checkScreenOrientation(this);
		AbstractCounterActivity.sRunningActivityCounter++;
		// Runs on every resume, so the scheduler interval is updated each time this screen comes
		// to the front.
		SchedulerUtility.updateInterval(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		// Orientation is checked before super.onCreate as well as on every resume.
		MonitorUtil.checkScreenOrientation(this);
		super.onCreate(aSavedInstanceState);

		prefBeginingOfTheWeekReadableValues = getResources().getStringArray(
				R.array.settings_begining_of_the_week);
		prefMainScreenPeriodReadableValues = getResources().getStringArray(
				R.array.settings_main_screen_period);
		prefTrafficUnitReadableValues = getResources().getStringArray(
				R.array.settings_traffic_unit);
		prefScreenOrientationValues = getResources().getStringArray(
				R.array.settings_screen_orientation);
		prefServiceIntervalValues = getResources().getStringArray(
				R.array.frequency_texts);
		prefNotificationValues = getResources().getStringArray(
				R.array.settings_notification);

		// The preferences sit inside a custom root layout. The inflated ListView is given
		// android.R.id.list, the id PreferenceActivity looks up. The screen is then bound to it
		// and its adapter set by hand before the screen is registered.
		LinearLayout rootLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.monitor_setting, null);
		LinearLayout preferenceLayout = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.monitor_setting_listview, null);
		ListView l = ((ListView) preferenceLayout.getChildAt(0));
		l.setId(android.R.id.list);

		PreferenceScreen preferenceScreen = createPreferenceHierarchy();
		preferenceScreen.bind(l);
		l.setAdapter(preferenceScreen.getRootAdapter());

		rootLayout.addView(preferenceLayout);
		setContentView(rootLayout);
		setPreferenceScreen(preferenceScreen);

	}

	private PreferenceScreen createPreferenceHierarchy() {
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(
				this);
		PreferenceCategory category;

		category = new PreferenceCategory(this);
		category.setTitle(R.string.settings_category_general);
		category.setLayoutResource(R.layout.preference_category);
		root.addPreference(category);

		// The enum ordinal serves as the index into both the entries array and the readable
		// labels, so the enum order must match the order of the week-start arrays.
		int prefBeginingOfTheWeekIndex = SettingsUtil
				.getBeginingOfTheWeek().ordinal();
		prefBeginingOfTheWeek = new MonitorListPreference(this);
		prefBeginingOfTheWeek.setKey(SettingsUtil.PREF_SETTINGS_BEGINING_OF_THE_WEEK);
		prefBeginingOfTheWeek
				.setTitle(R.string.settings_begining_of_the_week);
		prefBeginingOfTheWeek
				.setDialogTitle(R.string.settings_begining_of_the_week);
		prefBeginingOfTheWeek
				.setEntries(R.array.settings_begining_of_the_week);
		prefBeginingOfTheWeek
				.setEntryValues(R.array.settings_begining_of_the_week_values);
		prefBeginingOfTheWeek.setLayoutResource(R.layout.preference);
		prefBeginingOfTheWeek.setValueIndex(prefBeginingOfTheWeekIndex);
		prefBeginingOfTheWeek
				.setSummary(prefBeginingOfTheWeekReadableValues[prefBeginingOfTheWeekIndex]);
		prefBeginingOfTheWeek
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// The new value is a string from the entry-values resource, parsed as an
						// int and used as a label index; for example "1" shows the second label.
						// This holds only if those values are the decimal indices 0, 1, ... in
						// entry order.
						int idx = Integer.parseInt((String) newValue);
						preference
								.setSummary(prefBeginingOfTheWeekReadableValues[idx]);
						return true;
					}
				});
		root.addPreference(prefBeginingOfTheWeek);

		int prefTrafficUnitIndex = SettingsUtil.getTrafficUnit().ordinal();
		prefTrafficUnit = new MonitorListPreference(this);
		prefTrafficUnit.setKey(SettingsUtil.PREF_SETTINGS_TRAFFIC_UNIT);
		prefTrafficUnit.setTitle(R.string.settings_traffic_unit);
		prefTrafficUnit.setDialogTitle(R.string.settings_traffic_unit);
		prefTrafficUnit.setEntries(R.array.settings_traffic_unit);
		prefTrafficUnit.setEntryValues(R.array.settings_traffic_unit_values);
		prefTrafficUnit.setLayoutResource(R.layout.preference);
		prefTrafficUnit.setValueIndex(prefTrafficUnitIndex);
		prefTrafficUnit.setSummary(prefTrafficUnitReadableValues[prefTrafficUnitIndex]);
		prefTrafficUnit
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						int idx = Integer.parseInt((String) newValue);
						preference.setSummary(prefTrafficUnitReadableValues[idx]);
						return true;
					}
				});
		root.addPreference(prefTrafficUnit);
		// Unlike the other lists, the orientation index comes from SettingsUtil and not from an
		// enum ordinal. The change listener maps the value string back to an index through the
		// overload that takes a String.
		final int prefScreenOrientationIndex = SettingsUtil.getSelectScreenOrientation();
		prefScreenOrientation = new MonitorListPreference(this);
		prefScreenOrientation.setKey(SettingsUtil.PREF_SETTINGS_SCREEN_ORIENTATION);
		prefScreenOrientation.setTitle(R.string.settings_screen_orientation);
		prefScreenOrientation.setDialogTitle(R.string.settings_screen_orientation);
		prefScreenOrientation.setEntries(R.array.settings_screen_orientation);
		prefScreenOrientation.setEntryValues(R.array.ettings_screen_orientation_values);
		prefScreenOrientation.setLayoutResource(R.layout.preference);
		prefScreenOrientation.setValueIndex(prefScreenOrientationIndex);
		prefScreenOrientation.setSummary(prefScreenOrientationValues[prefScreenOrientationIndex]);
		prefScreenOrientation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						int index = SettingsUtil.getSelectScreenOrientation((String)newValue);
						preference
								.setSummary(prefScreenOrientationValues[index]);
						return true;
					}
		});
		root.addPreference(prefScreenOrientation);

		category = new PreferenceCategory(this);
		category.setTitle(R.string.settings_category_reporting_period);
		category.setLayoutResource(R.layout.preference_category);
		root.addPreference(category);

		int prefMainScreenPeriodIndex = SettingsUtil.getMainScreenPeriod()
				.ordinal();
		prefMainScreenPeriod = new MonitorListPreference(this);
		prefMainScreenPeriod.setKey(SettingsUtil.PREF_SETTINGS_MAIN_SCREEN_PERIOD);
		prefMainScreenPeriod.setTitle(R.string.settings_main_screen_period);
		prefMainScreenPeriod
				.setDialogTitle(R.string.settings_main_screen_period);
		prefMainScreenPeriod.setEntries(R.array.settings_main_screen_period);
		prefMainScreenPeriod
				.setEntryValues(R.array.settings_main_screen_period_values);
		prefMainScreenPeriod.setLayoutResource(R.layout.preference);
		prefMainScreenPeriod.setValueIndex(prefMainScreenPeriodIndex);
		prefMainScreenPeriod
				.setSummary(prefMainScreenPeriodReadableValues[prefMainScreenPeriodIndex]);
		prefMainScreenPeriod
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						int idx = Integer.parseInt((String) newValue);
						preference
								.setSummary(prefMainScreenPeriodReadableValues[idx]);
						return true;
					}
				});

		root.addPreference(prefMainScreenPeriod);

		// The stored notification type as an index; it both selects the list entry and is the
		// index the handler later applies to NotificationType.values().
		final int prefNotificationIndex = SettingsUtil.getNotificationTypeIndex();
		prefNotification = new MonitorListPreference(this);
		prefNotification.setKey(SettingsUtil.PREF_SETTINGS_NOTIFICATION_TYPE);
		prefNotification.setTitle(R.string.settings_notification);
		prefNotification.setDialogTitle(R.string.settings_notification);
		prefNotification.setEntries(R.array.settings_notification);
		prefNotification.setEntryValues(R.array.settings_notification_values);
		prefNotification.setLayoutResource(R.layout.preference);
		prefNotification.setValueIndex(prefNotificationIndex);
		prefNotification.setSummary(prefNotificationValues[prefNotificationIndex]);
		prefNotification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				final String value = (String)newValue;
				final int index = SettingsUtil.getNotificationTypeIndex(value);
				preference.setSummary(prefNotificationValues[index]);
				// Show or hide is posted to the handler instead of being done inside the listener,
				// so it runs after the listener has returned true and the change is accepted.
				mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_ID_UPDATE_NOTIFICAION, Integer.valueOf(index)));
				return true;
			}
		});
		root.addPreference(prefNotification);
		
		category = new PreferenceCategory(this);
		category.setTitle(R.string.settings_category_service_synchronization);
		category.setLayoutResource(R.layout.preference_category);
		root.addPreference(category);

		// The selected interval is derived from the scheduler's current slow frequency rather than
		// from the stored preference, so the list always opens on the interval the scheduler is
		// using.
		int prefServiceIntervalIndex = SettingsUtil
				.getServiceIntervalIndex(SchedulerUtility.getSlowFrequenct(this));
		prefServiceInterval = new MonitorListPreference(this);
		prefServiceInterval.setKey(SettingsUtil.PREF_SETTINGS_SERVICE_INTERVAL);
		prefServiceInterval.setTitle(R.string.settings_service_interval);
		prefServiceInterval
				.setDialogTitle(R.string.settings_service_interval);
		prefServiceInterval.setEntries(R.array.frequency_texts);
		prefServiceInterval.setEntryValues(R.array.frequency_values);
		prefServiceInterval.setLayoutResource(R.layout.preference);
		prefServiceInterval.setValueIndex(prefServiceIntervalIndex);
		prefServiceInterval
				.setSummary(prefServiceIntervalValues[prefServiceIntervalIndex]);
		prefServiceInterval
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// Maps the chosen frequency value string to its index and shows the
						// matching frequency text as the summary.
						preference.setSummary(prefServiceIntervalValues[SettingsUtil
								.getServiceIntervalIndex((String) newValue)]);
						return true;
					}
				});

		root.addPreference(prefServiceInterval);

		return root;
	}
}
