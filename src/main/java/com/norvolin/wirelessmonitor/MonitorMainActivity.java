/*
 * Runs the main screen: a grid of shortcuts to the report, tariff, alarm, export and settings
 * screens, plus a table of mobile and Wi-Fi traffic totals for today and for a configurable
 * period. On each resume the activity registers a receiver for the traffic-task-completed
 * broadcast and reloads both adapters. The totals are computed on a background thread and handed
 * to the UI thread through a Handler message, where the adapter swaps in the new row list.
 * onCreate picks the portrait or landscape table adapter from the inflated layout. The options
 * menu opens a dialog that deletes all stored traffic rows; further handled item ids copy the
 * database file, write generated traffic rows or read stored reports.
 */
package com.norvolin.wirelessmonitor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvolin.wirelessmonitor.data.NetworkConnection;
import com.norvolin.wirelessmonitor.data.NetworkInterface;
import com.norvolin.wirelessmonitor.data.NetworkInterfaces;
import com.norvolin.wirelessmonitor.data.ReportApp;
import com.norvolin.wirelessmonitor.data.ReportApps;
import com.norvolin.wirelessmonitor.data.ReportNetwork;
import com.norvolin.wirelessmonitor.data.ReportNetworks;
import com.norvolin.wirelessmonitor.data.TrafficAppCommonDB;
import com.norvolin.wirelessmonitor.data.TrafficAppDay;
import com.norvolin.wirelessmonitor.data.TrafficAppHour;
import com.norvolin.wirelessmonitor.data.TrafficAppMonth;
import com.norvolin.wirelessmonitor.data.TrafficAppRawDB;
import com.norvolin.wirelessmonitor.data.TrafficAppYear;
import com.norvolin.wirelessmonitor.data.TrafficNetworkCommonDB;
import com.norvolin.wirelessmonitor.data.TrafficNetworkDay;
import com.norvolin.wirelessmonitor.data.TrafficNetworkHour;
import com.norvolin.wirelessmonitor.data.TrafficNetworkMonth;
import com.norvolin.wirelessmonitor.data.TrafficNetworkRawDB;
import com.norvolin.wirelessmonitor.util.ApplicationUtil;
import com.norvolin.wirelessmonitor.util.DateTimeUtil;
import com.norvolin.wirelessmonitor.util.FileUtil;
import com.norvolin.wirelessmonitor.util.SDKUtil;
import com.norvolin.wirelessmonitor.util.SettingsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

public class MonitorMainActivity extends AbstractCounterActivity {
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_ID_RESET_DATA = 1;
	private static final int DIALOG_ID_SHOW_DB_INFO = 2;
	
	private ListView mTrafficListView;
	private TrafficAdapter mTrafficAdapter;
	
	private GridView mGridView;
	private MainMenuItemAdapter mMainMenuItemAdapter;
	
	/**
	 * The what code of the message that carries a freshly loaded ArrayList of TrafficItem rows
	 * from the loader thread.
	 */
	private static final int MESSAGE_REFRESH_TRAFFIC_STATS = 1;
	
	/**
	 * Ids of the two items that onCreateOptionsMenu adds to the options menu.
	 */
	private static final int ITEM_ABOUT = 201;
	private static final int ITEM_CLEAR_STATS = 200;
	
	/**
	 * Ids matched in onOptionsItemSelected for database copies, report listings and generated
	 * data; onCreateOptionsMenu adds none of them.
	 */
	private static final int ITEM_DB_DUMP = 100;
	private static final int ITEM_DB_IMPORT = 102;
	private static final int ITEM_LIST_ALL_APP_TRAFFIC = 103;
	private static final int ITEM_LIST_ALL_NETWORK_TRAFFIC = 104;
	
	private static final int ITEM_ADD_TRAFFIC_DATA = 105;
	private static final int ITEM_ADD_TRAFFIC_DAILY_DATA = 106;
	private static final int ITEM_ADD_APP_DATA = 107;
	private static final int ITEM_LIST_PACKAGE_NAMES = 108;
	private static final int ITEM_SHOW_DB_VERSION = 109;
	
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the activity,
	 * the UI thread. setData therefore runs on the UI thread even though the rows were built on a
	 * worker thread. The unchecked cast relies on msg.obj coming from loadData.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case MESSAGE_REFRESH_TRAFFIC_STATS:
				mTrafficAdapter.setData((ArrayList<TrafficItem>)msg.obj);
				break;
			}
		}
	};
	
	/**
	 * Registered in onResume and removed in onPause, so completion broadcasts refresh the screen
	 * only while it is in the foreground. Each one starts a full reload.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			reloadAllAdapter();
		}
	};
	
	/**
	 * Chooses the table adapter from the layout, wires the list and the grid, and maps grid clicks
	 * to the screens they open.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		Toast.makeText(this, "Released by sample_user", Toast.LENGTH_LONG).show();
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.monitor_main);
		
		// The view with id main_landscape is found only in the landscape layout. That layout gets
		// the transposed four-row adapter; any other layout gets the three-row portrait one.
		if(findViewById(R.id.main_landscape) == null) {
			mTrafficAdapter = new TrafficAdapter();
		} else {
			mTrafficAdapter = new TrafficAdapterLand();
		} 
		
		mTrafficListView = (ListView) findViewById(R.id.main_traffic_list);
		mTrafficListView.setAdapter(mTrafficAdapter);
		// The traffic table is display only and takes no focus, which leaves key focus to the grid
		// (see setFocusable(true) below).
		mTrafficListView.setFocusable(false);
		mTrafficListView.setFocusableInTouchMode(false);
		
		mMainMenuItemAdapter = new MainMenuItemAdapter();
		mGridView = (GridView) findViewById(R.id.main_grid);
		mGridView.setAdapter(mMainMenuItemAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MainMenuItem item = (MainMenuItem) mMainMenuItemAdapter.getItem(position);
				// Dispatch is on the item's string id rather than on its position, because
				// positions shift by one when the app-report entry is hidden.
				switch (item.stringId) {
				case R.string.main_report_app:
					Intent intent = new Intent(MonitorMainActivity.this, MonitorReportActivity.class);
					intent.putExtra(MonitorReportActivity.EXTRA_TYPE, MonitorReportActivity.PREF_TYPE_APP_SYS);
					intent.putExtra(MonitorReportActivity.EXTRA_PERIOD, MonitorReportActivity.PREF_PERIOD_DAY);
					startActivity(intent);
					break;
				case R.string.main_report_traffic:
					startActivity(new Intent(MonitorMainActivity.this, MonitorReportTabActivity.class));
					break;
				case R.string.main_tariff:
					startActivity(new Intent(MonitorMainActivity.this, MonitorTariffsActivity.class));
					break;
				case R.string.main_alarms:
					startActivity(new Intent(MonitorMainActivity.this, MonitorAlarmsActivity.class));
					break;
				case R.string.main_export:
					startActivity(new Intent(MonitorMainActivity.this, MonitorExportActivity.class));
					break;
				case R.string.main_settings:
					startActivity(new Intent(MonitorMainActivity.this, MonitorSettingActivity.class));
					break;
				}
			}
    	});
		mGridView.setFocusable(true);
	}
	
	/**
	 * Reloading on every resume picks up data that changed while the screen was paused and the
	 * receiver was unregistered.
	 */
	protected void onResume() {
		super.onResume();
		
		registerObserver();
		reloadAllAdapter();
	}
	
	protected void onPause() {
		super.onPause();
		
		unregisterObserver();
	}
	
	/**
	 * Registration goes through the application context, so unregisterObserver must use that same
	 * context to remove the receiver.
	 */
	private void registerObserver() {
		IntentFilter filter = new IntentFilter(Consts.ACTION_TRAFFIC_TASK_COMPLETED);
		getApplicationContext().registerReceiver(mReceiver, filter);
	}
	
	private void unregisterObserver() {
		getApplicationContext().unregisterReceiver(mReceiver);
	}
	
	/**
	 * Called from onResume and from the broadcast receiver. The menu refresh runs on the calling
	 * thread. The database queries run on a new thread for each call, and nothing cancels an
	 * earlier one, so when calls overlap the message that arrives last sets the table.
	 */
	private void reloadAllAdapter() {
		mMainMenuItemAdapter.refreshData();
		
		// traffic totals are queried off the UI thread and handed back through mHandler
		new Thread() {
			public void run() {
				// obtainMessage(what, obj) attaches the new row list as msg.obj for handleMessage
				// to cast back.
				mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_REFRESH_TRAFFIC_STATS, mTrafficAdapter.loadData()));
			}
		}.start();
	}
	
	/**
	 * One grid cell: a string resource for its label and a drawable resource for its icon.
	 */
	private class MainMenuItem {
		
		public int stringId;
		public int iconId;
		
		public MainMenuItem(int resStringId, int resIconId) {
			this.stringId = resStringId;
			this.iconId = resIconId;
		}
		
	}
	
	/**
	 * Holds the full shortcut list and the same list without the app-report entry. hideReportApp,
	 * set in refreshData, decides which one getCount, getItem and getView read.
	 */
	private class MainMenuItemAdapter extends BaseAdapter {
		
		ArrayList<MainMenuItem> mainMenuItems = new ArrayList<MainMenuItem>();
		ArrayList<MainMenuItem> mainMenuItemsNoReportApp = new ArrayList<MainMenuItem>();
		
		boolean hideReportApp = false;
		
		public MainMenuItemAdapter() {
			mainMenuItems.add(new MainMenuItem(R.string.main_report_app, R.drawable.icon_appreport));
			mainMenuItems.add(new MainMenuItem(R.string.main_report_traffic, R.drawable.icon_trafficreport));
			mainMenuItems.add(new MainMenuItem(R.string.main_alarms, R.drawable.icon_alarm));
			mainMenuItems.add(new MainMenuItem(R.string.main_tariff, R.drawable.icon_tariff));
			mainMenuItems.add(new MainMenuItem(R.string.main_export, R.drawable.icon_export));
			mainMenuItems.add(new MainMenuItem(R.string.main_settings, R.drawable.icon_settings));
			
			// Copy first, then drop index 0. This relies on the app-report entry being added first
			// above; reordering those adds would hide a different shortcut.
			mainMenuItemsNoReportApp.addAll(mainMenuItems);
			mainMenuItemsNoReportApp.remove(0);
		}
		
		public void refreshData() {
			// The app-report shortcut is hidden when SDKUtil.isApi7() is true or
			// hasApplicationTrafficStats() is false. notifyDataSetChanged makes the grid ask for
			// its count and views again.
			this.hideReportApp = SDKUtil.isApi7() || !SDKUtil.hasApplicationTrafficStats();
			notifyDataSetChanged();
		}

		/**
		 * For example, 6 cells with the app-report entry shown and 5 with it hidden.
		 */
		public int getCount() {
			return hideReportApp ? 
				mainMenuItemsNoReportApp.size() : mainMenuItems.size();
		}

		public Object getItem(int position) {
			return hideReportApp ? 
				mainMenuItemsNoReportApp.get(position) : mainMenuItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Reuses convertView when the grid supplies one and inflates a new cell only when it is
		 * null. Label and icon are always rewritten, so a recycled cell never shows stale content.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.monitor_main_item, parent, false);
				convertView.setFocusable(false);
			}
			
			MainMenuItem item = (MainMenuItem) getItem(position);
			TextView text = (TextView) convertView.findViewById(R.id.main_item_text);
			text.setText(item.stringId);
			// Places the icon above the label (top compound drawable) at its intrinsic size.
			text.setCompoundDrawablesWithIntrinsicBounds(0, item.iconId, 0, 0);
			
			return convertView;
		}
		
	}
	
	/**
	 * One row of the traffic table as four display strings. What each column means depends on the
	 * adapter that builds the row.
	 */
	private class TrafficItem {
		
		public String column1;
		public String column2;
		public String column3;
		public String column4;
		
		public TrafficItem(String column1, String column2, String column3, String column4) {
			this.column1 = column1;
			this.column2 = column2;
			this.column3 = column3;
			this.column4 = column4;
		}
		
	}
	
	/**
	 * Portrait table with three rows: a header row, today's totals and the configured period's
	 * totals. The columns are label, mobile, Wi-Fi and total.
	 */
	private class TrafficAdapter extends BaseAdapter {
		
		protected ArrayList<TrafficItem> trafficItems = new ArrayList<TrafficItem>();
		
		/**
		 * Placeholder rows with zero traffic fill the table until the first loadData result
		 * arrives through the Handler.
		 */
		public TrafficAdapter() {
			trafficItems.add(new TrafficItem("", 
					getString(R.string.main_traffic_connection_mobile), 
					getString(R.string.main_traffic_connection_wifi), 
					getString(R.string.main_traffic_connection_total)));
			
			trafficItems.add(new TrafficItem(getString(R.string.alarms_period_daily), 
					MonitorUtil.formatTraffic(0), MonitorUtil.formatTraffic(0), MonitorUtil.formatTraffic(0)));
			
			trafficItems.add(new TrafficItem(getPeriodString(SettingsUtil.getMainScreenPeriod()), 
					MonitorUtil.formatTraffic(0), MonitorUtil.formatTraffic(0), MonitorUtil.formatTraffic(0)));
		}
		
		/**
		 * Replaces the list reference instead of copying into it. It must run on the UI thread,
		 * which the Handler guarantees.
		 */
		public void setData(ArrayList<TrafficItem> trafficItems) {
			this.trafficItems = trafficItems;
			notifyDataSetChanged();
		}
		
	    /**
	     * Runs on the loader thread and builds a new list rather than touching trafficItems, so
	     * the list the ListView is drawing never changes under it. Example: today mobile 3 MB and
	     * Wi-Fi 5 MB give a daily row of 3 MB, 5 MB and 8 MB after formatting.
	     */
	    public ArrayList<TrafficItem> loadData() {
	    	ArrayList<TrafficItem> temp = new ArrayList<TrafficItem>();
	    	temp.add(
	    			new TrafficItem("", 
	    				getString(R.string.main_traffic_connection_mobile), 
	    				getString(R.string.main_traffic_connection_wifi), 
	    				getString(R.string.main_traffic_connection_total)));
			
			// Each report is queried with the current time and a second argument of 0, and only
			// its getTotal() is used.
			long totalMobile = ReportNetworks.
				listMobileInDayByHourInterval(Calendar.getInstance().getTimeInMillis(), 0).getTotal();
			long totalWiFi = ReportNetworks.
				listWifiInDayByHourInterval(Calendar.getInstance().getTimeInMillis(), 0).getTotal();
			temp.add(
					new TrafficItem(getString(R.string.alarms_period_daily), 
						MonitorUtil.formatTraffic(totalMobile), MonitorUtil.formatTraffic(totalWiFi), 
						MonitorUtil.formatTraffic(totalMobile + totalWiFi)));
			
			// The period setting is read on every load, so a change in settings shows on the next
			// resume.
			SettingsUtil.MainScreenPeriod mainPeriod = SettingsUtil.getMainScreenPeriod();
			if(mainPeriod == SettingsUtil.MainScreenPeriod.THIS_WEEK) {
				totalMobile = ReportNetworks.
					listMobileInWeekByDayInterval(Calendar.getInstance().getTimeInMillis(), 0).getTotal();
				totalWiFi = ReportNetworks.
					listWifiInWeekByDayInterval(Calendar.getInstance().getTimeInMillis(), 0).getTotal();
			} else if(mainPeriod == SettingsUtil.MainScreenPeriod.THIS_MONTH) {
				totalMobile = ReportNetworks.
					listMobileInMonthByDayInterval(Calendar.getInstance().getTimeInMillis(), 0).getTotal();
				totalWiFi = ReportNetworks.
					listWifiInMonthByDayInterval(Calendar.getInstance().getTimeInMillis(), 0).getTotal();
			} else if(mainPeriod == SettingsUtil.MainScreenPeriod.THIS_YEAR) {
				totalMobile = ReportNetworks.
					listMobileInYearByMonthInterval(Calendar.getInstance().getTimeInMillis(), 0).getTotal();
				totalWiFi = ReportNetworks.
					listWifiInYearByMonthInterval(Calendar.getInstance().getTimeInMillis(), 0).getTotal();
			} else {
				totalMobile = 0;
				totalWiFi = 0;
			}
			
			temp.add(
					new TrafficItem(getPeriodString(mainPeriod), 
						MonitorUtil.formatTraffic(totalMobile), MonitorUtil.formatTraffic(totalWiFi), 
						MonitorUtil.formatTraffic(totalMobile + totalWiFi)));
	    	
	    	return temp;
	    }
	    
	    /**
	     * Maps week, month and year to their labels; any other value, null included, gives "".
	     */
	    protected String getPeriodString(SettingsUtil.MainScreenPeriod mainPeriod) {
	    	return mainPeriod == SettingsUtil.MainScreenPeriod.THIS_WEEK ? 
					getString(R.string.alarms_period_weekly) : 
					mainPeriod == SettingsUtil.MainScreenPeriod.THIS_MONTH ? 
					getString(R.string.alarms_period_monthly) : 
					mainPeriod == SettingsUtil.MainScreenPeriod.THIS_YEAR ?	 
					getString(R.string.alarms_period_yearly) : "";
	    }
	    
		/**
		 * Numbers in rows at position 1 and later are bold, and the header row stays regular. Both
		 * branches set the typeface explicitly because a recycled view keeps the typeface from its
		 * previous row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.monitor_traffic_item, parent, false);
				convertView.setFocusable(false);
			}
			
			TrafficItem item = (TrafficItem) getItem(position);
			((TextView)convertView.findViewById(R.id.main_traffic_item1)).setText(item.column1);
			((TextView)convertView.findViewById(R.id.main_traffic_item2)).setText(item.column2);
			((TextView)convertView.findViewById(R.id.main_traffic_item3)).setText(item.column3);
			((TextView)convertView.findViewById(R.id.main_traffic_item4)).setText(item.column4);
			if(position >= 1) {
				((TextView)convertView.findViewById(R.id.main_traffic_item2)).setTypeface(Typeface.DEFAULT_BOLD);
				((TextView)convertView.findViewById(R.id.main_traffic_item3)).setTypeface(Typeface.DEFAULT_BOLD);
				((TextView)convertView.findViewById(R.id.main_traffic_item4)).setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				((TextView)convertView.findViewById(R.id.main_traffic_item2)).setTypeface(Typeface.DEFAULT);
				((TextView)convertView.findViewById(R.id.main_traffic_item3)).setTypeface(Typeface.DEFAULT);
				((TextView)convertView.findViewById(R.id.main_traffic_item4)).setTypeface(Typeface.DEFAULT);
			}
			
			return convertView;
		}
		
		public int getCount() {
			return this.trafficItems.size();
		}
		
		public Object getItem(int position) {
			return this.trafficItems.get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Returning false for every row keeps the table from reacting to clicks or showing a
		 * selection.
		 */
		public boolean isEnabled(int position) {
			return false;
		}

	}

	/**
	 * Landscape table transposed from the portrait one. Rows are the header, mobile, Wi-Fi and
	 * total; columns are label, today and period, with the fourth column left empty.
	 */
	private class TrafficAdapterLand extends TrafficAdapter {

		public TrafficAdapterLand() {
			// The portrait rows that the parent constructor added are replaced.
			trafficItems.clear();
			trafficItems.add(new TrafficItem("",
					getString(R.string.alarms_period_daily), 
					getPeriodString(SettingsUtil.getMainScreenPeriod()), ""));
			trafficItems.add(new TrafficItem(getString(R.string.main_traffic_connection_mobile), 
					MonitorUtil.formatTraffic(0), MonitorUtil.formatTraffic(0), ""));
			trafficItems.add(new TrafficItem(getString(R.string.main_traffic_connection_wifi), 
					MonitorUtil.formatTraffic(0), MonitorUtil.formatTraffic(0), ""));
			trafficItems.add(new TrafficItem(getString(R.string.main_traffic_connection_total), 
					MonitorUtil.formatTraffic(0), MonitorUtil.formatTraffic(0), ""));
		}

		/**
		 * Uses the same report queries as the parent. The period totals start at 0 and keep that
		 * value when the setting matches none of the three periods.
		 */
		public ArrayList<TrafficItem> loadData() {
		    ArrayList<TrafficItem> temp = new ArrayList<TrafficItem>();
			
			long totalTodayMobile = ReportNetworks
					.listMobileInDayByHourInterval(
							Calendar.getInstance().getTimeInMillis(), 0)
					.getTotal();
			long totalTodayWiFi = ReportNetworks
					.listWifiInDayByHourInterval(
							Calendar.getInstance().getTimeInMillis(), 0)
					.getTotal();
			
			long totalPeriodMobile = 0;
			long totalPeriodWiFi = 0;
			
			SettingsUtil.MainScreenPeriod mainPeriod = SettingsUtil
					.getMainScreenPeriod();
			if (mainPeriod == SettingsUtil.MainScreenPeriod.THIS_WEEK) {
				totalPeriodMobile = ReportNetworks
						.listMobileInWeekByDayInterval(
								Calendar.getInstance().getTimeInMillis(), 0)
						.getTotal();
				totalPeriodWiFi = ReportNetworks
						.listWifiInWeekByDayInterval(
								Calendar.getInstance().getTimeInMillis(), 0)
						.getTotal();
			} else if (mainPeriod == SettingsUtil.MainScreenPeriod.THIS_MONTH) {
				totalPeriodMobile = ReportNetworks
						.listMobileInMonthByDayInterval(
								Calendar.getInstance().getTimeInMillis(), 0)
						.getTotal();
				totalPeriodWiFi = ReportNetworks
						.listWifiInMonthByDayInterval(
								Calendar.getInstance().getTimeInMillis(), 0)
						.getTotal();
			} else if (mainPeriod == SettingsUtil.MainScreenPeriod.THIS_YEAR) {
				totalPeriodMobile = ReportNetworks
						.listMobileInYearByMonthInterval(
								Calendar.getInstance().getTimeInMillis(), 0)
						.getTotal();
				totalPeriodWiFi = ReportNetworks
						.listWifiInYearByMonthInterval(
								Calendar.getInstance().getTimeInMillis(), 0)
						.getTotal();
			}
			
			// The header row labels the today and period columns; getPeriodString supplies the
			// period label from the same mainPeriod used for the sums.
			temp.add(new TrafficItem("", 
					getString(R.string.alarms_period_daily),
					getPeriodString(mainPeriod), ""));
			
			temp.add(new TrafficItem(getString(R.string.main_traffic_connection_mobile), 
					MonitorUtil.formatTraffic(totalTodayMobile), 
					MonitorUtil.formatTraffic(totalPeriodMobile), ""));
			
	    	temp.add(new TrafficItem(getString(R.string.main_traffic_connection_wifi), 
					MonitorUtil.formatTraffic(totalTodayWiFi), 
					MonitorUtil.formatTraffic(totalPeriodWiFi), ""));
	    	
	    	// Totals add mobile and Wi-Fi for each column; for example, today's 2 MB mobile and 6
	    	// MB Wi-Fi give 8 MB.
	    	temp.add(new TrafficItem(getString(R.string.main_traffic_connection_total), 
					MonitorUtil.formatTraffic(totalTodayMobile + totalTodayWiFi), 
					MonitorUtil.formatTraffic(totalPeriodMobile + totalPeriodWiFi), ""));
			
			return temp;
		}

		/**
		 * Writes only the first three text views, since the fourth column is always empty in this
		 * layout.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.monitor_traffic_item, parent, false);
				convertView.setFocusable(false);
			}

			TrafficItem item = trafficItems.get(position);
			((TextView) convertView.findViewById(R.id.main_traffic_item1))
					.setText(item.column1);
			((TextView) convertView.findViewById(R.id.main_traffic_item2))
					.setText(item.column2);
			((TextView) convertView.findViewById(R.id.main_traffic_item3))
					.setText(item.column3);
			
			if(position >= 1) {
				((TextView)convertView.findViewById(R.id.main_traffic_item2)).setTypeface(Typeface.DEFAULT_BOLD);
				((TextView)convertView.findViewById(R.id.main_traffic_item3)).setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				((TextView)convertView.findViewById(R.id.main_traffic_item2)).setTypeface(Typeface.DEFAULT);
				((TextView)convertView.findViewById(R.id.main_traffic_item3)).setTypeface(Typeface.DEFAULT);
			}

			return convertView;
		}

	}
	
	/**
	 * Builds a dialog for a showDialog id. With managed dialogs the activity calls this only the
	 * first time an id is shown and then reuses that dialog, so the database-info message is fixed
	 * when it is first built.
	 */
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	switch(id) {
    	case DIALOG_ID_RESET_DATA:
			dialog = new AlertDialog.Builder(MonitorMainActivity.this)
				.setMessage(R.string.main_dialog_reset_data)
        		.setPositiveButton(R.string.main_dialog_reset_data_yes, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				// Every traffic table is cleared through its no-notify URI, and then a
        				// single completion broadcast makes open screens, including this one
        				// through mReceiver, reload their totals. Without that broadcast the table
        				// would keep showing the deleted totals.
        				ContentResolver cr = getContentResolver();
        				cr.delete(TrafficAppCommonDB.URI_CONTENT_PROVIDER_NO_NOTIFY_HOUR, null, null);
        				cr.delete(TrafficAppCommonDB.URI_CONTENT_PROVIDER_NO_NOTIFY_DAY, null, null);
        				cr.delete(TrafficAppCommonDB.URI_CONTENT_PROVIDER_NO_NOTIFY_MONTH, null, null);
        				cr.delete(TrafficAppCommonDB.URI_CONTENT_PROVIDER_NO_NOTIFY_YEAR, null, null);
        				cr.delete(TrafficAppRawDB.URI_CONTENT_PROVIDER_NO_NOTIFY, null, null);
        				cr.delete(TrafficNetworkCommonDB.URI_CONTENT_PROVIDER_NO_NOTIFY_HOUR, null, null);
        				cr.delete(TrafficNetworkCommonDB.URI_CONTENT_PROVIDER_NO_NOTIFY_DAY, null, null);
        				cr.delete(TrafficNetworkCommonDB.URI_CONTENT_PROVIDER_NO_NOTIFY_MONTH, null, null);
        				cr.delete(TrafficNetworkRawDB.URI_CONTENT_PROVIDER_NO_NOTIFY, null, null);
        				
        				getApplicationContext().sendBroadcast(new Intent(Consts.ACTION_TRAFFIC_TASK_COMPLETED));
        				
        				// The traffic notification is redrawn only when notifications are enabled
        				// in settings, so it does not keep showing the old numbers.
        				if (SettingsUtil.isNotificationEnabled()) {
        					MonitorUtil.showTrafficNotification();
        				}
        				
        				MonitorUtil.setTrafficStatsResetFlag(true);
        			}
        		})
        		.setNegativeButton(R.string.main_dialog_reset_data_no, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        			}
        		})
        		.create();
    		break;
    	// Shows the start and end of the first app-day report and the first mobile network-day
    	// report. Each section is added only when moveGet(0) returns a report; when both are null
    	// the message is empty.
    	case DIALOG_ID_SHOW_DB_INFO:
    		StringBuilder sb = new StringBuilder("");
    		ReportApps reportApps = ReportApps.debugListAllInTrafficAppDay();
    		ReportApp reportApp = reportApps.moveGet(0);
    		if (reportApp != null) {
    			sb.append("[ReportAppDay]\n")
    				.append("S: ").append(reportApp.getStartInDT()).append("\n")
    				.append("E: ").append(reportApp.getEndInDT()).append("\n\n");
    		}
    		ReportNetworks reportNetworks = ReportNetworks.debugListAllInTrafficNetworkDay(NetworkInterface.getMobileNetworkInterface().getId());
    		ReportNetwork reportNetwork = reportNetworks.moveGet(0);
            if (reportNetwork != null) {
            	sb.append("[ReportNetworkDay]\n")
    				.append("S: ").append(reportNetwork.getStartInDT()).append("\n")
    				.append("E: ").append(reportNetwork.getEndInDT()).append("\n");
            }
            dialog = new AlertDialog.Builder(MonitorMainActivity.this).setMessage(sb.toString())
            	.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            		@Override
            		public void onClick(DialogInterface dialog, int which) {
            		}
            	}).create();
    		break;
        default:
            dialog = super.onCreateDialog(id);
            break;
    	}
    	return dialog;
    }
	
	/**
	 * Adds only two items: reset statistics and about.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, ITEM_CLEAR_STATS, 0, getResources().getString(R.string.main_menu_reset_log)).setIcon(R.drawable.icon_menu_reset);
		menu.add(0, ITEM_ABOUT, 0, getResources().getString(R.string.main_about)).setIcon(R.drawable.icon_menu_about);
		return true;
	}
	
	/**
	 * ITEM_ABOUT breaks out of the switch instead of returning, so its result comes from the super
	 * call at the end.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case ITEM_CLEAR_STATS:
			showDialog(DIALOG_ID_RESET_DATA);
			return true;
		case ITEM_ABOUT:
			startActivity(new Intent(MonitorMainActivity.this, MonitorInfoActivity.class));
			break;
		case ITEM_DB_DUMP:
			// Copies the app's database file to the root of external storage under the same name.
			// ITEM_DB_IMPORT copies the other way, over the live database file.
			File from = getDatabasePath("wireless_monitor.db");
			File to = new File(Environment.getExternalStorageDirectory(), "wireless_monitor.db");
			FileUtil.copy(from, to);
			return true;
		case ITEM_DB_IMPORT:
			File to_ = getDatabasePath("wireless_monitor.db");
			File from_ = new File(Environment.getExternalStorageDirectory(), "wireless_monitor.db");
			FileUtil.copy(from_, to_);
			return true;
		case ITEM_LIST_ALL_APP_TRAFFIC:
			new ApplicationUtil.PackageFilter();
			
			for (ReportApp reportApp : ReportApps.debugListAllInTrafficAppDay()) {
			}
			for (ReportApp reportApp : ReportApps.debugListAllInTrafficAppMonth()) {
			}
			for (ReportApp reportApp : ReportApps.debugListAllInTrafficAppYear()) {
			}
			
			return true;
		case ITEM_LIST_ALL_NETWORK_TRAFFIC:
			for (NetworkInterface networkInterface : NetworkInterfaces.listAll()) {
				for (ReportNetwork reportNetwork : ReportNetworks.debugListAllInTrafficNetworkHour(networkInterface.getId())) {
				}
				for (ReportNetwork reportNetwork : ReportNetworks.debugListAllInTrafficNetworkDay(networkInterface.getId())) {
				}
				for (ReportNetwork reportNetwork : ReportNetworks.debugListAllInTrafficNetworkMonth(networkInterface.getId())) {
				}
			}
			return true;
		// Clears the same tables as the reset dialog and broadcasts completion. It then writes one
		// generated sample per day, for the last two months, on the mobile interface.
		case ITEM_ADD_TRAFFIC_DATA:
			ContentResolver cr = getContentResolver();
			cr.delete(TrafficAppCommonDB.URI_CONTENT_PROVIDER_NO_NOTIFY_HOUR, null, null);
			cr.delete(TrafficAppCommonDB.URI_CONTENT_PROVIDER_NO_NOTIFY_DAY, null, null);
			cr.delete(TrafficAppCommonDB.URI_CONTENT_PROVIDER_NO_NOTIFY_MONTH, null, null);
			cr.delete(TrafficAppCommonDB.URI_CONTENT_PROVIDER_NO_NOTIFY_YEAR, null, null);
			cr.delete(TrafficAppRawDB.URI_CONTENT_PROVIDER_NO_NOTIFY, null, null);
			
			cr.delete(TrafficNetworkCommonDB.URI_CONTENT_PROVIDER_NO_NOTIFY_HOUR, null, null);
			cr.delete(TrafficNetworkCommonDB.URI_CONTENT_PROVIDER_NO_NOTIFY_DAY, null, null);
			cr.delete(TrafficNetworkCommonDB.URI_CONTENT_PROVIDER_NO_NOTIFY_MONTH, null, null);
			cr.delete(TrafficNetworkRawDB.URI_CONTENT_PROVIDER_NO_NOTIFY, null, null);
			
			getApplicationContext().sendBroadcast(new Intent(Consts.ACTION_TRAFFIC_TASK_COMPLETED));
			
			// Add Data
			NetworkInterface mobileNI = NetworkInterface.getMobileNetworkInterface();
			
			long now = System.currentTimeMillis();
			// 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in an int before widening to
			// long.
			long DAY = 24 * 60 * 60 * 1000;
			long endAddData = now;
			Calendar startCal = Calendar.getInstance();
			startCal.setTimeInMillis(now);
			// Starting two calendar months back, the loop runs from startAddData through now in
			// whole-day steps, about 60 iterations depending on month lengths.
			startCal.add(Calendar.MONTH, -2);
			long startAddData = startCal.getTimeInMillis();
			long dataReceived = 500 * 1000;
			long dataTransmitted = 500 * 1000;
			for (long dt = startAddData; dt <= endAddData; dt += DAY) {
				// Hour
				TrafficNetworkHour trafficNetworkHour = TrafficNetworkHour.get(mobileNI, dt);
				trafficNetworkHour.addRx(dataReceived);
				trafficNetworkHour.addTx(dataTransmitted);
				trafficNetworkHour.setUpdatedInMillis(now);
				trafficNetworkHour.update();
				// Day
				TrafficNetworkDay trafficNetworkDay = TrafficNetworkDay.get(mobileNI, dt);
				trafficNetworkDay.addRx(dataReceived);
				trafficNetworkDay.addTx(dataTransmitted);
				trafficNetworkDay.setUpdatedInMillis(now);
				trafficNetworkDay.update();
				// Month
				TrafficNetworkMonth trafficNetworkMonth = TrafficNetworkMonth.get(mobileNI, dt);
				trafficNetworkMonth.addRx(dataReceived);
				trafficNetworkMonth.addTx(dataTransmitted);
				trafficNetworkMonth.setUpdatedInMillis(now);
				trafficNetworkMonth.update();
				
				// add session
				long[] hourQuery = DateTimeUtil.getHourInterval(dt);
				NetworkConnection networkConnection = new NetworkConnection();
				networkConnection.setNetworkInterface(mobileNI);
				networkConnection.setCreatedInMillis(hourQuery[0] + 10 * 60 * 1000);
				networkConnection.setUpdatedInMillis(hourQuery[1] - 10 * 60 * 1000);
				networkConnection.setBaseRx(0);
				networkConnection.setBaseTx(0);
				networkConnection.setRx(dataReceived);
				networkConnection.setTx(dataTransmitted);
				networkConnection.save();
			}
			return true;
		// Deletes only the aggregated rows whose uid or networkInterfaceId is greater than -1 and
		// leaves the raw tables alone. It then writes one generated mobile sample for each hour of
		// today.
		case ITEM_ADD_TRAFFIC_DAILY_DATA:
			ContentResolver resolver = getContentResolver();
			resolver.delete(TrafficAppCommonDB.URI_CONTENT_PROVIDER_NO_NOTIFY_HOUR, "uid>?", new String[] {"-1"});
			resolver.delete(TrafficAppCommonDB.URI_CONTENT_PROVIDER_NO_NOTIFY_DAY, "uid>?", new String[] {"-1"});
			resolver.delete(TrafficAppCommonDB.URI_CONTENT_PROVIDER_NO_NOTIFY_MONTH, "uid>?", new String[] {"-1"});
			resolver.delete(TrafficAppCommonDB.URI_CONTENT_PROVIDER_NO_NOTIFY_YEAR, "uid>?", new String[] {"-1"});
			
			resolver.delete(TrafficNetworkCommonDB.URI_CONTENT_PROVIDER_NO_NOTIFY_HOUR, "networkInterfaceId>?", new String[] {"-1"});
			resolver.delete(TrafficNetworkCommonDB.URI_CONTENT_PROVIDER_NO_NOTIFY_DAY, "networkInterfaceId>?", new String[] {"-1"});
			resolver.delete(TrafficNetworkCommonDB.URI_CONTENT_PROVIDER_NO_NOTIFY_MONTH, "networkInterfaceId>?", new String[] {"-1"});
			
			getApplicationContext().sendBroadcast(new Intent(Consts.ACTION_TRAFFIC_TASK_COMPLETED));
			
			// Add Data
			NetworkInterface mobileNetworkInterface = NetworkInterface.getMobileNetworkInterface();
			
			// now, dataReceived and dataTransmitted were declared in the ITEM_ADD_TRAFFIC_DATA
			// case. A switch body is one scope, so this case only assigns them; declaring them
			// again would not compile.
			now = System.currentTimeMillis();
			// The loop steps one hour from query[0] while dt stays at or below query[1]. For a day
			// bounded by 00:00 and 23:59:59.999, that is 24 iterations.
			long[] query = DateTimeUtil.getDayInterval(now);
			long startAdd = query[0];
			long endAdd = query[1];
			dataReceived = 400 * 1000;
			dataTransmitted = 600 * 1000;
			// 60 * 60 * 1000 = 3,600,000 ms.
			long HOUR = 60 * 60 * 1000;
			for (long dt = startAdd; dt <= endAdd; dt += HOUR) {
				// Hour
				TrafficNetworkHour trafficNetworkHour = TrafficNetworkHour.get(mobileNetworkInterface, dt);
				trafficNetworkHour.addRx(dataReceived);
				trafficNetworkHour.addTx(dataTransmitted);
				trafficNetworkHour.setUpdatedInMillis(now);
				trafficNetworkHour.update();
				// Day
				TrafficNetworkDay trafficNetworkDay = TrafficNetworkDay.get(mobileNetworkInterface, dt);
				trafficNetworkDay.addRx(dataReceived);
				trafficNetworkDay.addTx(dataTransmitted);
				trafficNetworkDay.setUpdatedInMillis(now);
				trafficNetworkDay.update();
				// Month
				TrafficNetworkMonth trafficNetworkMonth = TrafficNetworkMonth.get(mobileNetworkInterface, dt);
				trafficNetworkMonth.addRx(dataReceived);
				trafficNetworkMonth.addTx(dataTransmitted);
				trafficNetworkMonth.setUpdatedInMillis(now);
				trafficNetworkMonth.update();
				
				long[] hourQuery = DateTimeUtil.getHourInterval(dt);
				NetworkConnection networkConnection = new NetworkConnection();
				networkConnection.setNetworkInterface(mobileNetworkInterface);
				networkConnection.setCreatedInMillis(hourQuery[0] + 10 * 60 * 1000);
				networkConnection.setUpdatedInMillis(hourQuery[1] - 10 * 60 * 1000);
				networkConnection.setBaseRx(0);
				networkConnection.setBaseTx(0);
				networkConnection.setRx(dataReceived);
				networkConnection.setTx(dataTransmitted);
				networkConnection.save();
			}
			return true;
		// Looks for the uid of a launchable package that also requests the internet permission.
		// HashSet iteration order is unspecified, so which app is chosen can differ between runs.
		// A package that PackageManager cannot find is skipped and the search goes on. If no
		// package qualifies, an IllegalArgumentException ends the action.
		case ITEM_ADD_APP_DATA:
			HashSet<String> internetPermissionsPkgs = ApplicationUtil
					.listRequestInternetPermissionPackages();
			HashSet<String> launchablePkgs = ApplicationUtil
					.listLaunchablePackages();
			int selectedUid = -1;
			for (String pkg : launchablePkgs) {
				if (internetPermissionsPkgs.contains(pkg)) {
					try {
						PackageManager packageManager = getPackageManager();
						PackageInfo packageInfo = packageManager.getPackageInfo(
								pkg, PackageManager.GET_META_DATA);
						selectedUid = packageInfo.applicationInfo.uid;
						break;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			if (selectedUid == -1) {
				throw new IllegalArgumentException("no uid found");
			}

			// Same two-month daily loop as ITEM_ADD_TRAFFIC_DATA, but it writes the chosen uid's
			// app tables and includes a year bucket.
			now = System.currentTimeMillis();
			endAddData = now;
			startCal = Calendar.getInstance();
			startCal.setTimeInMillis(now);
			startCal.add(Calendar.MONTH, -2);
			startAddData = startCal.getTimeInMillis();
			dataReceived = 500 * 1000;
			dataTransmitted = 500 * 1000;
			DAY = 24 * 60 * 60 * 1000;
			for (long dt = startAddData; dt <= endAddData; dt += DAY) {
				TrafficAppHour trafficAppHour = TrafficAppHour.get(selectedUid, dt);
				trafficAppHour.addRx(dataReceived);
				trafficAppHour.addTx(dataTransmitted);
				trafficAppHour.setUpdatedInMillis(now);
				trafficAppHour.update();

				TrafficAppDay trafficAppDay = TrafficAppDay.get(selectedUid, dt);
				trafficAppDay.addRx(dataReceived);
				trafficAppDay.addTx(dataTransmitted);
				trafficAppDay.setUpdatedInMillis(now);
				trafficAppDay.update();

				TrafficAppMonth trafficAppMonth = TrafficAppMonth.get(selectedUid, dt);
				trafficAppMonth.addRx(dataReceived);
				trafficAppMonth.addTx(dataTransmitted);
				trafficAppMonth.setUpdatedInMillis(now);
				trafficAppMonth.update();

				TrafficAppYear trafficAppYear = TrafficAppYear.get(selectedUid, dt);
				trafficAppYear.addRx(dataReceived);
				trafficAppYear.addTx(dataTransmitted);
				trafficAppYear.setUpdatedInMillis(now);
				trafficAppYear.update();
			}
			return true;
		// Walks every installed application and resolves a label for each package under its uid.
		// checkedUids makes a uid shared by several applications handled once, and
		// getPackagesForUid then returns all of its packages. Any exception is printed and the
		// item still counts as handled.
		case ITEM_LIST_PACKAGE_NAMES:
			try {
				new ApplicationUtil.PackageFilter();
				HashSet<Integer> checkedUids = new HashSet<Integer>();
				PackageManager packageManager = getPackageManager();
				List<ApplicationInfo> applicationInfos = packageManager
						.getInstalledApplications(PackageManager.GET_META_DATA);
				for (ApplicationInfo applicationInfo : applicationInfos) {
					int uid = applicationInfo.uid;
					if (!checkedUids.contains(uid)) {
						checkedUids.add(uid);
						String[] packageNames = packageManager
								.getPackagesForUid(uid);
						for (String packageName : packageNames) {
							ApplicationUtil.getApplicationLabel(packageName);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		// Opens the dialog built under DIALOG_ID_SHOW_DB_INFO in onCreateDialog.
		case ITEM_SHOW_DB_VERSION:
			showDialog(DIALOG_ID_SHOW_DB_INFO);
			return true;
		}
		// Reached by ITEM_ABOUT and by any id this switch does not match.
		return super.onOptionsItemSelected(item);
	}

}
