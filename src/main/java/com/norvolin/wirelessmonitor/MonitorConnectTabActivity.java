/*
 * Hosts a three-tab editor for one user tariff (monthly pay, off-peak and data rounding), and each
 * tab activity is started with the tariff in its intent. The host talks to the tab activities
 * through interTabCommand, passing Intents whose INTENT_COMMAND code picks the action. It pushes
 * data down with COMMAND_FILL_IN_DATA and asks for it back with COMMAND_GET_TARIFF. It handles
 * COMMAND_DATA_FROM_* codes sent to it by copying fields into userTariff's Tariff. baseUesrTariff
 * is loaded at start and is only read by isUserTariffChanged, which decides whether Home or Back
 * must ask before leaving. Save, Home and Back all request data from every tab first, so
 * userTariff reflects the screens before it is stored or compared.
 */
package com.norvolin.wirelessmonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.norvolin.wirelessmonitor.data.tariff.Tariff;
import com.norvolin.wirelessmonitor.data.tariff.UserTariff;
import com.norvolin.wirelessmonitor.data.tariff.UserTariffs;

/**
 * Implements MonitorCommandInterface so that tab activities can send commands back through
 * interTabCommand, with this activity passed as their context.
 */
public class MonitorConnectTabActivity
	extends TabActivity implements MonitorCommandInterface, View.OnClickListener, TabHost.OnTabChangeListener
{
	/**
	 * Tab tags, used both as TabHost tags and as the ids that
	 * getLocalActivityManager().getActivity() takes to reach each tab's activity.
	 */
	public static final String TAG_MONTHLY_PAY = "MONTHLY_PAY";
	public static final String TAG_DATA_RND = "DATA_RND";
	public static final String TAG_OFF_PICK = "OFF_PICK";
	/**
	 * Extra keys shared by all command Intents; INTENT_COMMAND holds one of the COMMAND_* codes
	 * below.
	 */
	public static final String INTENT_COMMAND = "Command";
	public static final String INTENT_DATABLK = "DataBLk";
	public static final String INTENT_BILLING_DATE = "Billing";
	public static final String INTENT_DATARND_SPINNER = "DataRndSpinner";
	public static final String INTENT_ENABLE = "Enable";
	public static final String INTENT_OFFPICK_SPINNER_POS = "OffPickSpinner";
	public static final String INTENT_TARIFF = "Tariff";
	
	/**
	 * Command codes understood by interTabCommand here and in the tab activities; this class
	 * itself acts only on the DATA_FROM_*, UPDATE_OFFPICK_* and FUN_BTN_ENABLE codes.
	 */
	public static final int COMMAND_FILL_IN_DATA = 301;
	public static final int COMMAND_GET_TARIFF = 302;
	public static final int COMMAND_DATA_FROM_MONTH_PAY = 303;
	public static final int COMMAND_DATA_FROM_OFF_PICK = 304;
	public static final int COMMAND_DATA_FROM_DATA_RND = 305;
	public static final int COMMAND_UPDATE_OFFPICK_DATA_PRICE = 306;
	public static final int COMMAND_UPDATE_OFFPICK_TIME_PRICE = 307;
	/**
	 * Sent to the current tab together with a boolean under INTENT_ENABLE.
	 */
	public static final int COMMAND_EABLE = 308;
	public static final int COMMAND_FUN_BTN_ENABLE = 309;
	
	
	static final int TIME_PICK_DIALOG_ID = 0;
	static final int WORKDAY_PICK_DIALOG_ID = 1;

	/**
	 * Time units in seconds: a minute is 60 and an hour 3600.
	 */
	public static final int INT_TIME_SESSION = 0;
	public static final int INT_TIME_MIN = 60;
	public static final int INT_TIME_HOUR = 3600;
	
	/**
	 * Byte units as powers of 1024: 1024, 1024*1024 and 1024*1024*1024, and the last still fits in
	 * an int below 2147483647.
	 */
	public static final int INT_UNIT_KB = 1024;
	public static final int INT_UNIT_MB = 1048576;
	public static final int INT_UNIT_GB = 1073741824;
	
	/**
	 * Spinner positions on the data-rounding tab.
	 */
	public static final int DATA_RND_SPINNER_SESSION = 0;
	public static final int DATA_RND_SPINNER_HOUR = 1;
	
	/**
	 * Request code for the setup wizard, checked in onActivityResult.
	 */
	private static final int TARIFF_SETUP_WIZARD = 300;

	static final int LAUNCH_BY_DAY_TIME = 100;
	static final int LAUNCH_BY_NIGHT_TIME = 200;
	
	public boolean[] mOffPickday = { false,false,false,false,false,false,false };
	
	private TextView cPlanName;
	private EditText mEditTariffName;
	/**
	 * userTariff is the copy that every tab and dialog edits; baseUesrTariff is the baseline
	 * loaded at start and is only compared against it.
	 */
	private UserTariff userTariff;
	private UserTariff baseUesrTariff;
	private CheckedTextView toggleSwitcher;
	/**
	 * Chooses what OK in the revert dialog does: true goes home (set by onHomeClick), false
	 * finishes (set by the Back key).
	 */
	private boolean backToHomeFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor_connect_tab);
		boolean launchTariffSetupWizard = false;
		Intent intent = getIntent();
		// Edit mode needs a stored tariff id, while any other launch starts from default values
		// and opens the setup wizard.
		boolean isEditMode = intent.getBooleanExtra(MonitorTariffsActivity.EXTRA_EDIT_MODE, false);
		
		if (isEditMode) {
			long id = intent.getLongExtra(MonitorTariffsActivity.EXTRA_USER_TARIFF_ID, -1);
			
			// -1 is the default when the extra is absent, so edit mode without an id stops here.
			if (id == -1)
				throw new IllegalArgumentException("incorrect user tariff id");
			
			// Loaded twice by the same id, one as the comparison baseline and one as the working
			// copy.
			baseUesrTariff = UserTariff.get(id);
			userTariff = UserTariff.get(id);
		} else {
			launchTariffSetupWizard = true;
			baseUesrTariff =  UserTariff.getDefaultValues();
			userTariff =  UserTariff.getDefaultValues();
		}
		
		Tariff tariff = userTariff.getTariff();
		
		TabHost tabHost = this.getTabHost();
		
		tabHost.setOnTabChangedListener(this);

		// Must run after userTariff is set, because each tab's start intent carries it.
		SetUpTabs(tabHost);
		
		tabHost.getCurrentTabTag();

		cPlanName = (TextView) findViewById(R.id.header_plan_name);

		cPlanName.setOnClickListener(this);
		
		setPlanName(tariff);
		
		findViewById(R.id.fun_btn_save).setOnClickListener(this);
		
		toggleSwitcher = (CheckedTextView) findViewById(R.id.header_switcher);	
		toggleSwitcher.setOnClickListener(this);

		// Checks the header switch and sends COMMAND_EABLE with true to whichever tab is current.
		setCheckViewCheck(true);
		
		
		// A new tariff goes straight to the wizard; its result is handled in onActivityResult.
		if (launchTariffSetupWizard) {
			
			Intent updateTariffIntent = new Intent(this, MonitorConnectUpdateTariffActivity.class);
			startActivityForResult(updateTariffIntent, TARIFF_SETUP_WIZARD);
		}
		
	}

	private void setPlanName(Tariff tariff) {
		String name = tariff.getName();
		
		// A tariff with no name shows the default plan-name string, and saving later stores that
		// header text as the name.
		if (name == null)
			cPlanName.setText(this.getResources().getString(R.string.connection_plan_name));
		else
			cPlanName.setText(name);
	}

	private void SetUpTabs(TabHost tabHost) {
		// Tabs appear in the order they are added, so the monthly-pay tab comes first and is shown
		// first.
		Intent intent = new Intent(this, MonitorConnectTabMonthPayActivity.class);
		// Each tab activity receives userTariff under the key INTENT_TARIFF.
		intent.putExtra(INTENT_TARIFF, userTariff);
		tabHost.addTab(tabHost.newTabSpec(TAG_MONTHLY_PAY)
					.setIndicator(buildIndicator(this.getResources().getString(R.string.connect_tab_month_pay)))
					.setContent(intent));

		intent = new Intent(this, MonitorConnectTabOffPickActivity.class);
		intent.putExtra(INTENT_TARIFF, userTariff);
		tabHost.addTab(tabHost.newTabSpec(TAG_OFF_PICK)
					.setIndicator(buildIndicator(this.getResources().getString(R.string.connect_tab_offpick)))
					.setContent(intent));
		
		intent = new Intent(this, MonitorConnectTabDataRndActivity.class);
		intent.putExtra(INTENT_TARIFF, userTariff);
		tabHost.addTab(tabHost.newTabSpec(TAG_DATA_RND)
					.setIndicator(buildIndicator(this.getResources().getString(R.string.connect_tab_datarnd)))
					.setContent(intent));
	}
    
    private View buildIndicator(String txt) {
        // Inflating against the tab widget with attach set to false applies its layout parameters,
        // while addTab does the actual attaching.
        TextView indicator = (TextView) getLayoutInflater().inflate(R.layout.tab_indicator, getTabWidget(), false);
        indicator.setText(txt);
        return indicator;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	    	
    	// The switch is on resultCode alone, so any cancelled result, such as backing out of the
    	// wizard for a new tariff, closes this editor too.
    	switch (resultCode) { 
	    	case Activity.RESULT_OK: {
	    		
	    		// OK replaces the whole Tariff with the wizard's one, then refreshes the header,
	    		// the switch and all three tabs from it.
	    		if (requestCode == TARIFF_SETUP_WIZARD && data != null &&
	    				data.hasExtra(INTENT_TARIFF)) {
	    			Tariff tariff = (Tariff) data.getSerializableExtra(INTENT_TARIFF);

	    			userTariff.setTariff(tariff);
	    			
	    			setPlanName(tariff);
	    			setCheckViewCheck(true);
	    			
	    			FillInDataIntoTabs(TAG_MONTHLY_PAY);
	    			FillInDataIntoTabs(TAG_OFF_PICK);
	    			FillInDataIntoTabs(TAG_DATA_RND);
	    		}
	    		
	            break;
	        }
	    	
	    	case Activity.RESULT_CANCELED: {
	    		
	    		this.finish();
	    		break;
	    	}
    	}
    }
    
    /**
     * Sends the current Tariff to one tab, but only if that tab's activity already exists and
     * implements MonitorCommandInterface; otherwise nothing is sent.
     */
    private void FillInDataIntoTabs(String TabId) {
		
		Tariff tariff = userTariff.getTariff();
		
		Intent intent = new Intent();
		intent.putExtra(INTENT_TARIFF, tariff);
		intent.putExtra(INTENT_COMMAND, COMMAND_FILL_IN_DATA);

    	Activity  btmAct = this.getLocalActivityManager().getActivity(TabId);
    	if( ( btmAct != null ) && (btmAct instanceof MonitorCommandInterface) ) {
    		MonitorCommandInterface  commandTarget = (MonitorCommandInterface)btmAct;
    		commandTarget.interTabCommand( this , intent );
    	}
    }
    
    /**
     * Asks one tab for its values with COMMAND_GET_TARIFF; the callers read userTariff straight
     * after these calls, so only data handed back during the call is included.
     */
    private void RequestDataFromTabs(String TabId) {
		Intent intent = new Intent();
		intent.putExtra(INTENT_COMMAND, COMMAND_GET_TARIFF);

    	Activity  btmAct = this.getLocalActivityManager().getActivity(TabId);
    	if( ( btmAct != null ) && (btmAct instanceof MonitorCommandInterface) ) {
    		MonitorCommandInterface  commandTarget = (MonitorCommandInterface)btmAct;
    		commandTarget.interTabCommand( this , intent );
    	}
    }
    
    /**
     * Copies the six monthly-pay fields and leaves the off-peak and rounding fields as they are.
     */
    private void SaveDataFromMonthPayTab(Tariff uploadTariff) {
    	Tariff tariff = userTariff.getTariff();

    	tariff.setMonthlyPrice(uploadTariff.getMonthlyPrice());
    	tariff.setIncl(uploadTariff.getIncl());
    	tariff.setDataUnit(uploadTariff.getDataUnit());
    	tariff.setAdditionalDataPrice(uploadTariff.getAdditionalDataPrice());
    	tariff.setTimeUnit(uploadTariff.getTimeUnit());
    	tariff.setOnlinePrice(uploadTariff.getOnlinePrice());

    }
    
    /**
     * Copies the off-peak prices, the peak mask and the day and night hours.
     */
    private void SaveDataFromOffPickTab(Tariff uploadTariff) {
    	Tariff tariff = userTariff.getTariff();

    	tariff.setOffPeakAdditionalDataPrice(uploadTariff.getOffPeakAdditionalDataPrice());
    	tariff.setOffPeakOnlinePrice(uploadTariff.getOffPeakOnlinePrice());
    	tariff.setPeekmask(uploadTariff.getPeekmask());
    	tariff.setDayhour(uploadTariff.getDayhour());
    	tariff.setNighthour(uploadTariff.getNighthour());
    	
    }
    
    /**
     * The spinner position is stored as text, so DATA_RND_SPINNER_HOUR (1) becomes "1", and a
     * missing extra becomes "-1".
     */
    private void SaveDataFromDataRndTab(int nPos, int nPktSize) {
    	Tariff tariff = userTariff.getTariff();    	
    	
    	tariff.setDataBlockSize(nPktSize);

    	tariff.setHourlyrnd(Integer.toString(nPos));

    }
    
    /**
     * Stores the chosen data unit on the tariff as text and passes the same number to the off-peak
     * tab as its spinner position, so a value of 2 becomes "2" and is sent as position 2.
     */
    private void UpdateOffPickDataUnit(int dataUnit) {
    	
    	Tariff tariff = userTariff.getTariff();
    	
    	tariff.setDataUnit(Integer.toString(dataUnit));
    	
		Intent intent = new Intent();
		intent.putExtra(INTENT_COMMAND, COMMAND_UPDATE_OFFPICK_DATA_PRICE);
		intent.putExtra(INTENT_OFFPICK_SPINNER_POS, dataUnit);
		Activity  btmAct = this.getLocalActivityManager().getActivity(TAG_OFF_PICK);
    	if( ( btmAct != null ) && (btmAct instanceof MonitorCommandInterface) ) {
    		MonitorCommandInterface  commandTarget = (MonitorCommandInterface)btmAct;
    		commandTarget.interTabCommand( this , intent );
    	}
    }
    
    /**
     * Same as UpdateOffPickDataUnit, but for the time unit and the time-price spinner.
     */
    private void UpdateOffPickTimeUnit(int timeUnit) {
    	
    	Tariff tariff = userTariff.getTariff();
    	
    	tariff.setTimeUnit(Integer.toString(timeUnit));
    	
		Intent intent = new Intent();
		intent.putExtra(INTENT_COMMAND, COMMAND_UPDATE_OFFPICK_TIME_PRICE);
		intent.putExtra(INTENT_OFFPICK_SPINNER_POS, timeUnit);
		Activity  btmAct = this.getLocalActivityManager().getActivity(TAG_OFF_PICK);
    	if( ( btmAct != null ) && (btmAct instanceof MonitorCommandInterface) ) {
    		MonitorCommandInterface  commandTarget = (MonitorCommandInterface)btmAct;
    		commandTarget.interTabCommand( this , intent );
    	}
    }
    
    @Override
	public void interTabCommand(Context context, Intent intent) {
    	
		// A missing command gives -1 and falls to the default branch, as do FILL_IN_DATA,
		// GET_TARIFF and EABLE, which the host ignores.
		int command = intent.getIntExtra(INTENT_COMMAND, -1);
		
		switch ( command )
		{
			case COMMAND_DATA_FROM_MONTH_PAY:
			{
				Tariff tariff = (Tariff) intent.getSerializableExtra(INTENT_TARIFF);
				// A missing or null tariff extra is skipped and leaves userTariff unchanged.
				if (tariff != null)
				{
					this.SaveDataFromMonthPayTab(tariff);
				}
				break;
			}
			
			case COMMAND_DATA_FROM_OFF_PICK:

			{
				Tariff tariff = (Tariff) intent.getSerializableExtra(INTENT_TARIFF);
				if (tariff != null)
				{
					this.SaveDataFromOffPickTab(tariff);
				}
				
				break;
			}
			
			case COMMAND_DATA_FROM_DATA_RND:
	        {
	        	int nPktSize = intent.getIntExtra(INTENT_DATABLK, -1);
	        	int nPos = intent.getIntExtra(INTENT_DATARND_SPINNER, -1);
	        	// The billing date arrives as a string; Integer.parseInt throws
	        	// NumberFormatException if it is absent or not a number, before anything is
	        	// stored.
	        	int nBillDate =  Integer.parseInt(intent.getStringExtra(INTENT_BILLING_DATE));
	        	
	        	userTariff.setBillingDate(nBillDate);
	        	
	        	this.SaveDataFromDataRndTab(nPos, nPktSize);
	          	break;
	        }
			
			case COMMAND_UPDATE_OFFPICK_DATA_PRICE:
			{
				int posData = intent.getIntExtra(INTENT_OFFPICK_SPINNER_POS, -1);
				this.UpdateOffPickDataUnit(posData);
				
				break;
			}
			
			case COMMAND_UPDATE_OFFPICK_TIME_PRICE:
			{
				int posPrice = intent.getIntExtra(INTENT_OFFPICK_SPINNER_POS, -1);
				this.UpdateOffPickTimeUnit(posPrice);
				
				break;
			}
			
	     	case COMMAND_FUN_BTN_ENABLE: {
	     		// With no INTENT_ENABLE extra the save button is enabled.
	     		findViewById(R.id.fun_btn_save).setEnabled(intent.getBooleanExtra(MonitorConnectTabActivity.INTENT_ENABLE, true));	
	     		break;
	     	}
			
			default:
			{
				break;
			}

		}
	
	}
    
    private void saveMainActivityData() {
    	
    	// The tariff count is taken before saving, so it counts only the tariffs that existed
    	// before this one.
    	int totalTariffsBeforeSaveOrUpdate = UserTariffs.listAll().size();
    	
    	// The header text is saved as the name, so a rename made through the dialog is included.
    	userTariff.getTariff().setName(cPlanName.getText().toString());
    	userTariff.saveOrUpdate();
    	
    	// If no tariff existed before, the one just saved becomes the checked tariff unless it
    	// already is.
    	if (!userTariff.isChecked() && totalTariffsBeforeSaveOrUpdate == 0) {
    		UserTariffs.setChecked(userTariff.getId());
    	}
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fun_btn_save : {
				
				// Pulls every tab's values into userTariff before it is saved, then closes the
				// editor.
				RequestDataFromTabs(TAG_MONTHLY_PAY);
				RequestDataFromTabs(TAG_OFF_PICK);
				RequestDataFromTabs(TAG_DATA_RND);
				
				saveMainActivityData();
				
				finish();
				break;
			}
			case R.id.header_plan_name : {
				
				// rename dialog
				showDialog(Consts.DIALOG_NAME_INPUT);
				break;
			}
			default : {
				break;
			}
		}
	}
    
    /**
     * Closes without requesting tab data, saving or comparing.
     */
    public void onCancel(View v) {
    	finish();
    }
    
    public void onHomeClick(View v) {
    	
		RequestDataFromTabs(TAG_MONTHLY_PAY);
		RequestDataFromTabs(TAG_OFF_PICK);
		RequestDataFromTabs(TAG_DATA_RND);
		// Copies the header name into the tariff so that a rename counts as a change in the
		// comparison below.
		userTariff.getTariff().setName(cPlanName.getText().toString());
		
    	if (isUserTariffChanged()) {
    		// true makes OK in the revert dialog go home instead of only finishing.
    		backToHomeFlag = true;
    		// discard-changes confirmation dialog
    		showDialog(Consts.DIALOG_CHECK_REVERT);
    	} else
    		MonitorUtil.goHome(this);
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {        
        switch (id) {
        	case Consts.DIALOG_NAME_INPUT: {
            
        		// Refills the field with the current name on every show, because showDialog reuses
        		// the dialog built for this id.
        		if (mEditTariffName != null)
        			mEditTariffName.setText(userTariff.getTariff().getName());
        		
        		break;
        	}
        }
        super.onPrepareDialog(id, dialog);
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
    	Dialog result;
    	
    	switch (id) {
	    	case Consts.DIALOG_NAME_INPUT: {
	    		View textEntryView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_text_entry, null);
	    		mEditTariffName = (EditText) textEntryView.findViewById(R.id.username_edit);
	    		
		        result = new AlertDialog.Builder(this)
		               .setTitle(R.string.dialog_title_change_title)
		               .setView(textEntryView)
		               .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

		                   public void onClick(DialogInterface dialog, int whichButton) {
		                	   String name = mEditTariffName.getText().toString();
		                	   
		                	   // An empty entry is ignored and keeps the old name.
		                	   if (!name.equals("")) {
		                		   userTariff.getTariff().setName(name);
		                		   
		                		   setPlanName(userTariff.getTariff());
		                	   }
		                   }
		               })
		               .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
		            	   
		                   public void onClick(DialogInterface dialog, int whichButton) {
		                       
		                   }
		               })
		               .create();
		        break;
	    	}
	    	case Consts.DIALOG_CHECK_REVERT: {
	    		result = new AlertDialog.Builder(this)
                .setTitle(R.string.connect_check_dialog_title)
                .setMessage(R.string.connect_check_dialog_context)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	
                    	// OK leaves without saving; Cancel keeps the user in the editor.
                    	if (backToHomeFlag)
                    		MonitorUtil.goHome(MonitorConnectTabActivity.this);
                    	else
                    		finish();
                    }
                })
                .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	
                    }
                })
                .create();
	    		break;
	    	}
	    	default : {
	    		result = super.onCreateDialog(id);
	    		break;
	    	}
    	}
    	return result;
	}
    
    /**
     * onTabChanged casts getTabHost() to this type, so the layout's tab host must be an instance
     * of it or the cast fails.
     */
    public static class MonitorConnectTabHost  extends TabHost
    {
		public MonitorConnectTabHost(Context context, AttributeSet attrs)  {
			super(context, attrs);
		}
    }
    
    
	/**
	 * Only the current tab receives the enable command; the other tabs are not told.
	 */
	private void setCheckViewCheck(boolean check) {
		
		toggleSwitcher.setChecked(check);
		
	  	Intent intent = new Intent();
    	intent.putExtra(MonitorConnectTabActivity.INTENT_COMMAND, COMMAND_EABLE);
    	intent.putExtra(MonitorConnectTabActivity.INTENT_ENABLE, check);
    	
    	Activity  btmAct = getLocalActivityManager().getActivity(getTabHost().getCurrentTabTag());
    	
    	if( ( btmAct != null ) && (btmAct instanceof MonitorCommandInterface) ) {	
    		
    		MonitorCommandInterface  commandTarget = (MonitorCommandInterface)btmAct;
    		commandTarget.interTabCommand(this, intent);	
    	}	
	}
    
	@Override
	public void onTabChanged(String tabId) {
	    MonitorConnectTabHost tabHost = (MonitorConnectTabHost)this.getTabHost();        
	    InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
	    // Hides the soft keyboard so it does not stay open from a field on the previous tab.
	    imm.hideSoftInputFromWindow(tabHost.getWindowToken(), 0);
	    
    	Intent intent = new Intent();
    	intent.putExtra(MonitorConnectTabActivity.INTENT_COMMAND, COMMAND_EABLE);
    	// The new current tab is always sent enable set to true, whatever the header switch shows.
    	intent.putExtra(MonitorConnectTabActivity.INTENT_ENABLE, true);
    	
    	Activity  btmAct = getLocalActivityManager().getActivity(getTabHost().getCurrentTabTag());
    	
    	if( ( btmAct != null ) && (btmAct instanceof MonitorCommandInterface) ) {	
    		
    		MonitorCommandInterface  commandTarget = (MonitorCommandInterface)btmAct;
    		commandTarget.interTabCommand(this, intent);	
    	}	
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Only the key-down event triggers the check, and key-up still goes to the default
			// handling.
			if (action == KeyEvent.ACTION_DOWN) {
				RequestDataFromTabs(TAG_MONTHLY_PAY);
				RequestDataFromTabs(TAG_OFF_PICK);
				RequestDataFromTabs(TAG_DATA_RND);
				userTariff.getTariff().setName(cPlanName.getText().toString());
				
		    	if (isUserTariffChanged()) {
		    		// false makes OK in the revert dialog finish this activity rather than go
		    		// home.
		    		backToHomeFlag = false;
		    		showDialog(Consts.DIALOG_CHECK_REVERT);
		    		
		    		// Returning true consumes Back, so the activity stays open until the dialog is
		    		// answered; with no changes Back falls through to the default handling.
		    		return true;
		    	}
			}
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	private boolean isUserTariffChanged() {		
		boolean changed;
		
		// The billing date is compared first; after that the Tariff fields are compared in order
		// and the first difference decides the result.
		if (baseUesrTariff.getBillingDate() != userTariff.getBillingDate()) {
			changed = true;
		} else {
			Tariff t1 = baseUesrTariff.getTariff();
			Tariff t2 = userTariff.getTariff();
			
			// Prices are compared as floats with !=, so for example 9.99 against 9.990001 counts
			// as changed.
			changed = (!t1.getName().equals(t2.getName())) ? true
					: (t1.getFloatMonthlyPrice() != t2.getFloatMonthlyPrice()) ? true
					: (!t1.getIncl().equals(t2.getIncl())) ? true
					: (!t1.getDataUnit().equals(t2.getDataUnit())) ? true
					: (!t1.getTimeUnit().equals(t2.getTimeUnit())) ? true
					: (t1.getFloatAdditionalDataPrice() != t2.getFloatAdditionalDataPrice()) ? true
					: (t1.getFloatOnlinePrice() != t2.getFloatOnlinePrice()) ? true
					: (t1.getFloatOffPeakAdditionalDataPrice() != t2.getFloatOffPeakAdditionalDataPrice()) ? true
					: (t1.getFloatOffPeakOnlinePrice() != t2.getFloatOffPeakOnlinePrice()) ? true				
					: (!t1.getStrPeekmask().equals(t2.getStrPeekmask())) ? true
					: (t1.getDayhour() != t2.getDayhour()) ? true
					: (t1.getNighthour() != t2.getNighthour()) ? true
					: (t1.getDataBlockSize() != t2.getDataBlockSize()) ? true
					: (!t1.getHourlyrnd().equals(t2.getHourlyrnd())) ? true
					: (t1.getFloatMaxDailyOnlinePrice() != t2.getFloatMaxDailyOnlinePrice()) ? true
					: false;
		}
		return changed;
	}
}
