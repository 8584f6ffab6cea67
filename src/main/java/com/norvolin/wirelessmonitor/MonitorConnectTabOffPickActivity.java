/*
 * Edits the off-peak part of a tariff inside a tabbed screen: two price fields, seven weekday
 * toggle buttons and start and end time buttons are filled from the UserTariff passed in the
 * launching intent. A single time picker dialog serves both time buttons, and mLaunchBy records
 * which one is being edited so that dialog creation, preparation and the set-time callback all
 * write to the right fields. The parent tab host drives the screen through interTabCommand: it can
 * push a new tariff, ask for the edited tariff back, change unit labels or enable and disable
 * every input. Across recreation the day mask and the two hours are saved, but minutes are not.
 */
package com.norvolin.wirelessmonitor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvolin.wirelessmonitor.data.tariff.Tariff;
import com.norvolin.wirelessmonitor.data.tariff.UserTariff;
import com.norvolin.wirelessmonitor.util.DateTimeUtil;
import com.norvolin.wirelessmonitor.util.EditTextUtil;
import com.norvolin.wirelessmonitor.widgets.MonitorTimePicker;
import com.norvolin.wirelessmonitor.widgets.MonitorTimePickerDialog;

import java.util.Calendar;

/**
 * Receives clicks for all nine buttons itself and takes commands from the parent through
 * MonitorCommandInterface.
 */
public class MonitorConnectTabOffPickActivity extends AbstractCounterActivity 
		implements View.OnClickListener, MonitorCommandInterface{

	/**
	 * One dialog id is reused for both time buttons; the LAUNCH_BY values tell which time the
	 * dialog is editing.
	 */
	private static final int TIME_PICK_DIALOG_ID = 0;
	private static final int LAUNCH_BY_DAY_TIME = 100;
	private static final int LAUNCH_BY_NIGHT_TIME = 200;

	/**
	 * Indexes into both mWeekBtn and mOffPickday, Sunday first, so a button and its flag share a
	 * position.
	 */
	private static final int PERF_WEEK_SUNDAY = 0;
	private static final int PERF_WEEK_MONDAY = 1;
	private static final int PERF_WEEK_TUSDAY = 2;
	private static final int PERF_WEEK_WEDNESDAY = 3;
	private static final int PERF_WEEK_THURSDAY = 4;
	private static final int PERF_WEEK_FRIDAY = 5;
	private static final int PERF_WEEK_SATURDAY = 6;

	private EditText eOffPickExtraCharge;
	private EditText eOffPickTimePrice;

	private UserTariff mUserTariff;

	private Button mBtnStartTime;
	private Button mBtnEndTime;
	private int mStartTimeHour;
	private int mStartTimeMinute;
	private int mEndTimeHour;
	private int mEndTimeMinute;

	/**
	 * Starts as 0, which matches neither LAUNCH_BY value; onClick always sets it before the dialog
	 * opens, and UpdateTimeButton treats any value other than LAUNCH_BY_DAY_TIME as the end time.
	 */
	private int mLaunchBy = 0;
	
	private Button[] mWeekBtn = new Button[7];
	
	/**
	 * Replaced as a whole by the tariff's peek mask and by restored state, and updateWeekBtn walks
	 * its length against the seven buttons, so it must never hold more than seven entries.
	 */
	public boolean[] mOffPickday = {false,false,false,false,false,false,false};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor_connect_tab_off_pick);
		
		// FillInData dereferences this at once, so the launching intent must carry a UserTariff.
		mUserTariff = (UserTariff)getIntent().getSerializableExtra(MonitorConnectTabActivity.INTENT_TARIFF);

		mBtnStartTime = (Button)findViewById(R.id.btn_start_time);
		mBtnStartTime.setOnClickListener(this);
		
		mBtnEndTime = (Button)findViewById(R.id.btn_end_time);
		mBtnEndTime.setOnClickListener(this);

		eOffPickExtraCharge = (EditText)this.findViewById(R.id.offpick_extra_fee);
		eOffPickExtraCharge.setFilters(new InputFilter[] {EditTextUtil.DECIMAL_FILTER});
		eOffPickTimePrice = (EditText)this.findViewById(R.id.offpick_time_price);	
		eOffPickTimePrice.setFilters(new InputFilter[] {EditTextUtil.DECIMAL_FILTER});
		
		mWeekBtn[PERF_WEEK_SUNDAY] = (Button)findViewById(R.id.export_sunday);
		mWeekBtn[PERF_WEEK_MONDAY] = (Button)findViewById(R.id.export_monday);
		mWeekBtn[PERF_WEEK_TUSDAY] = (Button)findViewById(R.id.export_tusday);
		mWeekBtn[PERF_WEEK_WEDNESDAY] = (Button)findViewById(R.id.export_wednesday);
		mWeekBtn[PERF_WEEK_THURSDAY] = (Button)findViewById(R.id.export_thursday);
		mWeekBtn[PERF_WEEK_FRIDAY] = (Button)findViewById(R.id.export_friday);
		mWeekBtn[PERF_WEEK_SATURDAY] = (Button)findViewById(R.id.export_saturday);
		
		mWeekBtn[PERF_WEEK_SUNDAY].setOnClickListener(this);
		mWeekBtn[PERF_WEEK_MONDAY].setOnClickListener(this);
		mWeekBtn[PERF_WEEK_TUSDAY].setOnClickListener(this);
		mWeekBtn[PERF_WEEK_WEDNESDAY].setOnClickListener(this);
		mWeekBtn[PERF_WEEK_THURSDAY].setOnClickListener(this);
		mWeekBtn[PERF_WEEK_FRIDAY].setOnClickListener(this);
		mWeekBtn[PERF_WEEK_SATURDAY].setOnClickListener(this);

		// Runs before the restore block so saved values override the ones taken from the tariff.
		FillInData();
		if (savedInstanceState != null && 
				savedInstanceState.get(Consts.SAVE_INSTANCE_STATE) != null ) {
			mOffPickday = savedInstanceState.getBooleanArray(Consts.TARIFF_OFF_PEAK_DAYS);
			updateWeekBtn();
			
			// UpdateTimeButton routes by mLaunchBy, so the flag is set before each call; minutes
			// come back as 0 because only hours are saved.
			mLaunchBy = LAUNCH_BY_DAY_TIME;
			UpdateTimeButton(savedInstanceState.getInt(Consts.TARIFF_OFF_PEAK_START_TIME,0),
					0);

			mLaunchBy = LAUNCH_BY_NIGHT_TIME;
			mEndTimeHour = savedInstanceState.getInt(Consts.TARIFF_OFF_PEAK_END_TIME,0);
			if(mEndTimeHour == -1){mEndTimeHour = 0;}
			UpdateTimeButton(savedInstanceState.getInt(Consts.TARIFF_OFF_PEAK_END_TIME,0),
					0);
		}

	}
	
	@Override
	protected void onResume() {	
		super.onResume();
		
		// Day time
		mLaunchBy = LAUNCH_BY_DAY_TIME;
		// Redraws both labels from the stored hour and minute; afterwards mLaunchBy is left at
		// LAUNCH_BY_NIGHT_TIME until a time button is clicked.
		UpdateTimeButton(mStartTimeHour,mStartTimeMinute);
		
		// Night time
		mLaunchBy = LAUNCH_BY_NIGHT_TIME;
		UpdateTimeButton(mEndTimeHour,mEndTimeMinute);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops the managed dialog so the next showDialog builds it again through onCreateDialog,
		// with the time and format current at that moment.
		removeDialog(TIME_PICK_DIALOG_ID);
	}
	
	/**
	 * Sets the extra-fee label for the data unit code; a code other than KB, MB or GB leaves the
	 * label empty.
	 */
	private void setTxUnit(int u){
		String unit_str = "";
		switch(u){
		case MonitorConnectTabActivity.INT_UNIT_KB :
			unit_str = String.format(
					getResources().getString(R.string.connection_extra_fee), 
					getResources().getString(R.string.alarms_flow_unit_kb));
			break;
		case MonitorConnectTabActivity.INT_UNIT_MB :
			unit_str = String.format(
					getResources().getString(R.string.connection_extra_fee), 
					getResources().getString(R.string.alarms_flow_unit_mb));
			break;
		case MonitorConnectTabActivity.INT_UNIT_GB :
			unit_str = String.format(
					getResources().getString(R.string.connection_extra_fee), 
					getResources().getString(R.string.alarms_flow_unit_gb));
			break;
		default :
			break;
		}
		((TextView)findViewById(R.id.offpick_extra_fee_text)).setText(unit_str);
	}

	/**
	 * Sets the connection-fee label for session, hour or minute pricing; any other code, such as
	 * the -1 default from interTabCommand, empties the label.
	 */
	private void setTimeUnit(int u){
		String unit_str = "";
		switch(u){
		case MonitorConnectTabActivity.INT_TIME_SESSION:
			unit_str = String.format(
					getResources().getString(R.string.connection_conn_fee), 
					getResources().getString(R.string.connect_unit_session));
			break;
		case MonitorConnectTabActivity.INT_TIME_HOUR:
			unit_str = String.format(
					getResources().getString(R.string.connection_conn_fee), 
					getResources().getString(R.string.connect_unit_hour));
			break;
		case MonitorConnectTabActivity.INT_TIME_MIN:
			unit_str = String.format(
					getResources().getString(R.string.connection_conn_fee), 
					getResources().getString(R.string.connect_unit_minute));
			break;
		default:
			break;
		}
		((TextView)findViewById(R.id.offpick_conn_fee_text)).setText(unit_str);
	}

	/**
	 * Copies the tariff into the widgets; a null tariff leaves every widget as it was.
	 */
	private void FillInData(){

		Tariff tariff = mUserTariff.getTariff();
		
		if (tariff != null) {
			
			EditTextUtil.setPriceFromDBValue(eOffPickExtraCharge, 
					tariff.getFloatOffPeakAdditionalDataPrice());
			EditTextUtil.setPriceFromDBValue(eOffPickTimePrice, 
					tariff.getFloatOffPeakOnlinePrice());
			
			setTxUnit(tariff.getDataUnitForPos());
			setTimeUnit(tariff.getIntTimeUnit());
			mOffPickday = tariff.getPeekmask();
			updateWeekBtn();
			
			// Day time

			mStartTimeHour = tariff.getDayhour();
			// An hour of -1 is shown as 0, so a tariff without an hour shows midnight.
			if(mStartTimeHour == -1){mStartTimeHour = 0;}
			// The tariff supplies whole hours only, so minutes are reset to 0.
			mStartTimeMinute = 0;
			
			mLaunchBy = LAUNCH_BY_DAY_TIME;
			UpdateTimeButton(mStartTimeHour,mStartTimeMinute);

			// Night time

			mEndTimeHour = tariff.getNighthour();
			if(mEndTimeHour == -1){mEndTimeHour = 0;}
			mEndTimeMinute = 0;
			
			mLaunchBy = LAUNCH_BY_NIGHT_TIME;
			UpdateTimeButton(mEndTimeHour,mEndTimeMinute);
			
		}

	}

	/**
	 * Writes the edited values into the tariff held by mUserTariff and returns that same object,
	 * not a copy.
	 */
	private Tariff PrepareUploadTariff(){

		Tariff tariff = mUserTariff.getTariff();
		
		// The parsed price is scaled by 100 before it becomes a string: a parsed value of 1.5 is
		// stored as "150.0".
		tariff.setOffPeakAdditionalDataPrice(
				Float.toString(EditTextUtil.textToDBFloatValue(eOffPickExtraCharge)*100));
		tariff.setOffPeakOnlinePrice(
				Float.toString(EditTextUtil.textToDBFloatValue(eOffPickTimePrice)*100));
		
		tariff.setPeekmask(mOffPickday);
		// Only hours are written back, so any minutes picked in the dialog are lost here.
		tariff.setDayhour(mStartTimeHour);
		tariff.setNighthour(mEndTimeHour);

		return tariff;
	}

	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.export_sunday :
			setWeekBtn(PERF_WEEK_SUNDAY);
			break;
		case R.id.export_monday :
			setWeekBtn(PERF_WEEK_MONDAY);
			break;
		case R.id.export_tusday :
			setWeekBtn(PERF_WEEK_TUSDAY);
			break;
		case R.id.export_wednesday :
			setWeekBtn(PERF_WEEK_WEDNESDAY);
			break;
		case R.id.export_thursday :
			setWeekBtn(PERF_WEEK_THURSDAY);
			break;
		case R.id.export_friday :
			setWeekBtn(PERF_WEEK_FRIDAY);
			break;
		case R.id.export_saturday :
			setWeekBtn(PERF_WEEK_SATURDAY);
			break;
		// mLaunchBy must be set before showDialog, because onCreateDialog and onPrepareDialog read
		// it to pick the time to show.
		case R.id.btn_start_time :
			mLaunchBy = LAUNCH_BY_DAY_TIME;
			showDialog(TIME_PICK_DIALOG_ID);
			break;
		case R.id.btn_end_time :
			mLaunchBy = LAUNCH_BY_NIGHT_TIME;
			showDialog(TIME_PICK_DIALOG_ID);
			break;
		default :
			break;
		}

	}

	/**
	 * Flips the button's selected state and copies it into mOffPickday, keeping the view and the
	 * saved mask in step.
	 */
	private void setWeekBtn(int position){
		mWeekBtn[position].setSelected(!mWeekBtn[position].isSelected());
		mOffPickday[position] = mWeekBtn[position].isSelected();
	}
	
	@SuppressWarnings("unused")
	private void cleanWeekBtn(){
		for(int i = 0 ; i < mWeekBtn.length;i++){
			mWeekBtn[i].setSelected(false);
			mOffPickday[i] = false;
		}
	}
	
	/**
	 * Pushes the mask into the buttons' selected state, the reverse of setWeekBtn.
	 */
	private void updateWeekBtn(){
		for(int i = 0 ; i < mOffPickday.length;i++){
			mWeekBtn[i].setSelected(mOffPickday[i]);
		}		
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
	    case TIME_PICK_DIALOG_ID:
	    	boolean is24HourView = false;
	    	String strTimeFormat = android.provider.Settings.System.getString(
	    			this.getContentResolver(), 
	    			android.provider.Settings.System.TIME_12_24);
	    	
	    	// Only the system value "24" gives a 24-hour picker; null or any other value gives the
	    	// 12-hour one.
	    	if(strTimeFormat != null && strTimeFormat.equals("24")){
	    		is24HourView = true;
	    	}
	    	if(mLaunchBy == LAUNCH_BY_DAY_TIME){
	        	((MonitorTimePickerDialog)dialog).updateTime(mStartTimeHour, mStartTimeMinute);
	        	((MonitorTimePickerDialog)dialog).setIs24HourView(is24HourView);
	    	}else if(mLaunchBy == LAUNCH_BY_NIGHT_TIME){
	        	((MonitorTimePickerDialog)dialog).updateTime(mEndTimeHour, mEndTimeMinute);
	        	((MonitorTimePickerDialog)dialog).setIs24HourView(is24HourView);
	    	}
	        break;
	    }
	    super.onPrepareDialog(id, dialog);	
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		boolean is24HourView = false;
    	String strTimeFormat = android.provider.Settings.System.getString(
    			this.getContentResolver(), 
    			android.provider.Settings.System.TIME_12_24);
    	
    	if(strTimeFormat != null && strTimeFormat.equals("24")){
    		is24HourView = true;
    	}
		MonitorTimePickerDialog d = null;
		switch(id){
		case TIME_PICK_DIALOG_ID :
	    	if(mLaunchBy == LAUNCH_BY_DAY_TIME){
	    		d = new MonitorTimePickerDialog(this,mTimeSetListener,mStartTimeHour, mStartTimeMinute, is24HourView);         
	    	}else if(mLaunchBy == LAUNCH_BY_NIGHT_TIME){
	    		d = new MonitorTimePickerDialog(this,mTimeSetListener,mEndTimeHour, mEndTimeMinute, is24HourView);         
	    	}

			
			break;
		}
		return d;
	}

	/**
	 * Runs when the user confirms a time; mLaunchBy still holds the value set by the click that
	 * opened the dialog, which sends the time to the right button.
	 */
	private MonitorTimePickerDialog.OnTimeSetListener mTimeSetListener =
        new MonitorTimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(MonitorTimePicker view, int hourOfDay, int minute) {
                UpdateTimeButton(hourOfDay,minute);
            }
        };
        
    /**
     * Builds a Calendar for today with the given hour and minute only to format it with
     * DateTimeUtil, then stores the values in the start or end fields: with LAUNCH_BY_NIGHT_TIME,
     * (22, 30) sets mEndTimeHour to 22, mEndTimeMinute to 30 and the end label.
     */
    private void UpdateTimeButton(int hourOfDay, int minute) {
    
    	String timeStr;
    	Calendar cal = Calendar.getInstance();
    	cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
    	cal.set(Calendar.MINUTE, minute);
    	
    	timeStr = DateTimeUtil.formatTime(cal.getTimeInMillis());

    	if(mLaunchBy == LAUNCH_BY_DAY_TIME){
    		mStartTimeHour = hourOfDay;
    		mStartTimeMinute = minute;
    		mBtnStartTime.setText(timeStr);
    	}else{
    		mEndTimeHour = hourOfDay;
    		mEndTimeMinute = minute;
    		mBtnEndTime.setText(timeStr);
    	}
    }
    
	@Override
	public void interTabCommand(Context context, Intent intent) {
		
		// A missing command extra becomes -1, which reaches the default branch and does nothing.
		int command = intent.getIntExtra(MonitorConnectTabActivity.INTENT_COMMAND, -1);
		
		switch (command) {
		case MonitorConnectTabActivity.COMMAND_FILL_IN_DATA :
			Tariff tTariffResult = (Tariff)intent.getSerializableExtra(MonitorConnectTabActivity.INTENT_TARIFF);
			// A null tariff in the intent is ignored and the current one kept.
			if (tTariffResult != null) {
				mUserTariff.setTariff(tTariffResult);
				FillInData();
			}
			break;
		case MonitorConnectTabActivity.COMMAND_GET_TARIFF :
			
			// Answers a request for the tariff by sending it back to the parent tab host with
			// COMMAND_DATA_FROM_OFF_PICK; if the parent is missing or does not implement
			// MonitorCommandInterface, the reply is dropped.
			Tariff tTariff = this.PrepareUploadTariff();
			Intent intentT = new Intent();
			intentT.putExtra(MonitorConnectTabActivity.INTENT_TARIFF,tTariff);
			intentT.putExtra(MonitorConnectTabActivity.INTENT_COMMAND,MonitorConnectTabActivity.COMMAND_DATA_FROM_OFF_PICK);
			Activity activity = getParent();
			if(activity!=null && activity instanceof MonitorCommandInterface){
				MonitorCommandInterface commandTarget = (MonitorCommandInterface)activity;
				commandTarget.interTabCommand(this, intentT);
			}

			break;
			
		case MonitorConnectTabActivity.COMMAND_UPDATE_OFFPICK_DATA_PRICE :
			// Falls back to MB when the intent carries no spinner position.
			int nDataUnit = intent.getIntExtra(MonitorConnectTabActivity.INTENT_OFFPICK_SPINNER_POS, MonitorConnectTabActivity.INT_UNIT_MB);
			setTxUnit(nDataUnit);
			break;
		case MonitorConnectTabActivity.COMMAND_UPDATE_OFFPICK_TIME_PRICE :
			int nTimeUnit = intent.getIntExtra(MonitorConnectTabActivity.INTENT_OFFPICK_SPINNER_POS, -1);
			setTimeUnit(nTimeUnit);
			break;
		case MonitorConnectTabActivity.COMMAND_EABLE :
			// Changes the enabled state only when the intent carries the flag, so a command
			// without it leaves the inputs untouched.
			if(intent.hasExtra(MonitorConnectTabActivity.INTENT_ENABLE))
				setViewEnabled(intent.getBooleanExtra(MonitorConnectTabActivity.INTENT_ENABLE, true));
			break;
		default:
			break;
		}
	}

	/**
	 * Turns focusability off along with the enabled state, so disabled inputs cannot take keyboard
	 * focus either.
	 */
	private void setViewEnabled(boolean value) {
		eOffPickExtraCharge.setEnabled(value);
		eOffPickExtraCharge.setFocusable(value);
		eOffPickExtraCharge.setFocusableInTouchMode(value);
		eOffPickTimePrice.setEnabled(value);
		eOffPickTimePrice.setFocusable(value);
		eOffPickTimePrice.setFocusableInTouchMode(value);
		mBtnStartTime.setEnabled(value);
		mBtnStartTime.setFocusable(value);
		mBtnEndTime.setEnabled(value);
		mBtnEndTime.setFocusable(value);
		
		mWeekBtn[PERF_WEEK_SUNDAY].setFocusable(value);
		mWeekBtn[PERF_WEEK_SUNDAY].setEnabled(value);
		mWeekBtn[PERF_WEEK_MONDAY].setFocusable(value);
		mWeekBtn[PERF_WEEK_MONDAY].setEnabled(value);
		mWeekBtn[PERF_WEEK_TUSDAY].setFocusable(value);
		mWeekBtn[PERF_WEEK_TUSDAY].setEnabled(value);
		mWeekBtn[PERF_WEEK_WEDNESDAY].setFocusable(value);
		mWeekBtn[PERF_WEEK_WEDNESDAY].setEnabled(value);
		mWeekBtn[PERF_WEEK_THURSDAY].setFocusable(value);
		mWeekBtn[PERF_WEEK_THURSDAY].setEnabled(value);
		mWeekBtn[PERF_WEEK_FRIDAY].setFocusable(value);
		mWeekBtn[PERF_WEEK_FRIDAY].setEnabled(value);
		mWeekBtn[PERF_WEEK_SATURDAY].setFocusable(value);
		mWeekBtn[PERF_WEEK_SATURDAY].setEnabled(value);
	}

	/**
	 * The Consts.SAVE_INSTANCE_STATE flag is what onCreate checks to decide whether to restore these
	 * keys.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(Consts.SAVE_INSTANCE_STATE,true);
		outState.putBooleanArray(Consts.TARIFF_OFF_PEAK_DAYS, mOffPickday);
		// Only hours are saved; after restore both times show zero minutes.
		outState.putInt(Consts.TARIFF_OFF_PEAK_START_TIME, mStartTimeHour);
		outState.putInt(Consts.TARIFF_OFF_PEAK_END_TIME, mEndTimeHour);
	}
}
