package com.norvolin.wirelessmonitor.widgets;

import android.content.Context;
import android.preference.ListPreference;

/**
 * List preference of the settings screen, built in code.
 */
public class MonitorListPreference extends ListPreference {

	public MonitorListPreference(Context context) {
		super(context);
	}
}
