/*
 * Lets the user choose a start and end date for a custom report period, either for applications or
 * for network traffic as picked by an intent extra, and stores it through MonitorUtil when OK is
 * pressed. The start defaults to the first traffic date from ReportApps or ReportNetworks and the
 * end to the current time. Tapping a date label opens a date picker dialog through showDialog,
 * onCreateDialog and onPrepareDialog. The dialog's listener writes the picked day into calStart or
 * calEnd and into the mLast* fields. Every change runs checkTimePeriod, which enables or disables
 * OK. The calendars and last picks survive recreation through the saved-instance bundle.
 */
package com.norvolin.wirelessmonitor;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.norvolin.wirelessmonitor.data.ReportApps;
import com.norvolin.wirelessmonitor.data.ReportNetworks;
import com.norvolin.wirelessmonitor.util.DateTimeUtil;
import com.norvolin.wirelessmonitor.widgets.MonitorDatePicker;
import com.norvolin.wirelessmonitor.widgets.MonitorDatePickerDialog;

import java.util.Calendar;

public class MonitorSelectTimeActivity extends AbstractCounterActivity implements
		View.OnClickListener {
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog; any
	 * other id throws.
	 */
	private static final int DATE_DIALOG_START = 0;
	private static final int DATE_DIALOG_END = 1;
	private static final String INSTANCE_STATE_BUNDLE_KEY_LAST_START = "lastStart";
	private static final String INSTANCE_STATE_BUNDLE_KEY_LAST_END = "lastEnd";
	private static final String INSTANCE_STATE_BUNDLE_KEY_CAL_START = "calStart";
	private static final String INSTANCE_STATE_BUNDLE_KEY_CAL_END = "calEnd";
	private CheckedTextView mSetTodayCheck;
    
	private TextView mTimeStart;
	private TextView mTimeEnd;

	private TextView mWarning;
	private Calendar calStart;
	private Calendar calEnd;
	
	/**
	 * Report kind read from the intent extra, -1 when the extra is absent; onCreate and the OK
	 * handler throw for any value other than the two known sources.
	 */
	private int mSource = -1;
	
	/**
	 * Last date picked in each dialog, with the month zero-based as in Calendar.MONTH;
	 * Integer.MIN_VALUE means nothing was picked yet, which onPrepareDialog tests to fall back to
	 * the stored custom period.
	 */
	private int mLastStartY = Integer.MIN_VALUE;
	private int mLastStartM = Integer.MIN_VALUE;
	private int mLastStartD = Integer.MIN_VALUE;
	private int mLastEndY = Integer.MIN_VALUE;
	private int mLastEndM = Integer.MIN_VALUE;
	private int mLastEndD = Integer.MIN_VALUE;
	
	
	/**
	 * Receives the start dialog's result: it records the pick, moves calStart to that day,
	 * refreshes the label and revalidates the period.
	 */
	private MonitorDatePickerDialog.OnDateSetListener mStartDateSetListener = new MonitorDatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(MonitorDatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			mLastStartY = year;
			mLastStartM = monthOfYear;
			mLastStartD = dayOfMonth;
			

			// Only the date fields are set, so calStart keeps its time of day; checkTimePeriod
			// compares day starts, so the leftover time does not change the outcome.
			calStart.set(Calendar.YEAR, mLastStartY);
			calStart.set(Calendar.MONTH, mLastStartM);
			calStart.set(Calendar.DAY_OF_MONTH, mLastStartD);

			mTimeStart.setText(DateTimeUtil.formatDate(calStart.getTimeInMillis()));
			
			checkTimePeriod();
		}
	};
	
	/**
	 * Mirror of the start listener for calEnd, the end label and the mLastEnd* fields.
	 */
	private MonitorDatePickerDialog.OnDateSetListener mEndDateSetListener = new MonitorDatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(MonitorDatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			mLastEndY = year;
			mLastEndM = monthOfYear;
			mLastEndD = dayOfMonth;
			

			calEnd.set(Calendar.YEAR, mLastEndY);
			calEnd.set(Calendar.MONTH, mLastEndM);
			calEnd.set(Calendar.DAY_OF_MONTH, mLastEndD);

			mTimeEnd.setText(DateTimeUtil.formatDate(calEnd.getTimeInMillis()));
			
			checkTimePeriod();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor_select_time);

		// capture our View elements
		mTimeStart = (TextView) findViewById(R.id.time_select_start);
		mTimeEnd = (TextView) findViewById(R.id.time_select_end);
		mSetTodayCheck = (CheckedTextView)findViewById(R.id.time_set_today);

		mTimeStart.setOnClickListener(this);
		mTimeEnd.setOnClickListener(this);

		mWarning = (TextView) findViewById(R.id.time_warning);

		// get the current date
		calStart = Calendar.getInstance();
		calEnd = Calendar.getInstance();
		
		mSource = getIntent().getIntExtra(Consts.CUSTOM_PERIOD_SOURCE, -1);
		// State is restored only when the flag written by onSaveInstanceState is present; the int
		// arrays read next always hold year, month and day in that order.
		if (savedInstanceState != null && savedInstanceState.getBoolean(Consts.SAVE_INSTANCE_STATE, false)) {
			calStart.setTimeInMillis(savedInstanceState.getLong(INSTANCE_STATE_BUNDLE_KEY_CAL_START));
			calEnd.setTimeInMillis(savedInstanceState.getLong(INSTANCE_STATE_BUNDLE_KEY_CAL_END));
			
			int[] lastStart = savedInstanceState.getIntArray(INSTANCE_STATE_BUNDLE_KEY_LAST_START);
			mLastStartY = lastStart[0];
			mLastStartM = lastStart[1];
			mLastStartD = lastStart[2];
			int[] lastEnd = savedInstanceState.getIntArray(INSTANCE_STATE_BUNDLE_KEY_LAST_END);
			mLastEndY = lastEnd[0];
			mLastEndM = lastEnd[1];
			mLastEndD = lastEnd[2];
		} else {
			// source 1: applications, source 2: networks
			if (mSource == Consts.CUSTOM_PERIOD_SOURCE_APP) {
				// Only the start gets a default here; calEnd stays at the current time given by
				// Calendar.getInstance.
				calStart.setTimeInMillis(ReportApps.getFirstTrafficDate(System.currentTimeMillis(), Consts.OPTIONS_RX_TX));	
			} else if (mSource == Consts.CUSTOM_PERIOD_SOURCE_TFC) {
				calStart.setTimeInMillis(ReportNetworks.getFirstTrafficDate(System.currentTimeMillis(), Consts.OPTIONS_RX_TX));	
			} else {
				throw new IllegalArgumentException("unknown source");
			}
		}

		// display the selected dates
		mTimeStart.setText(DateTimeUtil.formatDate(calStart.getTimeInMillis()));
		mTimeEnd.setText(DateTimeUtil.formatDate(calEnd.getTimeInMillis()));
		// Validates the initial range so the OK button and warning start in the right state.
		checkTimePeriod();
		
		findViewById(R.id.fun_btn_cancel).setOnClickListener(this);
		findViewById(R.id.fun_btn_ok).setOnClickListener(this);
		findViewById(R.id.time_set_today).setOnClickListener(this);
		
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marker that onCreate checks before reading the saved values instead of recomputing the
        // defaults.
        outState.putBoolean(Consts.SAVE_INSTANCE_STATE, true);
        outState.putLong(INSTANCE_STATE_BUNDLE_KEY_CAL_START, calStart.getTimeInMillis());
        outState.putLong(INSTANCE_STATE_BUNDLE_KEY_CAL_END, calEnd.getTimeInMillis());
        // Arrays are written as year, month, day to match the index order read back in onCreate.
        outState.putIntArray(INSTANCE_STATE_BUNDLE_KEY_LAST_START, new int[]{mLastStartY, mLastStartM, mLastStartD});
        outState.putIntArray(INSTANCE_STATE_BUNDLE_KEY_LAST_END, new int[]{mLastEndY, mLastEndM, mLastEndD});
    }

	public void onHomeClick(View aView) {
		MonitorUtil.goHome(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fun_btn_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.time_select_start:
			showDialog(DATE_DIALOG_START);
			break;

		case R.id.time_select_end:
			showDialog(DATE_DIALOG_END);
			break;
		case R.id.time_set_today:
			// The checked state is flipped here on each click; checking moves calEnd to now, while
			// unchecking leaves calEnd at whatever it last held.
			mSetTodayCheck.setChecked(!mSetTodayCheck.isChecked());
			if (mSetTodayCheck.isChecked()) {
				calEnd.setTimeInMillis(System.currentTimeMillis());
			}
			updateEndTimeCheckBoxLayout();
			checkTimePeriod();
			break;
		case R.id.fun_btn_ok:
			// Saves start and end in milliseconds plus the "today" flag to the store that matches
			// the source, then returns RESULT_OK to the caller.
			if (mSource == Consts.CUSTOM_PERIOD_SOURCE_APP) {
				MonitorUtil.saveAppCustomPeriod(calStart.getTimeInMillis(), calEnd.getTimeInMillis(),
				     mSetTodayCheck.isChecked());
			} else if (mSource == Consts.CUSTOM_PERIOD_SOURCE_TFC) {
				MonitorUtil.saveTrafficCustomPeriod(calStart.getTimeInMillis(), calEnd.getTimeInMillis(),
						     mSetTodayCheck.isChecked());
			} else {
				throw new IllegalArgumentException("unknown source");
			}
			setResult(RESULT_OK, null);
			finish();
			break;
		}
		
	}
	/**
	 * Builds each date dialog, seeding it from the matching calendar as it is at that moment;
	 * later showings are adjusted by onPrepareDialog.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog df;
		switch (id) {
		case DATE_DIALOG_START:

			df = new MonitorDatePickerDialog(this, mStartDateSetListener,
					calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH),
					calStart.get(Calendar.DAY_OF_MONTH));
			break;
		case DATE_DIALOG_END:

			df = new MonitorDatePickerDialog(this, mEndDateSetListener,
					calEnd.get(Calendar.YEAR), calEnd.get(Calendar.MONTH),
					calEnd.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			throw new IllegalArgumentException("Unknowm dialog id: " + id);
		}
		return df;
	}
	
	/**
	 * Runs before each showing of a date dialog. It seeds the picker from the last pick if there
	 * is one, otherwise from the stored custom period (index 0 start, index 1 end). For any other
	 * source the picker shows today.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_START:
		    Calendar cal = Calendar.getInstance();
			if (mLastStartY > Integer.MIN_VALUE) {
				cal.set(Calendar.YEAR, mLastStartY);
				cal.set(Calendar.MONTH, mLastStartM);
				cal.set(Calendar.DAY_OF_MONTH, mLastStartD);
			} else {
				if (mSource == Consts.CUSTOM_PERIOD_SOURCE_APP) {
			        cal.setTimeInMillis(MonitorUtil.getAppCustomPeriod()[0]);		
				} else if (mSource == Consts.CUSTOM_PERIOD_SOURCE_TFC) {
					cal.setTimeInMillis(MonitorUtil.getTrafficCustomPeriod()[0]);
				}
			}

			MonitorDatePickerDialog dpd = (MonitorDatePickerDialog) dialog;
			dpd.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
			

			break;
		case DATE_DIALOG_END:
			cal = Calendar.getInstance();
			if (mLastEndY > Integer.MIN_VALUE) {
				cal.set(Calendar.YEAR, mLastEndY);
				cal.set(Calendar.MONTH, mLastEndM);
				cal.set(Calendar.DAY_OF_MONTH, mLastEndD);
			} else {
				if (mSource == Consts.CUSTOM_PERIOD_SOURCE_APP) {
					cal.setTimeInMillis(MonitorUtil.getAppCustomPeriod()[1]);
				} else if (mSource == Consts.CUSTOM_PERIOD_SOURCE_TFC) {
					cal.setTimeInMillis(MonitorUtil.getTrafficCustomPeriod()[1]);
				}
			}

			MonitorDatePickerDialog dpe = (MonitorDatePickerDialog) dialog;
			dpe.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
					.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			throw new IllegalArgumentException("Unknowm dialog id: " + id);
		}
	}
	
	/**
	 * While "today" is checked, the end label shows a fixed text and is disabled so no end date
	 * can be picked; unchecking shows calEnd's date again.
	 */
	private void updateEndTimeCheckBoxLayout() {
		if (mSetTodayCheck.isChecked()) {
			mTimeEnd.setText(R.string.alarms_period_daily);
			mTimeEnd.setEnabled(false);
		} else {
			mTimeEnd.setText(DateTimeUtil.formatDate(calEnd.getTimeInMillis()));
			mTimeEnd.setEnabled(true);
		}
	}
	
	/**
	 * Compares the start of each selected day. For example, a start of Jan 5 at 15:00 and an end
	 * of Jan 5 at 09:00 both reduce to the same day start, so the range is valid. A range with
	 * start after end, or longer than 36 months by getMonthes, shows a warning and disables OK;
	 * otherwise the warning is hidden and OK is enabled.
	 */
	private void checkTimePeriod() {
		final long start = DateTimeUtil.getDayInterval(calStart.getTimeInMillis())[0];
		final long end = DateTimeUtil.getDayInterval(calEnd.getTimeInMillis())[0];
		if (start > end) {
			mWarning.setText(R.string.report_warning_incorrect_time_period);
			findViewById(R.id.fun_btn_ok).setEnabled(false);
			findViewById(R.id.time_warning_layout).setVisibility(View.VISIBLE);
		} else if (DateTimeUtil.getMonthes(start, end) > 36) {
			mWarning.setText(R.string.report_warning_period_is_too_long);
			findViewById(R.id.fun_btn_ok).setEnabled(false);
			findViewById(R.id.time_warning_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.fun_btn_ok).setEnabled(true);
			findViewById(R.id.time_warning_layout).setVisibility(View.GONE);
		}
	}
}
