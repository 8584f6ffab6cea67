/*
 * Edits the billing day and the data-block rounding of a tariff, as a tab inside a parent activity
 * that implements MonitorCommandInterface. It reads a UserTariff from the launching intent and
 * fills the fields from it. The chosen rounding mode lives in mDataRounding, and
 * setDataRoundingState is the one place that changes it together with the button highlights and
 * whether the block-size field can be edited. The parent drives the tab through interTabCommand:
 * fill-in swaps the tariff and refreshes the fields, get-tariff makes PrepareUploadTariff send the
 * entered values back up, and enable locks or unlocks the controls. Every billing-day edit also
 * tells the parent whether the day is valid.
 */
package com.norvolin.wirelessmonitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvolin.wirelessmonitor.data.tariff.Tariff;
import com.norvolin.wirelessmonitor.data.tariff.UserTariff;

public class MonitorConnectTabDataRndActivity extends AbstractCounterActivity
		implements View.OnClickListener, MonitorCommandInterface, TextWatcher {

	static final int TIME_PICK_DIALOG_ID = 0;
	static final int WORKDAY_PICK_DIALOG_ID = 1;

	EditText eBillingDate;
	EditText eDataBlkSize;

	private int mDataRounding = 0;
	private UserTariff mUserTariff;

	/**
	 * Indexed by the PERF_DATA_* values, so the buttons must stay in the order none, every
	 * session, every hour.
	 */
	private Button[] mDataRoundingBtn = new Button[3];

	/**
	 * These modes double as indexes into mDataRoundingBtn and are saved as they are in the
	 * instance state.
	 */
	private static final int PERF_DATA_NONE = 0;
	private static final int PERF_DATA_EVERY_SESSION = 1;
	private static final int PERF_DATA_EVERY_HOUR = 2;

	static final int INT_TIME_SESSION = 0;

	static final int INT_TIME_MIN = 60;
	static final int INT_TIME_HOUR = 3600;

	static final int LAUNCH_BY_DAY_TIME = 100;
	static final int LAUNCH_BY_NIGHT_TIME = 200;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.monitor_connect_tab_data_rnd);

		// The tariff extra must be present, because FillInData reads mUserTariff without a null
		// check.
		mUserTariff = (UserTariff) getIntent().getSerializableExtra(MonitorConnectTabActivity.INTENT_TARIFF);

		eBillingDate = (EditText) findViewById(R.id.billing_date);
		// The listener is registered before FillInData sets the text, so the first fill already
		// fires onTextChanged and reports the billing day's validity to the parent.
		eBillingDate.addTextChangedListener(this);

		eDataBlkSize = (EditText) findViewById(R.id.pkt_size);

		mDataRoundingBtn[0] = (Button) findViewById(R.id.export_none);
		mDataRoundingBtn[1] = (Button) findViewById(R.id.export_every_session);
		mDataRoundingBtn[2] = (Button) findViewById(R.id.export_every_hour);

		mDataRoundingBtn[0].setOnClickListener(this);
		mDataRoundingBtn[1].setOnClickListener(this);
		mDataRoundingBtn[2].setOnClickListener(this);

		// This must run after the buttons are looked up, because setDataRoundingState touches
		// them. The restore below then replaces the rounding taken from the tariff.
		FillInData();

		// restore the rounding selection after the activity is recreated
		if (savedInstanceState != null) {
			// The marker flag is checked so that a bundle without this activity's keys keeps the
			// rounding derived from the tariff.
			if (savedInstanceState.get(Consts.SAVE_INSTANCE_STATE) != null) {
				setDataRoundingState(savedInstanceState.getInt(
						Consts.TARIFF_DATA_ROUND, PERF_DATA_NONE));
			}
		}
	}

	/**
	 * Shows the billing date even when getTariff returns null. A block size of 0 forces the none
	 * mode. Any other size takes its mode from the tariff's hourly rounding string, which must
	 * parse to the session or hour spinner value. Otherwise it throws NumberFormatException or
	 * IllegalArgumentException.
	 */
	private void FillInData() {
		eBillingDate.setText(Integer.toString(mUserTariff.getBillingDate()));
		Tariff tariff = mUserTariff.getTariff();
		if (tariff != null) {
			int dataBlockSize = tariff.getDataBlockSize();
			eDataBlkSize.setText(Integer.toString(dataBlockSize));

			if (dataBlockSize == 0) {
				setDataRoundingState(PERF_DATA_NONE);
			} else {
				final int dataRoundingUnit = Integer.parseInt(tariff
						.getHourlyrnd());
				switch (dataRoundingUnit) {
				case MonitorConnectTabActivity.DATA_RND_SPINNER_SESSION:
					setDataRoundingState(PERF_DATA_EVERY_SESSION);
					break;
				case MonitorConnectTabActivity.DATA_RND_SPINNER_HOUR:
					setDataRoundingState(PERF_DATA_EVERY_HOUR);
					break;
				default:
					throw new IllegalArgumentException(
							"unsupported data rounging unit: "
									+ dataRoundingUnit);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.export_none:
			setDataRoundingState(PERF_DATA_NONE);
			break;
		case R.id.export_every_session:
			setDataRoundingState(PERF_DATA_EVERY_SESSION);
			break;
		case R.id.export_every_hour:
			setDataRoundingState(PERF_DATA_EVERY_HOUR);
			break;

		case R.id.btn_start_time: {
			showDialog(TIME_PICK_DIALOG_ID);
			break;
		}

		case R.id.btn_end_time:
			showDialog(TIME_PICK_DIALOG_ID);
			break;

		default:
			break;
		}
	}

	private void setDataRoundingState(int dataRounding) {

		mDataRounding = dataRounding;

		mDataRoundingBtn[0].setSelected(false);
		mDataRoundingBtn[1].setSelected(false);
		mDataRoundingBtn[2].setSelected(false);
		// A value outside 0..2 throws ArrayIndexOutOfBoundsException after mDataRounding has already
		// been set.
		mDataRoundingBtn[dataRounding].setSelected(true);

		// In none mode the size is reset to "0" and locked, so PrepareUploadTariff reads 0 and
		// reports session rounding.
		if (dataRounding == PERF_DATA_NONE) {
			eDataBlkSize.setText("0");
			eDataBlkSize.setEnabled(false);
			eDataBlkSize.setFocusable(false);
			eDataBlkSize.setFocusableInTouchMode(false);
		} else {
			// Follows the rounding buttons, which command 308 locks with the rest of the tab.
			final boolean enable = mDataRoundingBtn[0].isEnabled();
			eDataBlkSize.setEnabled(enable);
			eDataBlkSize.setFocusable(enable);
			eDataBlkSize.setFocusableInTouchMode(enable);
		}
	}

	/**
	 * Builds the reply from the visible fields, not from mUserTariff. Without a
	 * MonitorCommandInterface parent, the built intent is dropped.
	 */
	private void PrepareUploadTariff() {
		// create intent
		Intent intent = new Intent();

		// set command
		intent.putExtra(MonitorConnectTabActivity.INTENT_COMMAND, MonitorConnectTabActivity.COMMAND_DATA_FROM_DATA_RND);

		// A day that is not a number, or lies outside 1 to 31, falls back to 1: "0" and "45"
		// become 1, while "15" stays 15. The day goes out as a string, but the block size goes out
		// as an int.
		int billingDate = 1;
		try {
			billingDate = Integer.parseInt(eBillingDate.getText().toString());
			if (billingDate < 1 || billingDate > 31) {
				billingDate = 1;
			}
		} catch (NumberFormatException nfe) {
		}
		intent.putExtra(MonitorConnectTabActivity.INTENT_BILLING_DATE, Integer.toString(billingDate));

		// An empty or non-numeric block size counts as 0.
		int dataBlockSize = 0;
		try {
			dataBlockSize = Integer.parseInt(eDataBlkSize.getText().toString());
		} catch (NumberFormatException nfe) {
		}
		intent.putExtra(MonitorConnectTabActivity.INTENT_DATABLK, dataBlockSize);

		// A zero size always reports session rounding, whichever button is selected. A nonzero
		// size also reports session when the mode is none, so only the hour mode yields
		// DATA_RND_SPINNER_HOUR.
		if (dataBlockSize == 0) {
			intent.putExtra(MonitorConnectTabActivity.INTENT_DATARND_SPINNER, MonitorConnectTabActivity.DATA_RND_SPINNER_SESSION);
		} else {
			switch (mDataRounding) {
			case PERF_DATA_EVERY_SESSION:
			case PERF_DATA_NONE:
				intent.putExtra(MonitorConnectTabActivity.INTENT_DATARND_SPINNER, MonitorConnectTabActivity.DATA_RND_SPINNER_SESSION);
				break;
			case PERF_DATA_EVERY_HOUR:
				intent.putExtra(MonitorConnectTabActivity.INTENT_DATARND_SPINNER, MonitorConnectTabActivity.DATA_RND_SPINNER_HOUR);
				break;
			default:
				throw new IllegalArgumentException(
						"unsupported data rounding unit: " + mDataRounding);
			}
		}

		// get parent activity
		Activity activity = this.getParent();
		// check what class contains parent
		if (activity != null
				&& activity instanceof MonitorCommandInterface) {
			// get parent command interface
			final MonitorCommandInterface commandTarget = (MonitorCommandInterface) activity;
			// exchange with command data
			commandTarget.interTabCommand(this, intent);
		}
	}

	@Override
	public void interTabCommand(Context context, Intent intent) {
		// A missing command reads as -1, and that value, like any other unlisted command, is
		// ignored.
		int command = intent.getIntExtra(MonitorConnectTabActivity.INTENT_COMMAND, -1);
		switch (command) {
		case MonitorConnectTabActivity.COMMAND_FILL_IN_DATA:
			final Tariff tariff = (Tariff) intent.getSerializableExtra(MonitorConnectTabActivity.INTENT_TARIFF);
			if (tariff != null) {
				mUserTariff.setTariff(tariff);
				FillInData();
			}
			break;
		case MonitorConnectTabActivity.COMMAND_GET_TARIFF:
			PrepareUploadTariff();
			break;
		case MonitorConnectTabActivity.COMMAND_EABLE:
			// Without the enable extra nothing changes, so the default true is never what gets
			// applied.
			if (intent.hasExtra(MonitorConnectTabActivity.INTENT_ENABLE)) {
				setViewEnabled(intent.getBooleanExtra(MonitorConnectTabActivity.INTENT_ENABLE, true));
			}
			break;
		}

	}

	private void setViewEnabled(boolean enable) {
		mDataRoundingBtn[0].setFocusable(enable);
		mDataRoundingBtn[0].setEnabled(enable);
		mDataRoundingBtn[1].setFocusable(enable);
		mDataRoundingBtn[1].setEnabled(enable);
		mDataRoundingBtn[2].setFocusable(enable);
		mDataRoundingBtn[2].setEnabled(enable);

		// In none mode the block-size field stays locked even when enabling, so it keeps its
		// forced 0.
		if (mDataRounding != PERF_DATA_NONE) {
			eDataBlkSize.setEnabled(enable);
			eDataBlkSize.setFocusable(enable);
			eDataBlkSize.setFocusableInTouchMode(enable);
		}

		eBillingDate.setEnabled(enable);
		eBillingDate.setFocusable(enable);
		eBillingDate.setFocusableInTouchMode(enable);
		
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Each billing-day edit posts COMMAND_FUN_BTN_ENABLE to the parent, with enable true only for
	 * an integer from 1 to 31. For example, "31" enables, while "32", "-3" and "abc" disable.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Update intent
		Intent intent = new Intent();
		intent.putExtra(MonitorConnectTabActivity.INTENT_COMMAND, MonitorConnectTabActivity.COMMAND_FUN_BTN_ENABLE);

		if (s == null || s.equals("")) {
			Activity activity = this.getParent();
			if (activity != null
					&& activity instanceof MonitorCommandInterface) {
				final MonitorCommandInterface commandTarget = (MonitorCommandInterface) activity;
				// exchange with command data
				intent.putExtra(MonitorConnectTabActivity.INTENT_ENABLE, false);
				commandTarget.interTabCommand(this, intent);
			}
			return;
		}

		try {
			int value = Integer.parseInt(String.valueOf(s));
			if (value < 1 || value > 31) {
				intent.putExtra(MonitorConnectTabActivity.INTENT_ENABLE, false);
			} else {
				intent.putExtra(MonitorConnectTabActivity.INTENT_ENABLE, true);
			}
		} catch (Exception e) {
			intent.putExtra(MonitorConnectTabActivity.INTENT_ENABLE, false);
		}

		// get parent activity
		Activity activity = this.getParent();
		// check what class contains parent

		if (activity != null
				&& activity instanceof MonitorCommandInterface) {
			// get parent command interface
			final MonitorCommandInterface commandTarget = (MonitorCommandInterface) activity;
			// exchange with command data
			commandTarget.interTabCommand(this, intent);
		}
	}

	/**
	 * The marker flag is what onCreate checks before it restores the saved rounding mode.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(Consts.SAVE_INSTANCE_STATE, true);
		outState.putInt(Consts.TARIFF_DATA_ROUND, mDataRounding);
	}

}
