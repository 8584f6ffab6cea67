package com.norvolin.wirelessmonitor.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog around a MonitorTimePicker. OK passes the picked time to the listener, Cancel only
 * closes. It is an AlertDialog rather than a TimePickerDialog because the platform dialog gives
 * no public access to its picker, which setIs24HourView needs.
 */
public class MonitorTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnTimeSetListener {
		void onTimeSet(MonitorTimePicker view, int hourOfDay, int minute);
	}

	private final MonitorTimePicker mTimePicker;
	private final OnTimeSetListener mCallBack;

	public MonitorTimePickerDialog(Context context, OnTimeSetListener callBack,
			int hourOfDay, int minute, boolean is24HourView) {
		super(context);
		mCallBack = callBack;
		mTimePicker = new MonitorTimePicker(context);
		mTimePicker.setIs24HourView(is24HourView);
		updateTime(hourOfDay, minute);
		setView(mTimePicker);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (mCallBack != null) {
			mTimePicker.clearFocus();
			mCallBack.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(),
					mTimePicker.getCurrentMinute());
		}
	}

	public void updateTime(int hourOfDay, int minute) {
		mTimePicker.setCurrentHour(hourOfDay);
		mTimePicker.setCurrentMinute(minute);
	}

	public void setIs24HourView(boolean is24HourView) {
		mTimePicker.setIs24HourView(is24HourView);
	}
}
