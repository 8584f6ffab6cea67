/*
 * Edits the monthly-payment part of a tariff: the fee, included traffic, maximum daily online
 * price, extra data price and time price. It also picks a data size unit (KB, MB or GB) and a
 * charging period (session, minute or hour) through two three-button groups. Fields are filled
 * from the UserTariff in the launching intent, or from a tariff pushed by the parent's fill-in
 * command. Each unit click updates its selection and forwards the matching unit constant to the
 * parent through UpdateOffPickSpinner. On the get-tariff command, PrepareUploadTariff writes the
 * fields back into the held Tariff, which is then sent up with COMMAND_DATA_FROM_MONTH_PAY.
 */
package com.norvolin.wirelessmonitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.norvolin.wirelessmonitor.data.tariff.Tariff;
import com.norvolin.wirelessmonitor.data.tariff.UserTariff;
import com.norvolin.wirelessmonitor.util.EditTextUtil;

public class MonitorConnectTabMonthPayActivity extends AbstractCounterActivity
		implements View.OnClickListener, MonitorCommandInterface {

	EditText eMonthlyFee;
	EditText eTxInclude;
	EditText eMaxDailyOnlinePrice;
	EditText eExtraCharge;
	EditText eTimePrice;

	private UserTariff mUserTariff;

	/**
	 * Indexed by the PREF_SIZE_* and PREF_PERIOD_* values, so each button order must match its
	 * constants.
	 */
	private Button[] mBtn_Size = new Button[3];
	private Button[] mBtn_Period = new Button[3];

	/**
	 * Selected positions within each group. They are saved across recreation and mapped to tariff
	 * units only in PrepareUploadTariff.
	 */
	private int mSize = 0;
	private int mPeriod = 0;

	private static final int PREF_SIZE_KB = 0;
	private static final int PREF_SIZE_MB = 1;
	private static final int PREF_SIZE_GB = 2;

	private static final int PREF_PERIOD_SESSION = 0;
	private static final int PREF_PERIOD_MINUTE = 1;
	private static final int PREF_PERIOD_HOUR = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.monitor_connect_tab_month_pay);

		mUserTariff = (UserTariff) getIntent().getSerializableExtra(MonitorConnectTabActivity.INTENT_TARIFF);

		final ArrayAdapter<CharSequence> txSizeArrayAdapter = ArrayAdapter
				.createFromResource(this, R.array.arr_tx_unit,
						android.R.layout.simple_spinner_item);
		txSizeArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		final ArrayAdapter<CharSequence> timeSizeArrayAdapter = ArrayAdapter
				.createFromResource(this, R.array.arr_connection_unit,
						android.R.layout.simple_spinner_item);
		timeSizeArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		eMonthlyFee = (EditText) findViewById(R.id.monthly_fee);
		// setFilters replaces any filters set in the layout, leaving only the decimal filter on
		// each numeric field.
		eMonthlyFee.setFilters(new InputFilter[] { EditTextUtil.DECIMAL_FILTER });

		eTxInclude = (EditText) findViewById(R.id.tx_include);
		eTxInclude.setFilters(new InputFilter[] { EditTextUtil.DECIMAL_FILTER });

		eMaxDailyOnlinePrice = (EditText) findViewById(R.id.tx_max_daily_online_price);
		eMaxDailyOnlinePrice
				.setFilters(new InputFilter[] { EditTextUtil.DECIMAL_FILTER });

		eExtraCharge = (EditText) findViewById(R.id.extra_fee);
		eExtraCharge.setFilters(new InputFilter[] { EditTextUtil.DECIMAL_FILTER });

		eTimePrice = (EditText) findViewById(R.id.time_price);
		eTimePrice.setFilters(new InputFilter[] { EditTextUtil.DECIMAL_FILTER });

		mBtn_Size[0] = (Button) findViewById(R.id.export_kb);
		mBtn_Size[1] = (Button) findViewById(R.id.export_mb);
		mBtn_Size[2] = (Button) findViewById(R.id.export_gb);

		mBtn_Size[0].setOnClickListener(this);
		mBtn_Size[1].setOnClickListener(this);
		mBtn_Size[2].setOnClickListener(this);

		mBtn_Period[0] = (Button) findViewById(R.id.export_session);
		mBtn_Period[1] = (Button) findViewById(R.id.export_minute);
		mBtn_Period[2] = (Button) findViewById(R.id.export_hour);

		mBtn_Period[0].setOnClickListener(this);
		mBtn_Period[1].setOnClickListener(this);
		mBtn_Period[2].setOnClickListener(this);

		// FillInData runs first, so the unit selections restored below take precedence over the
		// tariff's own units.
		FillInData();

		// restore the unit selections after the activity is recreated
		if (savedInstanceState != null) {
			if (savedInstanceState.get(Consts.SAVE_INSTANCE_STATE) != null) {
				setPeriodState(savedInstanceState.getInt(
						Consts.TARIFF_MONTHLY_PAY_PERIOD, PREF_PERIOD_SESSION));
				setSizeState(savedInstanceState.getInt(
						Consts.TARIFF_MONTHLY_PAY_SIZE, PREF_SIZE_KB));
			}
		}

	}

	/**
	 * A value outside 0 to 2 throws ArrayIndexOutOfBoundsException after mSize has already been
	 * set. setPeriodState behaves the same way for mPeriod.
	 */
	private void setSizeState(int size) {
		mSize = size;

		mBtn_Size[0].setSelected(false);
		mBtn_Size[1].setSelected(false);
		mBtn_Size[2].setSelected(false);
		mBtn_Size[size].setSelected(true);
	}

	private void setPeriodState(int period) {
		mPeriod = period;

		mBtn_Period[0].setSelected(false);
		mBtn_Period[1].setSelected(false);
		mBtn_Period[2].setSelected(false);
		mBtn_Period[period].setSelected(true);
	}

	/**
	 * UpdateType becomes the command itself, and Pos carries a unit constant rather than a button
	 * index. For example, the hour button sends COMMAND_UPDATE_OFFPICK_TIME_PRICE with
	 * INT_TIME_HOUR. The intent is dropped when the parent is not a MonitorCommandInterface.
	 */
	private void UpdateOffPickSpinner(int UpdateType, int Pos) {

		// create intent
		Intent intent = new Intent();
		// set command
		intent.putExtra(MonitorConnectTabActivity.INTENT_COMMAND, UpdateType);
		intent.putExtra(MonitorConnectTabActivity.INTENT_OFFPICK_SPINNER_POS, Pos);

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
	 * Does nothing when getTariff returns null. Included traffic is stored as a long count and
	 * divided by INT_UNIT_MB in float, so three times INT_UNIT_MB shows as 3 and half of it as
	 * 0.5. A non-numeric incl string throws NumberFormatException.
	 */
	private void FillInData() {
		Tariff tariff = mUserTariff.getTariff();
		if (tariff != null) {
			EditTextUtil.setPriceFromDBValue(eMonthlyFee,
					tariff.getFloatMonthlyPrice());

			float includeMbytes = ((float) Long.parseLong(tariff
					.getIncl())) / MonitorConnectTabActivity.INT_UNIT_MB;

			EditTextUtil.setPriceFromDBValue(eTxInclude, includeMbytes);
			EditTextUtil.setPriceFromDBValue(eMaxDailyOnlinePrice,
					tariff.getFloatMaxDailyOnlinePrice());
			EditTextUtil.setPriceFromDBValue(eExtraCharge,
					tariff.getFloatAdditionalDataPrice());
			EditTextUtil.setPriceFromDBValue(eTimePrice,
					tariff.getFloatOnlinePrice());

			// The size and period buttons are set through MonitorUtil lookups, which must return 0
			// to 2 for the array indexing to succeed.
			setSizeState(MonitorUtil.getDataUnitSpinnerPos(tariff
					.getDataUnitForPos()));
			setPeriodState(MonitorUtil.getTimeUnitSpinnerPos(tariff
					.getIntTimeUnit()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.export_kb:
			setSizeState(PREF_SIZE_KB);
			UpdateOffPickSpinner(MonitorConnectTabActivity.COMMAND_UPDATE_OFFPICK_DATA_PRICE, MonitorConnectTabActivity.INT_UNIT_KB);
			break;

		case R.id.export_mb:
			setSizeState(PREF_SIZE_MB);
			UpdateOffPickSpinner(MonitorConnectTabActivity.COMMAND_UPDATE_OFFPICK_DATA_PRICE, MonitorConnectTabActivity.INT_UNIT_MB);
			break;

		case R.id.export_gb:
			setSizeState(PREF_SIZE_GB);
			UpdateOffPickSpinner(MonitorConnectTabActivity.COMMAND_UPDATE_OFFPICK_DATA_PRICE, MonitorConnectTabActivity.INT_UNIT_GB);
			break;

		case R.id.export_session:
			setPeriodState(PREF_PERIOD_SESSION);
			UpdateOffPickSpinner(MonitorConnectTabActivity.COMMAND_UPDATE_OFFPICK_TIME_PRICE, MonitorConnectTabActivity.INT_TIME_SESSION);
			break;

		case R.id.export_minute:
			setPeriodState(PREF_PERIOD_MINUTE);
			UpdateOffPickSpinner(MonitorConnectTabActivity.COMMAND_UPDATE_OFFPICK_TIME_PRICE, MonitorConnectTabActivity.INT_TIME_MIN);
			break;

		case R.id.export_hour:
			setPeriodState(PREF_PERIOD_HOUR);
			UpdateOffPickSpinner(MonitorConnectTabActivity.COMMAND_UPDATE_OFFPICK_TIME_PRICE, MonitorConnectTabActivity.INT_TIME_HOUR);
			break;

		default:
			break;
		}
	}

	/**
	 * Writes into the tariff held by mUserTariff and returns that same object, so getTariff must
	 * not be null here. Each price is the value textToDBFloatValue returns, multiplied by 100 and
	 * stored as a float string: 12.5 becomes "1250.0". Included traffic is multiplied by
	 * INT_UNIT_MB and then truncated to a long.
	 */
	private Tariff PrepareUploadTariff() {
		Tariff tariff = mUserTariff.getTariff();

		tariff.setMonthlyPrice(Float.toString(EditTextUtil
				.textToDBFloatValue(eMonthlyFee) * 100));
		tariff.setIncl(Long.toString((long) (EditTextUtil
				.textToDBFloatValue(eTxInclude) * MonitorConnectTabActivity.INT_UNIT_MB)));
		tariff.setMaxDailyOnlinePrice(Float.toString(EditTextUtil
				.textToDBFloatValue(eMaxDailyOnlinePrice) * 100));
		tariff.setAdditionalDataPrice(Float.toString(EditTextUtil
				.textToDBFloatValue(eExtraCharge) * 100));
		tariff.setOnlinePrice(Float.toString(EditTextUtil
				.textToDBFloatValue(eTimePrice) * 100));

		// The data unit comes from the KB, MB and GB integer resources, while the time unit below
		// uses the MonitorConnectTabActivity constants.
		switch (mSize) {
		case PREF_SIZE_KB:
			tariff.setDataUnit(Integer.toString(getResources().getInteger(
					R.integer.KB)));
			break;
		case PREF_SIZE_MB:
			tariff.setDataUnit(Integer.toString(getResources().getInteger(
					R.integer.MB)));
			break;
		case PREF_SIZE_GB:
			tariff.setDataUnit(Integer.toString(getResources().getInteger(
					R.integer.GB)));
			break;
		default:
			throw new IllegalArgumentException("unknown data unit: " + mSize);
		}

		switch (mPeriod) {
		case PREF_PERIOD_SESSION:
			tariff.setTimeUnit(Integer.toString(MonitorConnectTabActivity.INT_TIME_SESSION));
			break;
		case PREF_PERIOD_MINUTE:
			tariff.setTimeUnit(Integer.toString(MonitorConnectTabActivity.INT_TIME_MIN));
			break;
		case PREF_PERIOD_HOUR:
			tariff.setTimeUnit(Integer.toString(MonitorConnectTabActivity.INT_TIME_HOUR));
			break;
		default:
			throw new IllegalArgumentException("unknown time unit: " + mPeriod);
		}

		return tariff;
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
			// The tariff is rebuilt from the current fields on every request, so the reply
			// reflects the latest edits, including unsaved ones.
			final Tariff uploadTariff = PrepareUploadTariff();

			final Intent intent1 = new Intent();
			intent1.putExtra(MonitorConnectTabActivity.INTENT_TARIFF, uploadTariff);
			intent1.putExtra(MonitorConnectTabActivity.INTENT_COMMAND, MonitorConnectTabActivity.COMMAND_DATA_FROM_MONTH_PAY);

			final Activity activity = this.getParent();

			if (activity != null
					&& activity instanceof MonitorCommandInterface) {
				final MonitorCommandInterface commandTarget = (MonitorCommandInterface) activity;
				commandTarget.interTabCommand(this, intent1);
			}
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

	/**
	 * Every field and every unit button follows the same flag. Nothing is excluded, unlike the
	 * block-size field on the rounding tab.
	 */
	private void setViewEnabled(boolean enable) {
		eMonthlyFee.setEnabled(enable);
		eMonthlyFee.setFocusable(enable);
		eMonthlyFee.setFocusableInTouchMode(enable);
		eTxInclude.setEnabled(enable);
		eTxInclude.setFocusable(enable);
		eTxInclude.setFocusableInTouchMode(enable);
		eMaxDailyOnlinePrice.setEnabled(enable);
		eMaxDailyOnlinePrice.setFocusable(enable);
		eMaxDailyOnlinePrice.setFocusableInTouchMode(enable);
		eExtraCharge.setEnabled(enable);
		eExtraCharge.setFocusable(enable);
		eExtraCharge.setFocusableInTouchMode(enable);
		eTimePrice.setEnabled(enable);
		eTimePrice.setFocusable(enable);
		eTimePrice.setFocusableInTouchMode(enable);
		
		mBtn_Size[0].setFocusable(enable);
		mBtn_Size[0].setEnabled(enable);
		mBtn_Size[1].setFocusable(enable);
		mBtn_Size[1].setEnabled(enable);
		mBtn_Size[2].setFocusable(enable);
		mBtn_Size[2].setEnabled(enable);
		
		mBtn_Period[0].setFocusable(enable);
		mBtn_Period[0].setEnabled(enable);
		mBtn_Period[1].setFocusable(enable);
		mBtn_Period[1].setEnabled(enable);
		mBtn_Period[2].setFocusable(enable);
		mBtn_Period[2].setEnabled(enable);
		
	}

	/**
	 * The marker flag lets onCreate tell this activity's saved unit positions apart from a bundle
	 * that lacks them.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(Consts.SAVE_INSTANCE_STATE, true);
		outState.putInt(Consts.TARIFF_MONTHLY_PAY_PERIOD, mPeriod);
		outState.putInt(Consts.TARIFF_MONTHLY_PAY_SIZE, mSize);
	}

}
