package com.norvolin.wirelessmonitor.widgets;

import android.content.Context;
import android.widget.DatePicker;

/**
 * Date picker type named by MonitorDatePickerDialog.OnDateSetListener.
 */
public class MonitorDatePicker extends DatePicker {

	public MonitorDatePicker(Context context) {
		super(context);
	}
}
