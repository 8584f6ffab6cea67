/*
 * Exports the monitor's recorded mobile, Wi-Fi or per-app traffic, or mobile cost, to a
 * timestamped CSV file in the SPB_Wireless_monitor folder on external storage. It then either
 * shows the file's path or passes the file in an ACTION_SEND intent. Toggle buttons keep the
 * chosen period, type, kind and format in four int fields. Each field is set only through its
 * set*State method, so the fields and the selected buttons stay in step. The save and send
 * handlers show a non-cancelable progress dialog, run exportToSDCard on a plain worker thread, and
 * then go back to the UI thread to remove the dialog and show the result. Period, type and kind
 * survive recreation through the saved-state bundle; format does not.
 */
package com.norvolin.wirelessmonitor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.norvolin.wirelessmonitor.data.ReportApps;
import com.norvolin.wirelessmonitor.data.ReportCosts;
import com.norvolin.wirelessmonitor.data.ReportNetworks;
import com.norvolin.wirelessmonitor.util.DateTimeUtil;
import com.norvolin.wirelessmonitor.util.ExportUtil;
import com.norvolin.wirelessmonitor.util.SDKUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class MonitorExportActivity extends AbstractCounterActivity implements View.OnClickListener {
    /**
     * The PREF_* values are used both as indexes into the matching button arrays and as digits of
     * the selection code in exportToSDCard, so each must stay a single digit within its array's
     * bounds.
     */
    private static final int PREF_PERIOD_DAY = 0;
    private static final int PREF_PERIOD_MONTH = 1;
    private static final int PREF_PERIOD_YEAR = 2;
    private static final int PREF_TYPE_MOBILE = 0;
    private static final int PREF_TYPE_WIFI = 1;  
    private static final int PREF_TYPE_APPS = 2; 
    private static final int PREF_KIND_TRAFFIC = 0;
    private static final int PREF_KIND_COST = 1;
    private static final int PREF_FORMAT_CSV = 0;
    private static final int PREF_FORMAT_HTML = 1;
    /**
     * Dialog id shared by showDialog, onCreateDialog and removeDialog; the worker's UI callback
     * and onPostCreate both remove it.
     */
    private static final int DIALOG_SAVEING = 0xC100;
    private int mPeriod = PREF_PERIOD_DAY;
    private int mType = PREF_TYPE_WIFI;
    private int mKind = PREF_KIND_TRAFFIC;
    private int mFormat = PREF_FORMAT_CSV;
    private Button mBtn_Period[] = new Button[3];
    private Button mBtn_Type[] = new Button[3];
    private Button mBtn_Kind[] = new Button[2];
    /**
     * The array holds only the CSV button, so setFormatState accepts only PREF_FORMAT_CSV; index 1
     * would be out of bounds.
     */
    private Button mBtn_Format[] = new Button[1];
    private final File exportDir = new File(Environment.getExternalStorageDirectory(), "SPB_Wireless_monitor");
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monitor_export);
        mBtn_Period[0] = (Button)findViewById(R.id.export_daily);
        mBtn_Period[1] = (Button)findViewById(R.id.export_monthly);
        mBtn_Period[2] = (Button)findViewById(R.id.export_yearly);
        mBtn_Period[0].setOnClickListener(this);
        mBtn_Period[1].setOnClickListener(this);
        mBtn_Period[2].setOnClickListener(this);
        mBtn_Type[0] = (Button)findViewById(R.id.export_mobile);
        mBtn_Type[1] = (Button)findViewById(R.id.export_wifi);
        mBtn_Type[2] = (Button)findViewById(R.id.export_apps);
        mBtn_Type[0].setOnClickListener(this);
        mBtn_Type[1].setOnClickListener(this);
        mBtn_Type[2].setOnClickListener(this);
        mBtn_Kind[0] = (Button)findViewById(R.id.export_traffic);
        mBtn_Kind[1] = (Button)findViewById(R.id.export_cost);
        mBtn_Kind[0].setOnClickListener(this);
        mBtn_Kind[1].setOnClickListener(this);
        mBtn_Format[0] = (Button)findViewById(R.id.export_csv);
        mBtn_Format[0].setOnClickListener(this);
        // The default selection is mobile traffic by day in CSV, which replaces the Wi-Fi initial
        // value of mType.
        setPeriodState(PREF_PERIOD_DAY);
        setTypeState(PREF_TYPE_MOBILE);
        setKindState(PREF_KIND_TRAFFIC);
        setFormatState(PREF_FORMAT_CSV);
        exportDir.mkdirs();
        // The apps button is hidden when SDKUtil.isApi7() is true or hasApplicationTrafficStats()
        // is false.
        if(SDKUtil.isApi7() || !SDKUtil.hasApplicationTrafficStats()){
        	mBtn_Type[PREF_TYPE_APPS].setVisibility(View.GONE);
        }
        if(savedInstanceState != null)
        {
        	// State is restored only when onSaveInstanceState wrote its marker key. Type is set
        	// before kind because setTypeState forces traffic for Wi-Fi and apps, so restoring
        	// kind afterwards keeps the saved kind, for example mobile with cost.
        	if( savedInstanceState.get(Consts.SAVE_INSTANCE_STATE)!=null){
        		this.setPeriodState(savedInstanceState.getInt(Consts.EXPORT_PERIOD, PREF_PERIOD_DAY));
        		this.setTypeState(savedInstanceState.getInt(Consts.EXPORT_TYPE, PREF_TYPE_MOBILE));
        		this.setKindState(savedInstanceState.getInt(Consts.EXPORT_KIND, PREF_KIND_TRAFFIC));
        	}
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Storage is checked on every resume. When the state is not MEDIA_MOUNTED, the
        // fun_btn_export and title_fun1 views are disabled and a toast says that storage is
        // required.
        final String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
        	this.findViewById(R.id.fun_btn_export).setEnabled(false);
        	this.findViewById(R.id.title_fun1).setEnabled(false);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.export_sdcard_require),Toast.LENGTH_LONG).show();
        } else {
        	this.findViewById(R.id.fun_btn_export).setEnabled(true);
        	this.findViewById(R.id.title_fun1).setEnabled(true);
        }
    }
    
    /**
     * Clears all three period buttons and then selects the one at index period, so exactly one
     * stays selected; period must be 0 to 2 or the array access throws.
     */
    private void setPeriodState(int period) {
        mPeriod = period;
        mBtn_Period[PREF_PERIOD_DAY].setSelected(false);
        mBtn_Period[PREF_PERIOD_MONTH].setSelected(false);
        mBtn_Period[PREF_PERIOD_YEAR].setSelected(false);
        mBtn_Period[period].setSelected(true);
    }
    
    private void setTypeState(int type) {
        mType = type;
        mBtn_Type[PREF_TYPE_MOBILE].setSelected(false);
        mBtn_Type[PREF_TYPE_WIFI].setSelected(false);
        mBtn_Type[PREF_TYPE_APPS].setSelected(false);
        mBtn_Type[type].setSelected(true);
        // Wi-Fi and apps exports have only a traffic variant, so the kind is forced to traffic and
        // the cost button is hidden; choosing mobile in onClick shows it again.
        if (mType == PREF_TYPE_WIFI || mType == PREF_TYPE_APPS) {
        	setKindState(PREF_KIND_TRAFFIC);
            mBtn_Kind[PREF_KIND_COST].setVisibility(View.GONE);
        }
    }
    
    private void setKindState(int kind) {
        mKind = kind;
        mBtn_Kind[PREF_KIND_TRAFFIC].setSelected(false);
        mBtn_Kind[PREF_KIND_COST].setSelected(false);
        // kind must be 0 or 1, matching mBtn_Kind's two indexes.
        mBtn_Kind[kind].setSelected(true);
    }
    
    private void setFormatState(int format) {
        mFormat = format;
        mBtn_Format[PREF_FORMAT_CSV].setSelected(false);
        mBtn_Format[format].setSelected(true);
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id) {
        	case DIALOG_SAVEING:
        		// Indeterminate and non-cancelable, so the back key cannot dismiss it while the
        		// worker thread writes the file.
        		ProgressDialog progressDialog = new ProgressDialog(this);
        		progressDialog.setMessage(getResources().getString(R.string.common_loading));
        		progressDialog.setIndeterminate(true);
        		progressDialog.setCancelable(false);
        		dialog = progressDialog;
        		break;
        	default:
        		dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    public void onSaveToSDCard(View v) {
        showDialog(DIALOG_SAVEING);
        // The export runs on a new thread so report queries and file writing stay off the UI
        // thread. The toast and removeDialog go through runOnUiThread because they touch the UI.
        new Thread() {
        	@Override
        	public void run()
        	{
        		final File exportedFile = exportToSDCard();
        		runOnUiThread(new Runnable()
        		{
					@Override
					public void run() {
						// removeDialog discards the dialog rather than only hiding it, so the next
						// showDialog builds a fresh one through onCreateDialog.
						removeDialog(DIALOG_SAVEING);
						// A null file means exportToSDCard caught FileNotFoundException; the
						// storage-required message is shown for that case.
						if (exportedFile == null) {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.export_sdcard_require), Toast.LENGTH_LONG).show();
							return;
						}
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.export_to) + ' ' + exportedFile.getPath(), Toast.LENGTH_LONG).show();
					}
        		});
        	}
        }.start();
    }
    
    public void onCancel(View v) {
        finish();
    }
    
    /**
     * Uses the same worker pattern as onSaveToSDCard, but attaches the written file as
     * EXTRA_STREAM to an ACTION_SEND intent, so another app can send it.
     */
    public void onSendToEmail(View v) {
    	showDialog(DIALOG_SAVEING);
    	new Thread() {
    		@Override
        	public void run()
        	{
    			final File exportedFile = exportToSDCard();
        		runOnUiThread(new Runnable()
        		{
					@Override
					public void run() {
						removeDialog(DIALOG_SAVEING);
						if (exportedFile == null) {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.export_sdcard_require), Toast.LENGTH_LONG).show();
							return;
						}
						Intent i = new Intent();
	                    i.setAction(android.content.Intent.ACTION_SEND);
	                    i.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(exportedFile));
	                    // The MIME type is fixed to text/csv, the only format exportToSDCard
	                    // writes.
	                    i.setType("text/csv");
	                    startActivity(i);      		
					}
        		});
        	}
    	}.start();
    }
    
    /**
     * Runs on the worker thread and reads the selection fields set on the UI thread. It returns
     * the written file, or null when FileNotFoundException is caught. The IllegalArgumentException
     * thrown for an unknown combination or period is not caught here.
     */
    private File exportToSDCard()
    {
    	try
    	{
    		File exportedFile;
    		// selection code: "9" + type + format + kind
    		switch (Integer.parseInt("9" + mType + mFormat + mKind)) {
    			case 9000:
    				// The name is the report prefix, then the current time as formatted by
    				// DateTimeUtil, then .csv.
    				exportedFile = new File(exportDir, 
    						"mobile_traffic_" + DateTimeUtil.formatDateAndTimeForFileName(System.currentTimeMillis()) + ".csv");
    				ReportNetworks mobileTraffic;
    				// The period chooses the list method: day by hour, month by day, or year by
    				// month, each given the current time.
    				if( mPeriod == PREF_PERIOD_DAY){
    					mobileTraffic = ReportNetworks.listMobileInDayByHourInterval(System.currentTimeMillis(), 0);
    				}else if(mPeriod == PREF_PERIOD_MONTH){
    					mobileTraffic = ReportNetworks.listMobileInMonthByDayInterval(System.currentTimeMillis(), 0);
    				}else if(mPeriod == PREF_PERIOD_YEAR){
    					mobileTraffic = ReportNetworks.listMobileInYearByMonthInterval(System.currentTimeMillis(), 0);
    				}else{
    					throw new IllegalArgumentException("unsupported period: " + mPeriod);
    				}			
    				ExportUtil.toCSV(exportedFile, mobileTraffic);
    				break;
    			case 9001:
    				exportedFile = new File(exportDir, 
    						"mobile_cost_" + DateTimeUtil.formatDateAndTimeForFileName(System.currentTimeMillis()) + ".csv");
    				ReportCosts mobileCost;
    				if( mPeriod == PREF_PERIOD_DAY){
    					mobileCost = ReportCosts.listInDayByHourInterval(System.currentTimeMillis());
    				}else if(mPeriod == PREF_PERIOD_MONTH){
    					mobileCost = ReportCosts.listInMonthByDayInterval(System.currentTimeMillis());
    				}else if(mPeriod == PREF_PERIOD_YEAR){
    					mobileCost = ReportCosts.listInYearByMonthInterval(System.currentTimeMillis());
    				}else{
    					throw new IllegalArgumentException("unsupported period: " + mPeriod);
    				}			
    				ExportUtil.toCSV(exportedFile, mobileCost);
    				break;	
    			case 9100:
    				exportedFile = new File(exportDir, 
    						"wifi_traffic_" + DateTimeUtil.formatDateAndTimeForFileName(System.currentTimeMillis()) + ".csv");
    				ReportNetworks wifiTraffic;
    				if( mPeriod == PREF_PERIOD_DAY){
    					wifiTraffic = ReportNetworks.listWifiInDayByHourInterval(System.currentTimeMillis(), 0);
    				}else if(mPeriod == PREF_PERIOD_MONTH){
    					wifiTraffic = ReportNetworks.listWifiInMonthByDayInterval(System.currentTimeMillis(), 0);
    				}else if(mPeriod == PREF_PERIOD_YEAR){
    					wifiTraffic = ReportNetworks.listWifiInYearByMonthInterval(System.currentTimeMillis(), 0);
    				}else{
    					throw new IllegalArgumentException("unsupported period: " + mPeriod);
    				}			
    				ExportUtil.toCSV(exportedFile, wifiTraffic);
    				break;
    			case 9200:
    				exportedFile = new File(exportDir, 
    						"app_traffic_" + DateTimeUtil.formatDateAndTimeForFileName(System.currentTimeMillis()) + ".csv");
    				ReportApps appsTraffic;
    				if( mPeriod == PREF_PERIOD_DAY){
    					appsTraffic = ReportApps.listAllInDayByHourInterval(System.currentTimeMillis(), true);
    				}else if(mPeriod == PREF_PERIOD_MONTH){
    					appsTraffic = ReportApps.listAllInMonthByDayInterval(System.currentTimeMillis(), true);
    				}else if(mPeriod == PREF_PERIOD_YEAR){
    					appsTraffic = ReportApps.listAllInYearByMonthInterval(System.currentTimeMillis(), true);
    				}else{
    					throw new IllegalArgumentException("unsupported period: " + mPeriod);
    				}			
    				ExportUtil.toCSV(exportedFile, appsTraffic);
    				break;
    			// Reached for Wi-Fi or apps with cost, or for the HTML format, which are
    			// combinations the controls do not offer.
    			default:
    				throw new IllegalArgumentException("unsupported argument, type: " + mType + ", format: " + mFormat +
    						", kind: " + mKind);
    		}
    		return exportedFile;
    	}catch(FileNotFoundException e){
    		// null tells the worker that no file was written.
    		Log.w(Consts.LOG_TAG, "can't export to file: " + e.getMessage(), e);
    		return null;
    	}
    }   

	/**
	 * Handles only the selection buttons; clicks on other views fall through the switch and do
	 * nothing. Choosing mobile also shows the cost button again after Wi-Fi or apps hid it.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.export_daily:
			setPeriodState(PREF_PERIOD_DAY);
			break;
		case R.id.export_monthly:
			setPeriodState(PREF_PERIOD_MONTH);
			break;
		case R.id.export_yearly:
			setPeriodState(PREF_PERIOD_YEAR);
			break;
		case R.id.export_mobile:
			setTypeState(PREF_TYPE_MOBILE);
			mBtn_Kind[PREF_KIND_COST].setVisibility(View.VISIBLE);
			break;
		case R.id.export_wifi:
			setTypeState(PREF_TYPE_WIFI);
			break;
		case R.id.export_apps:
			setTypeState(PREF_TYPE_APPS);
			break;
		case R.id.export_traffic:
			setKindState(PREF_KIND_TRAFFIC);
			break;
		case R.id.export_cost:
			setKindState(PREF_KIND_COST);
			break;
		}
	}
	
	/**
	 * A progress dialog restored by this point belongs to the export of the screen this one
	 * replaces, which removes only its own dialog, so it is removed here.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		removeDialog(DIALOG_SAVEING);
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The boolean is only a marker that onCreate checks before reading the three ints. Format
        // is not saved and always starts as CSV.
        outState.putBoolean(Consts.SAVE_INSTANCE_STATE, true);
        outState.putInt(Consts.EXPORT_PERIOD, mPeriod);
        outState.putInt(Consts.EXPORT_TYPE, mType);
        outState.putInt(Consts.EXPORT_KIND, mKind);
    }
	
	public void onHomeClick(View v)
    {
    	MonitorUtil.goHome(this);
    }
}
