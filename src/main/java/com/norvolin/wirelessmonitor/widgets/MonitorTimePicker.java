/*
 * TimePicker subclass built in code from a Context alone, as MonitorTimePickerDialog does.
 */
package com.norvolin.wirelessmonitor.widgets;

import android.content.Context;
import android.widget.TimePicker;

/**
 * Time picker shown by MonitorTimePickerDialog.
 */
public class MonitorTimePicker extends TimePicker {

	public MonitorTimePicker(Context context) {
		super(context);
	}
}
