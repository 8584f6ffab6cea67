package com.norvolin.wirelessmonitor.widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * Platform date picker dialog that hands the date chosen with OK on to its own listener type.
 * updateDate is inherited.
 */
public class MonitorDatePickerDialog extends DatePickerDialog {

	public interface OnDateSetListener {
		/**
		 * view is always null: the platform dialog shows a plain DatePicker. monthOfYear is
		 * zero-based, as in Calendar.MONTH.
		 */
		void onDateSet(MonitorDatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	public MonitorDatePickerDialog(Context context, final OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				if (callBack != null) {
					callBack.onDateSet(null, year, monthOfYear, dayOfMonth);
				}
			}
		}, year, monthOfYear, dayOfMonth);
	}
}
