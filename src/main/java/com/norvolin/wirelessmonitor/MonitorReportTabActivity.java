/*
 * Hosts the traffic and cost reports as tabs, each tab a MonitorReportActivity started with type,
 * period, kind and bar-view extras. Choosing cost rebuilds the tabs as a single Mobile tab;
 * choosing traffic rebuilds Mobile, WiFi and Total. Period and flow-type choices come from two
 * MonitorFunctionView popups that fade in and out. Each choice is saved through MonitorUtil
 * preferences and sent as a command intent to the current tab only, and switching tabs resends
 * kind and period to the newly shown tab. The mInitState flag keeps tab changes made while tabs
 * are being built from overwriting the saved tab choice.
 */
package com.norvolin.wirelessmonitor;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.norvolin.wirelessmonitor.widgets.MonitorFunctionView;

public class MonitorReportTabActivity extends TabActivity implements TabHost.OnTabChangeListener,View.OnClickListener {
	/**
	 * Hold the kind and period last chosen; setupTab copies both into each new tab's intent, and
	 * command intents carry them to the current tab.
	 */
	private int mKind = MonitorReportActivity.PREF_KIND_TRAFFIC;
	private int mPeriod = MonitorReportActivity.PREF_PERIOD_DAY;
	private ImageButton mBtn_cost;
	private ImageButton mBtn_traffic;
	private MonitorFunctionView mFunPeriodView;
	private MonitorFunctionView mFunTypeView;
	/**
	 * True while tabs are being built; onTabChanged saves the current tab to preferences only when
	 * it is false.
	 */
	private boolean mInitState = true;
	private TextView mPeriodView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monitor_report_tab);
        mInitState = true;
        ((TextView)this.findViewById(R.id.sub_title_text)).setText(R.string.report_traffic);
        this.findViewById(R.id.extend_day).setOnClickListener(this);
        this.findViewById(R.id.extend_week).setOnClickListener(this);
        this.findViewById(R.id.extend_month).setOnClickListener(this);
        this.findViewById(R.id.extend_year).setOnClickListener(this);
        this.findViewById(R.id.extend_custom).setOnClickListener(this);
        this.findViewById(R.id.extend_outgoing).setOnClickListener(this);
        this.findViewById(R.id.extend_incoming).setOnClickListener(this);
        this.findViewById(R.id.extend_total).setOnClickListener(this);
        getTabHost().setOnTabChangedListener(this);
        mBtn_cost = (ImageButton)findViewById(R.id.sub_title_fun1);
        mBtn_traffic = (ImageButton)findViewById(R.id.sub_title_fun2);
        mFunPeriodView = (MonitorFunctionView)findViewById(R.id.extend_layout_period);
        mFunTypeView = (MonitorFunctionView)findViewById(R.id.extend_layout_type);
        mPeriodView = (TextView)findViewById(R.id.sub_title_subtext);
        // The period is read before setKindState because setupTab puts mPeriod into every tab's
        // intent; if it were read later, the tabs would start with the default day period.
        mPeriod = MonitorUtil.getPreferemces(Consts.PREF_TRAFFIC_PERIOD_CHOOSE);
        mFunPeriodView.setPivotX(getResources().getDimension(R.dimen.report_fun_period_pivot_x));
        mFunTypeView.setPivotX(getResources().getDimension(R.dimen.report_fun_type_pivot_x));
        setPeriodTextState();
        setKindState(MonitorUtil.getPreferemces(Consts.PREF_TRAFFIC_KIND_CHOOSE));
        // Restores the last shown tab; with cost chosen, only index 0 exists.
        getTabHost().setCurrentTab(MonitorUtil.getPreferemces(Consts.PREF_TRAFFIC_TABLE_CHOOSE));
        mInitState = false;
    }
	
	/**
	 * Saves the kind first and then rebuilds every tab, since each tab's intent carries the kind
	 * when it is created. mInitState is set during the rebuild so tab changes caused by clearing
	 * and adding tabs are not saved as the user's choice, and it is cleared on return, including
	 * when called from onCreate. Any kind other than cost or traffic throws.
	 */
	private void setKindState(int kind)
    {
        mKind = kind;
        MonitorUtil.setPreferemces(Consts.PREF_TRAFFIC_KIND_CHOOSE, mKind);
        TabHost tabHost = getTabHost();
        mInitState = true;
        if (mKind == MonitorReportActivity.PREF_KIND_COST) {
            mBtn_cost.setSelected(true);
            mBtn_traffic.setSelected(false);
            tabHost.setCurrentTab(0);
            tabHost.clearAllTabs();
            setupTab("Mobile", MonitorReportActivity.PREF_TYPE_MOBILE, mPeriod, mKind,getString(R.string.connections_mobile));
            // Cost has no follow line or follow layout, so those views are hidden here and shown
            // again for traffic.
            findViewById(R.id.traffic_follow_line).setVisibility(View.GONE);
            findViewById(R.id.traffic_follow_layout).setVisibility(View.GONE);
        } else if (mKind == MonitorReportActivity.PREF_KIND_TRAFFIC) {
            mBtn_cost.setSelected(false);
            mBtn_traffic.setSelected(true);
            tabHost.setCurrentTab(0);
            tabHost.clearAllTabs();
            setupTab("Mobile", MonitorReportActivity.PREF_TYPE_MOBILE, mPeriod, mKind,getString(R.string.connections_mobile));
            setupTab("WiFi", MonitorReportActivity.PREF_TYPE_WIFI, mPeriod, mKind,getString(R.string.connections_wifi));
            setupTab("Total", MonitorReportActivity.PREF_TYPE_WIFI_MOB, mPeriod, mKind,getString(R.string.connections_total));
            findViewById(R.id.traffic_follow_line).setVisibility(View.VISIBLE);
            findViewById(R.id.traffic_follow_layout).setVisibility(View.VISIBLE);
        } else {
            throw new IllegalArgumentException("unknown kind: " + mKind);
        }
        mInitState = false;
    }

	/**
	 * The type codes used are WiFi 0, Mobile 1, Total 2.
	 */
	private void setupTab(String tag, int type, int period, int kind, String typeName) {
        final TabHost tabHost = getTabHost();
        final Intent intent = new Intent(MonitorReportTabActivity.this, MonitorReportActivity.class);
        intent.putExtra(MonitorReportActivity.EXTRA_TYPE, type);
        intent.putExtra(MonitorReportActivity.EXTRA_PERIOD, period);
        intent.putExtra(MonitorReportActivity.COMMAND_KIND, kind);
        // Every tab starts in bar view.
        intent.putExtra(MonitorReportActivity.EXTRA_VIEW, MonitorReportActivity.PREF_VIEW_BAR);
        // The content is an intent, so TabHost starts a separate MonitorReportActivity for each
        // tab, which getLocalActivityManager can later find by the tag.
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(buildIndicator(typeName)).setContent(intent));
    }

	private View buildIndicator(String type_name) {
        // Inflated against the tab widget with attachToRoot false, so it gets the widget's layout
        // params while TabHost attaches the view itself.
        final TextView indicator = (TextView) getLayoutInflater().inflate(R.layout.tab_indicator,
                getTabWidget(), false);
        indicator.setText(type_name);
        return indicator;
    }
	
	public void onHomeClick(View v)
    {
    	MonitorUtil.goHome(this);
    }
	
	public void onTimeChoose(View v) {
	      // Opening one popup first fades out the other, so the two are not left open together;
	      // pressing again while it is open closes it.
	      if( mFunPeriodView.getVisibility() != View.VISIBLE)
	      {
	    	 if( mFunTypeView.getVisibility() == View.VISIBLE)
	    	 {
	    		 mFunTypeView.startFadOut();
	    	 }
	         mFunPeriodView.startFadIn();
	      }
	      else
	      {
	    	  mFunPeriodView.startFadOut();
	      }
	}
	
	public void onTypeChoose(View v)
    {
        if (mFunTypeView.getVisibility() != View.VISIBLE )
        {
       	 if( mFunPeriodView.getVisibility() == View.VISIBLE)
       	 {
       		 mFunPeriodView.startFadOut();
       	 }
            mFunTypeView.startFadIn();
        }
        else
        {
        	mFunTypeView.startFadOut();
        }
    }
	
	/**
	 * Does nothing while the current tab is reloading or a popup is open. Pressing the kind
	 * already shown returns without a command. Otherwise setKindState rebuilds the tabs and the
	 * new kind is sent to the current tab. A view id other than the two buttons skips the switch
	 * and still resends the current kind.
	 */
	public void onKindChoose(View v)
    {
        TabHost tabHost = getTabHost();
        Activity activity = getLocalActivityManager().getActivity(tabHost.getCurrentTabTag());
        if(activity != null && activity instanceof MonitorReportActivity)
        {
        	MonitorReportActivity reportActivity = (MonitorReportActivity)activity;
        	if(reportActivity.isReloading()){
        		return;
        	}
        }
        if(mFunPeriodView.getVisibility() == View.VISIBLE || mFunTypeView.getVisibility() == View.VISIBLE)
        {
        	return;
        }
        switch (v.getId()) {
            case R.id.sub_title_fun1:
                if (mKind != MonitorReportActivity.PREF_KIND_COST) {
                	setKindState(MonitorReportActivity.PREF_KIND_COST);
                	break;
                } else {
                    return;
                }
            case R.id.sub_title_fun2:
                if (mKind != MonitorReportActivity.PREF_KIND_TRAFFIC) {
                	setKindState(MonitorReportActivity.PREF_KIND_TRAFFIC);
                	break;
                } else {
                    return;
                }
        }
        Intent intent = new Intent();
        intent.putExtra(MonitorReportActivity.COMMAND_KIND, mKind);
        sendCommondtoTab(intent);
    }

	/**
	 * Delivers only to the current tab's activity, found by its tag, and only if that activity
	 * implements MonitorCommandInterface; otherwise the command is dropped.
	 */
	private void sendCommondtoTab(Intent intent) {
        TabHost tabHost = getTabHost();
        Activity activity = getLocalActivityManager().getActivity(tabHost.getCurrentTabTag());
        if (activity == null || !(activity instanceof MonitorCommandInterface)) {
            return;
        }
        MonitorCommandInterface commandTarget = (MonitorCommandInterface) activity;
        commandTarget.interTabCommand(this, intent);
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Any key-down while a popup is open closes that popup and is consumed, with the period
		// popup checked first; all other key events pass through.
		if( event.getAction() == KeyEvent.ACTION_DOWN && mFunPeriodView.getVisibility() == View.VISIBLE)
	      {
	    	  mFunPeriodView.startFadOut();
	    	  return true;
	      }
		else if( event.getAction() == KeyEvent.ACTION_DOWN && mFunTypeView.getVisibility() == View.VISIBLE )
		{
			mFunTypeView.startFadOut();
			return true;
		}
		else
		{
		    return super.dispatchKeyEvent(event);
		}
	}
	
	@Override
    public void onTabChanged(String tabId) {
        Intent intent = new Intent();
        intent.putExtra(MonitorReportActivity.COMMAND_KIND, mKind);
        intent.putExtra(MonitorReportActivity.COMMAND_PERIOD, mPeriod);
        sendCommondtoTab(intent);
        // Saved only outside tab building, so rebuilding tabs does not overwrite the stored
        // choice.
        if( mInitState == false )
        	MonitorUtil.setPreferemces(Consts.PREF_TRAFFIC_TABLE_CHOOSE, getTabHost().getCurrentTab());
    }

	@Override
	public void onClick(View v) {
		// Clicks act only while a popup is visible. Every click ends by saving and sending
		// mPeriod; the three flow-type clicks also store and send COMMAND_FLOW_TYPE and leave
		// mPeriod unchanged. For example, picking incoming saves OPTIONS_RX and sends it together
		// with the current period.
		if( mFunPeriodView.getVisibility() == View.VISIBLE || mFunTypeView.getVisibility() == View.VISIBLE)
		{
		    Intent intent = new Intent();
		    switch(v.getId())
		    {
			    case R.id.extend_day:
			    	mPeriod = MonitorReportActivity.PREF_PERIOD_DAY;
			    	mFunPeriodView.startFadOut();
			    	break;
			    case R.id.extend_week:
			    	mPeriod = MonitorReportActivity.PREF_PERIOD_WEEK;
			    	mFunPeriodView.startFadOut();
			    	break;
			    case R.id.extend_month:
			    	mPeriod = MonitorReportActivity.PREF_PERIOD_MONTH;
			    	mFunPeriodView.startFadOut();
			    	break;
			    case R.id.extend_year:
			    	mPeriod = MonitorReportActivity.PREF_PERIOD_YEAR;
			    	mFunPeriodView.startFadOut();
			    	break;
			    case R.id.extend_custom:
			    	// Custom hides the popup at once instead of fading it and opens
			    	// MonitorSelectTimeActivity. mPeriod switches to custom only when that
			    	// activity returns RESULT_OK, so the command sent below still carries the
			    	// previous period.
			    	mFunPeriodView.setVisibility(View.GONE);
			    	final Intent selectTimeIntent = new Intent(this, MonitorSelectTimeActivity.class);
					selectTimeIntent.putExtra(Consts.CUSTOM_PERIOD_SOURCE, Consts.CUSTOM_PERIOD_SOURCE_TFC);
					startActivityForResult(selectTimeIntent, Consts.CUSTOM_PERIOD);
			    	break;
			    case R.id.extend_incoming:
			    	mFunTypeView.startFadOut();
			    	MonitorUtil.setPreferemces(Consts.PREF_OPTIONS_FLOW_TYPE_TRAFFIC, Consts.OPTIONS_RX);
			    	intent.putExtra(MonitorReportActivity.COMMAND_FLOW_TYPE, Consts.OPTIONS_RX);
			    	break;
			    case R.id.extend_outgoing:
			    	mFunTypeView.startFadOut();
			    	MonitorUtil.setPreferemces(Consts.PREF_OPTIONS_FLOW_TYPE_TRAFFIC, Consts.OPTIONS_TX);
			    	intent.putExtra(MonitorReportActivity.COMMAND_FLOW_TYPE, Consts.OPTIONS_TX);
			    	break;
			    case R.id.extend_total:
			    	mFunTypeView.startFadOut();
			    	MonitorUtil.setPreferemces(Consts.PREF_OPTIONS_FLOW_TYPE_TRAFFIC, Consts.OPTIONS_RX_TX);
			    	intent.putExtra(MonitorReportActivity.COMMAND_FLOW_TYPE, Consts.OPTIONS_RX_TX);
			    	break;
		    }
		    setPeriodTextState();
		    MonitorUtil.setPreferemces(Consts.PREF_TRAFFIC_PERIOD_CHOOSE, mPeriod);
		    intent.putExtra(MonitorReportActivity.COMMAND_PERIOD, mPeriod);
            sendCommondtoTab(intent);
		}
	}
		
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for the CUSTOM_PERIOD request switches to the custom period; any other
        // result keeps the previous period.
        switch (resultCode) {
            case RESULT_OK:
            	if (requestCode == Consts.CUSTOM_PERIOD) {
            		mPeriod = MonitorReportActivity.PREF_PERIOD_CUSTOM;
            		setPeriodTextState();
            	    Intent intent = new Intent();
            	    MonitorUtil.setPreferemces(Consts.PREF_TRAFFIC_PERIOD_CHOOSE, mPeriod);
            	    intent.putExtra(MonitorReportActivity.COMMAND_PERIOD, mPeriod);
                    sendCommondtoTab(intent);
                }
                break;
            default:
                break;
        }
    }
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Only ACTION_DOWN is checked. The type popup is tested before the period popup, each by
		// comparing the view's left, top, right and bottom with the touch's x and y.
		if( ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			// a touch outside an open popup only closes it
			if(mFunTypeView.getVisibility() == View.VISIBLE)
			{
				Rect hidArea= new Rect(mFunTypeView.getLeft(),mFunTypeView.getTop(),mFunTypeView.getRight(),mFunTypeView.getBottom());
				if(!hidArea.contains((int) ev.getX(), (int) ev.getY()))
		    	{
		    		mFunTypeView.startFadOut();
		    		return true;
		    	}
			}
			if(mFunPeriodView.getVisibility() == View.VISIBLE)
			{
				Rect hidArea= new Rect(mFunPeriodView.getLeft(),mFunPeriodView.getTop(),mFunPeriodView.getRight(),mFunPeriodView.getBottom());
				if(!hidArea.contains((int) ev.getX(), (int) ev.getY()))
		    	{
					mFunPeriodView.startFadOut();
		    		return true;
		    	}
			}	
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * A TabHost subclass with the (Context, AttributeSet) constructor that LayoutInflater needs to
	 * create a view from XML; because it is static, it needs no outer activity instance.
	 */
	public static class MonitorReportTabHost extends TabHost{
    	public MonitorReportTabHost(Context context, AttributeSet attrs) {
    		super(context, attrs);
    	}
    }
	
	/**
	 * Fixed periods show their label in parentheses, while custom shows the text from
	 * MonitorUtil.generateTrafficCustomPeriodText. A stored period outside these five values
	 * throws, including when called from onCreate.
	 */
	private void setPeriodTextState(){
		switch(mPeriod)
		{
		case MonitorReportActivity.PREF_PERIOD_DAY:
			mPeriodView.setText("(" + getResources().getString(R.string.alarms_period_daily) + ")");
			break;
		case MonitorReportActivity.PREF_PERIOD_WEEK:
			mPeriodView.setText("(" + getResources().getString(R.string.alarms_period_weekly) + ")");
			break;
		case MonitorReportActivity.PREF_PERIOD_MONTH:
			mPeriodView.setText("(" + getResources().getString(R.string.alarms_period_monthly) + ")");
			break;
		case MonitorReportActivity.PREF_PERIOD_YEAR:
			mPeriodView.setText("(" + getResources().getString(R.string.alarms_period_yearly) + ")");
			break;
		case MonitorReportActivity.PREF_PERIOD_CUSTOM:
			mPeriodView.setText(MonitorUtil.generateTrafficCustomPeriodText());
			break;
		default:
			throw new IllegalArgumentException("unknown period: " + mPeriod);
		}
	}
	
}
