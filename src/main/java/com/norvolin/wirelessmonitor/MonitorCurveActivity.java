/*
 * Shows one traffic or cost report as a curve, either for a single application's usage or for
 * network totals over Wi-Fi, mobile or both. onCreate reads and checks the launch extras, then
 * queries the matching reports into mRawReports and fills the title, subtitle and icon. Each
 * onResume shows a loading dialog and starts LoadDataThread, whose run calls processData to bucket
 * the reports onto interval start times, build the x-axis labels and the y-axis scale, and pass
 * them to MonitorCurveView. The thread then posts MSG_REFRESHDATA to mHandler, which redraws the
 * view, writes the total and closes the dialog. The max and total fields are shared between the
 * worker thread and the handler.
 */
package com.norvolin.wirelessmonitor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvolin.wirelessmonitor.data.Report;
import com.norvolin.wirelessmonitor.data.ReportApp;
import com.norvolin.wirelessmonitor.data.ReportApps;
import com.norvolin.wirelessmonitor.data.ReportCost;
import com.norvolin.wirelessmonitor.data.ReportCosts;
import com.norvolin.wirelessmonitor.data.ReportNetwork;
import com.norvolin.wirelessmonitor.data.ReportNetworks;
import com.norvolin.wirelessmonitor.data.Reports;
import com.norvolin.wirelessmonitor.util.ApplicationUtil;
import com.norvolin.wirelessmonitor.util.CostUtil;
import com.norvolin.wirelessmonitor.util.CurrencyUtil;
import com.norvolin.wirelessmonitor.util.DateTimeUtil;
import com.norvolin.wirelessmonitor.widgets.MonitorCurveView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
* this activity is used to display source data get from db to a curve image
* 
*/
public class MonitorCurveActivity extends AbstractCounterActivity {

	/**
	 * Extras read by getParamFromIntent; these first three are required for every type, and a
	 * missing one raises IllegalArgumentException.
	 */
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_TIME_FLAG = "timeFlag";
	public static final String EXTRA_KIND = "kind";

	/**
	 * Required only when the type is one of the two application types.
	 */
	public static final String EXTRA_APP_REPORT_PERIOD = "appReportPeriod";
	public static final String EXTRA_APP_REPORT_UID = "appReportUid";
	public static final String EXTRA_APP_REPORT_NAME = "appReportName";

	/**
	 * Required only for the Wi-Fi, mobile or combined types; the interval type arrives as the name
	 * of a Report.IntervalType constant.
	 */
	public static final String EXTRA_TRAFFIC_REPORT_PERIOD = "trafficReportPeriod";
	public static final String EXTRA_TRAFFIC_REPORT_INTERVAL_TYPE = "trafficReportIntervalType";

	private static final int DIALOG_ID_PACKAGE_LIST = 1;

	/**
	 * The -1 and Long.MIN_VALUE starting values mean "not given"; getParamFromIntent compares the
	 * read extras against them.
	 */
	private int mType = -1;
	private long mTimeFlag = -1;
	private int mKind = -1;
	private int mFlowType = -1; // flow type chosen in preferences

	private int mAppReportPeriod = -1; // report period: daily(0), weekly(1), monthly(2), yearly(3) or custom(4)
	private int mAppReportUid = -1; // uid
	private String mAppReportName = null; // application name

	private long[] mTrafficReportPeriod = { Long.MIN_VALUE, Long.MIN_VALUE }; // traffic report period
	private Report.IntervalType mTrafficReportIntervalType = null; // traffic report interval type, only be Day or Month

	/**
	 * Written by processData on the worker thread and read by the handler after MSG_REFRESHDATA;
	 * only the traffic pair or the cost pair is used, depending on mKind.
	 */
	private long mMaxTraffic = 0;
	private long mTotalTraffic = 0;
	private float mMaxCost = 0;
	private float mTotalCost = 0;

	private MonitorCurveView mCurveView;
	private TextView mTitle;
	private TextView mSubTitle;

	private RelativeLayout mPackageListArea;

	private LayoutInflater mLayoutInflater;

	private LoadDataThread mLoadThread;
	/**
	 * Loaded once in onCreate; every resume reprocesses these same reports rather than querying
	 * again.
	 */
	private Reports<? extends Report> mRawReports;

	private static final int MSG_REFRESHDATA = 12289;
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views that the worker thread leaves alone.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESHDATA:
				mCurveView.refreshData();
				// Traffic totals are formatted with the flow type that processData read; cost
				// totals get the currency symbol in front.
				if (mKind == MonitorReportActivity.PREF_KIND_TRAFFIC) {
					((TextView) findViewById(R.id.curve_total_value))
							.setText(MonitorUtil.generateTrafficTotalText(mFlowType, MonitorUtil.formatTraffic(mTotalTraffic)));
				} else {
					((TextView) findViewById(R.id.curve_total_value)).setText(MonitorUtil.generateCostTotalText(CurrencyUtil.getSymbol() + " "
							+ CostUtil.formatPriceForUi(mTotalCost)));
					mCurveView.setNodeY(0.0F, mMaxCost, getSpaceNumber(mMaxCost), new Conversion(Conversion.CON_COST));
				}
				mCurveView.invalidate();
				// Closes the non-cancelable dialog that onResume showed before starting the load.
				dismissDialog(Consts.DIALOG_PROGRESS_LOADING);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.monitor_curve);

		mCurveView = (MonitorCurveView) findViewById(R.id.curve_paint_view);
		mTitle = (TextView) findViewById(R.id.sub_title_text);
		mSubTitle = (TextView) findViewById(R.id.sub_title_subtext);
		mPackageListArea = (RelativeLayout) findViewById(R.id.curve_package_list_area);

		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Must come after the views are found, because it fills the title views and may reveal
		// mPackageListArea.
		getParamFromIntent(getIntent());

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The dialog stays up until the handler dismisses it, after processData has finished on
		// the worker thread.
		showDialog(Consts.DIALOG_PROGRESS_LOADING);
		refreshData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if ((mLoadThread != null) && mLoadThread.isAlive()) {
			// A thread still running only stops posting MSG_REFRESHDATA, so the handler never
			// updates the destroyed activity; processData itself still runs to the end.
			mLoadThread.setSendMessage(false);
		}
	}

	/**
	 * Get parameters, include application report parameters and traffic report parameters, from intent
	 * 
	 * @param intent
	 */
	private void getParamFromIntent(Intent intent) {
		// Checks the extras common to all types first, then those of the type's family, and
		// rejects any other type; it ends by loading reports, so every field the queries use must
		// be set before that call.
		if (intent == null) {
			throw new IllegalArgumentException("no ref-intent was found");
		}

		mType = intent.getIntExtra(EXTRA_TYPE, -1);
		if (mType == -1) {
			throw new IllegalArgumentException("no EXTRA_TYPE was found in intent");
		}

		mTimeFlag = intent.getLongExtra(EXTRA_TIME_FLAG, Long.MIN_VALUE);
		if (mTimeFlag == Long.MIN_VALUE) {
			throw new IllegalArgumentException("no EXTRA_TIME_FLAG was found in intent");
		}

		mKind = intent.getIntExtra(EXTRA_KIND, -1);
		if (mKind == -1) {
			throw new IllegalArgumentException("no EXTRA_KIND was found in intent");
		}

		if (isAppType()) {
			mAppReportPeriod = intent.getIntExtra(EXTRA_APP_REPORT_PERIOD, -1);
			if (mAppReportPeriod == -1) {
				throw new IllegalArgumentException("no EXTRA_APP_REPORT_PERIOD was found in intent");
			}

			mAppReportUid = intent.getIntExtra(EXTRA_APP_REPORT_UID, -1);
			if (mAppReportUid == -1) {
				throw new IllegalArgumentException("no EXTRA_APP_REPORT_UID was found in intent");
			}

			mAppReportName = intent.getStringExtra(EXTRA_APP_REPORT_NAME);
			// Add package list for application details
			if (ApplicationUtil.getPackages(mAppReportUid).length > 1) {
				mPackageListArea.setVisibility(View.VISIBLE);
				mPackageListArea.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(DIALOG_ID_PACKAGE_LIST);
					}
				});
			}
		} else if (isTrafficType()) {
			if (!intent.hasExtra(EXTRA_TRAFFIC_REPORT_PERIOD)) {
				throw new IllegalArgumentException("no EXTRA_TRAFFIC_REPORT_PERIOD was found in intent");
			}
			mTrafficReportPeriod = intent.getLongArrayExtra(EXTRA_TRAFFIC_REPORT_PERIOD);

			if (!intent.hasExtra(EXTRA_TRAFFIC_REPORT_INTERVAL_TYPE)) {
				throw new IllegalArgumentException("no EXTRA_TRAFFIC_REPORT_INTERVAL_TYPE was found in intent");
			}
			// valueOf throws IllegalArgumentException when the string names no Report.IntervalType
			// constant.
			mTrafficReportIntervalType = Report.IntervalType.valueOf(intent.getStringExtra(EXTRA_TRAFFIC_REPORT_INTERVAL_TYPE));

		} else {
			throw new IllegalArgumentException("incorrect type: " + mType);
		}

		loadReports();
	}

	/**
	 * Sets the generic report icon first; for application reports reloadDataByAp may then replace
	 * it with the application's own icon.
	 */
	private void loadReports() {
		if (isAppType()) {
			((ImageView) findViewById(R.id.sub_title_icon)).setImageResource(R.drawable.icon_appreport_small);
			reloadDataByAp();
		} else if (isTrafficType()) {
			((ImageView) findViewById(R.id.sub_title_icon)).setImageResource(R.drawable.icon_trafficreport_small);
			reloadDataFromNetwork();
		} else {
			throw new IllegalArgumentException("unknown type: " + mType);
		}

	}

	/**
	 * load source data from ReportApps 
	 * Get ApplicationReports and change to Reports, and get AppReport title
	 */
	private void reloadDataByAp() {
		String title;

		// Each period picks a different query; only the custom period ignores mTimeFlag and uses
		// the stored custom range instead.
		if (mAppReportPeriod == MonitorReportActivity.PREF_PERIOD_CUSTOM) {
			long[] ti = MonitorUtil.getAppCustomPeriod();
			mRawReports = ReportApps.listUid(mAppReportUid, ti[0], ti[1]);
			title = MonitorUtil.generateAppCustomPeriodText();
		} else if (mAppReportPeriod == MonitorReportActivity.PREF_PERIOD_DAY) {
			mRawReports = ReportApps.listUidInDayByHourInterval(mAppReportUid, mTimeFlag);
			title = "(" + getResources().getString(R.string.alarms_period_daily) + ")";
		} else if (mAppReportPeriod == MonitorReportActivity.PREF_PERIOD_WEEK) {
			mRawReports = ReportApps.listUidInWeekByDayInterval(mAppReportUid, mTimeFlag);
			title = "(" + getResources().getString(R.string.alarms_period_weekly) + ")";
		} else if (mAppReportPeriod == MonitorReportActivity.PREF_PERIOD_MONTH) {
			mRawReports = ReportApps.listUidInMonthByDayInterval(mAppReportUid, mTimeFlag);
			title = "(" + getResources().getString(R.string.alarms_period_monthly) + ")";
		} else if (mAppReportPeriod == MonitorReportActivity.PREF_PERIOD_YEAR) {
			mRawReports = ReportApps.listUidInYearByMonthInterval(mAppReportUid, mTimeFlag);
			title = "(" + getResources().getString(R.string.alarms_period_yearly) + ")";
		} else {
			throw new IllegalArgumentException("incorrect mAppReportPeriod: " + mAppReportPeriod);
		}

		mTitle.setText(mAppReportName);
		mSubTitle.setText(title);
		// With no reports the generic icon set by loadReports stays.
		if (mRawReports.size() > 0) {
			// The icon is taken from the first report, since the list was queried for this one
			// uid.
			Bitmap bitmap = ((ReportApp) mRawReports.moveGet(0)).getApplicationIconInBitmap(new ApplicationUtil.PackageFilter());
			if (bitmap != null) {
				((ImageView) findViewById(R.id.sub_title_icon)).setImageBitmap(bitmap);
			}
		}
	}

	private void reloadDataFromNetwork() {
		// Day reports are hourly within the day of mTimeFlag; Month reports cover
		// mTrafficReportPeriod split into days. Cost reports accept only the mobile or combined
		// types, so a Wi-Fi cost request throws.
		if (mKind == MonitorReportActivity.PREF_KIND_TRAFFIC) {
			if (mTrafficReportIntervalType == Report.IntervalType.Day) {
				if (mType == MonitorReportActivity.PREF_TYPE_WIFI) {
					mRawReports = ReportNetworks.listWifiInDayByHourInterval(mTimeFlag, Consts.OPTIONS_RX_TX);
				} else if (mType == MonitorReportActivity.PREF_TYPE_MOBILE) {
					mRawReports = ReportNetworks.listMobileInDayByHourInterval(mTimeFlag, Consts.OPTIONS_RX_TX);
				} else if (mType == MonitorReportActivity.PREF_TYPE_WIFI_MOB) {
					mRawReports = ReportNetworks.listAllInDayByHourInterval(mTimeFlag, Consts.OPTIONS_RX_TX);
				} else {
					throw new IllegalArgumentException("incorrect type: " + mType);
				}
			} else if (mTrafficReportIntervalType == Report.IntervalType.Month) {
				// make the curve contain more information by forcing to
				// get data by day interval.
				if (mType == MonitorReportActivity.PREF_TYPE_WIFI) {
					mRawReports = ReportNetworks.listWifi(mTrafficReportPeriod[0], mTrafficReportPeriod[1], Reports.CustomPeriodOption.FORCE_TO_USE_DAY_INTERVAL, 0);
				} else if (mType == MonitorReportActivity.PREF_TYPE_MOBILE) {
					mRawReports = ReportNetworks.listMobile(mTrafficReportPeriod[0], mTrafficReportPeriod[1], Reports.CustomPeriodOption.FORCE_TO_USE_DAY_INTERVAL, 0);
				} else if (mType == MonitorReportActivity.PREF_TYPE_WIFI_MOB) {
					mRawReports = ReportNetworks.listAll(mTrafficReportPeriod[0], mTrafficReportPeriod[1], Reports.CustomPeriodOption.FORCE_TO_USE_DAY_INTERVAL, 0);
				} else {
					throw new IllegalArgumentException("incorrect type: " + mType);
				}
			} else {
				// Any interval type other than Day or Month is rejected for network reports.
				throw new IllegalArgumentException("incorrect source interval type: " + mTrafficReportIntervalType.name());
			}
		} else if (mKind == MonitorReportActivity.PREF_KIND_COST) {
			if (mTrafficReportIntervalType == Report.IntervalType.Day) {
				if ((mType == MonitorReportActivity.PREF_TYPE_MOBILE) || (mType == MonitorReportActivity.PREF_TYPE_WIFI_MOB)) {
					mRawReports = ReportCosts.listInDayByHourInterval(mTimeFlag);
				} else {
					throw new IllegalArgumentException("incorrect type: " + mType);
				}
			} else if (mTrafficReportIntervalType == Report.IntervalType.Month) {
				// make the curve contain more information by forcing to get data by day interval.
				if ((mType == MonitorReportActivity.PREF_TYPE_MOBILE) || (mType == MonitorReportActivity.PREF_TYPE_WIFI_MOB)) {
					mRawReports = ReportCosts.list(mTrafficReportPeriod[0], mTrafficReportPeriod[1], Reports.CustomPeriodOption.FORCE_TO_USE_DAY_INTERVAL);
				} else {
					throw new IllegalArgumentException("incorrect type: " + mType);
				}
			} else {
				throw new IllegalArgumentException("incorrect source interval type: " + mTrafficReportIntervalType.name());
			}
		} else {
			throw new IllegalArgumentException("incorrect kind: " + mKind);
		}

		mTitle.setText(R.string.main_report_traffic);
		// The subtitle always uses mTrafficReportPeriod, even for Day reports, whose query is made
		// by mTimeFlag.
		mSubTitle.setText(MonitorUtil.generatePeriodText(mTrafficReportPeriod[0], mTrafficReportPeriod[1]));
	}

	private boolean isAppType() {
		return mType == MonitorReportActivity.PREF_TYPE_APP_SYS || mType == MonitorReportActivity.PREF_TYPE_APP_NO_SYS;
	}

	private boolean isTrafficType() {
		return mType == MonitorReportActivity.PREF_TYPE_WIFI || mType == MonitorReportActivity.PREF_TYPE_MOBILE || mType == MonitorReportActivity.PREF_TYPE_WIFI_MOB;
	}

	public void onHomeClick(View v) {
		MonitorUtil.goHome(this);
	}

	/**
	 * Each call starts a new thread; the reference is kept so onDestroy can silence the latest
	 * one.
	 */
	private void refreshData() {
		mLoadThread = new LoadDataThread();
		mLoadThread.start();
	}

	// Synchronized, so a load started on a new resume waits for one still running.
	private synchronized void processData() {
		ArrayList<Long> xNodes = getXNodes(); // start times of every interval in the reports' period
		int totalXNodes = xNodes.size();
		
		HashMap<Long, Integer> xNodeIndexMapping = new HashMap<Long, Integer>(); // mapping between xNode(timeFlag) and xNodes index
		ArrayList<CurveData> sourceData = new ArrayList<CurveData>(); // for showing the curve
		
		int i;
		// Every interval starts at zero, so an interval with no report shows as a flat point
		// rather than a gap.
		for (i = 0; i < totalXNodes; ++i) {
			sourceData.add(new CurveData(0));
			xNodeIndexMapping.put(xNodes.get(i), i);
		}

		if (isAppType()) {
			// The flow type is read again on each pass, so a preference change shows on the next
			// resume.
			mFlowType = MonitorUtil.getPreferemces(Consts.PREF_OPTIONS_FLOW_TYPE_APP);
		} else if (isTrafficType()) {
			mFlowType = MonitorUtil.getPreferemces(Consts.PREF_OPTIONS_FLOW_TYPE_TRAFFIC);
		} else {
			throw new IllegalArgumentException("incorrect type: " + mType);
		}

		// Reset so repeated resumes don't add to totals from an earlier pass.
		mMaxTraffic = 0;
		mTotalTraffic = 0;
		mMaxCost = 0;
		mTotalCost = 0;

		if (isAppType()) {
			ReportApp report;
			long traffic;
			for (Report raw : mRawReports) {
				report = (ReportApp) raw;

				traffic = report.getTraffic(mFlowType);
				// The report's start time selects its slot: a report starting at xNodes.get(5)
				// with traffic 2048 replaces slot 5 with 2048 and raises mMaxTraffic to at least
				// 2048. Each report's start must equal one of the interval starts from getXNodes.
				sourceData.set(xNodeIndexMapping.get(report.getStartInMillis()), new CurveData(traffic));
				if (traffic > mMaxTraffic) {
					mMaxTraffic = traffic;
				}
				mTotalTraffic += traffic;
			}
		} else if (isTrafficType()) {
			if (mKind == MonitorReportActivity.PREF_KIND_TRAFFIC) {
				ReportNetwork report;
				long traffic;
				for (Report raw : mRawReports) {
					report = (ReportNetwork) raw;
					traffic = report.getTraffic(mFlowType);
					sourceData.set(xNodeIndexMapping.get(Long.valueOf(report.getStartInMillis())), new CurveData(traffic));
					if (traffic > mMaxTraffic) {
						mMaxTraffic = traffic;
					}
					mTotalTraffic += traffic;
				}
			} else if (mKind == MonitorReportActivity.PREF_KIND_COST) {
				ReportCost report;
				float cost;
				for (Report raw : mRawReports) {
					report = (ReportCost) raw;
					cost = report.getCost();
					sourceData.set(xNodeIndexMapping.get(report.getStartInMillis()), new CurveData(cost));
					if (cost > mMaxCost) {
						mMaxCost = cost;
					}
					mTotalCost += cost;
				}
			} else {
				throw new IllegalArgumentException("incorrect kind: " + mKind);
			}
		}

		// calculate the distribution of tips
		int[] descIndexs = new int[] { 0, totalXNodes / 2, totalXNodes - 1 };
		// Labels sit at the first, middle and last nodes: 24 nodes give indices 0, 12 and 23; two
		// nodes give 0 and 1; one node gives 0 alone.
		if (totalXNodes == 2) {
			descIndexs = new int[] { 0, 1 };
		} else if (totalXNodes == 1) {
			descIndexs = new int[] { 0 };
		}
		int totalDescIndexs = descIndexs.length;
		String[] xDescriptions = new String[totalDescIndexs]; // descriptions shown along the x axis

		if (isAppType()) {
			if (mAppReportPeriod == MonitorReportActivity.PREF_PERIOD_CUSTOM) {
				Report.IntervalType sourceDataIntervalType = mRawReports.getIntervalType();
				if (sourceDataIntervalType == Report.IntervalType.Hour) {
					xDescriptions = getDefaultDailyXDescriptions();
				} else if (sourceDataIntervalType == Report.IntervalType.Day) {
					for (i = 0; i < totalDescIndexs; ++i) {
						xDescriptions[i] = DateTimeUtil.formatDateNoYearLetterMonth(xNodes.get(descIndexs[i]));
					}
				} else if (sourceDataIntervalType == Report.IntervalType.Month) {
					for (i = 0; i < totalDescIndexs; ++i) {
						xDescriptions[i] = DateTimeUtil.formatDateNoDayLetterMonth(xNodes.get(descIndexs[i]));
					}
				}
			} else if (mAppReportPeriod == MonitorReportActivity.PREF_PERIOD_DAY) {
				xDescriptions = getDefaultDailyXDescriptions();
			} else if (mAppReportPeriod == MonitorReportActivity.PREF_PERIOD_WEEK) {
				// Weekly reports label every day, so xNodes needs at least seven entries or get
				// throws IndexOutOfBoundsException.
				descIndexs = new int[] { 0, 1, 2, 3, 4, 5, 6 };
				totalDescIndexs = descIndexs.length;

				xDescriptions = new String[totalDescIndexs];
				for (i = 0; i < totalDescIndexs; ++i) {
					xDescriptions[i] = DateTimeUtil.formatDateOnlyDayOfWeek(xNodes.get(descIndexs[i]));
				}
			} else if (mAppReportPeriod == MonitorReportActivity.PREF_PERIOD_MONTH) {
				for (i = 0; i < totalDescIndexs; ++i) {
					xDescriptions[i] = DateTimeUtil.formatDateNoYearLetterMonth(xNodes.get(descIndexs[i]));
				}
			} else if (mAppReportPeriod == MonitorReportActivity.PREF_PERIOD_YEAR) {
				for (i = 0; i < totalDescIndexs; ++i) {
					xDescriptions[i] = DateTimeUtil.formatDateNoDayLetterMonth(xNodes.get(descIndexs[i]));
				}
			}
		} else if (isTrafficType()) {
			// Day reports use the fixed clock labels, Month reports the dates at the three chosen
			// nodes.
			if (mTrafficReportIntervalType == Report.IntervalType.Day) {
				xDescriptions = getDefaultDailyXDescriptions();
			} else if (mTrafficReportIntervalType == Report.IntervalType.Month) {
				for (i = 0; i < totalDescIndexs; ++i) {
					xDescriptions[i] = DateTimeUtil.formatDateNoYearLetterMonth(xNodes.get(descIndexs[i]));
				}
			}
		}

		// The view gets labels, kind, y range and data here, but is redrawn only when the handler
		// calls refreshData and invalidate.
		mCurveView.setNodeX(xDescriptions, xDescriptions.length);
		mCurveView.setKind(mKind);
		if (mKind == MonitorReportActivity.PREF_KIND_TRAFFIC) {
			// getSpaceNumber receives the long maximum widened to float; traffic labels on the y
			// axis are formatted as traffic amounts, cost labels as prices.
			mCurveView.setNodeY(0L, mMaxTraffic, getSpaceNumber(mMaxTraffic), new Conversion(Conversion.CON_MB));
		} else {
			mCurveView.setNodeY(0.0F, mMaxCost, getSpaceNumber(mMaxCost), new Conversion(Conversion.CON_COST));
		}
		mCurveView.setData(sourceData);
	}

	/**
	 * Returns fixed labels for the start, middle and end of a day, matching the three default
	 * label positions, in the device's 24-hour or 12-hour style.
	 */
	private String[] getDefaultDailyXDescriptions() {
		boolean is24HourFormat = DateFormat.is24HourFormat(WirelessMonitorApplication.instance());
		String[] xDescriptionsTmp;
		if (is24HourFormat) {
			xDescriptionsTmp = new String[] { "1:00", "12:00", "24:00" };
		} else {
			xDescriptionsTmp = new String[] { "1am", "12pm", "12am" };
		}

		return xDescriptionsTmp;
	}

	// start times of every hour, day or month interval within the reports' period
	private ArrayList<Long> getXNodes() {
		ArrayList<Long> points = new ArrayList<Long>();
		long[] hourInterval;
		long[] dayInterval;
		long[] monthInterval;

		// Interval type and period come from the loaded reports, so the nodes follow whatever
		// granularity the query chose, a custom range included.
		Report.IntervalType intervalType = mRawReports.getIntervalType();
		long[] period = mRawReports.getPeriod();

		long timeFlag = period[0];
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(period[0]);

		if (intervalType == Report.IntervalType.Hour) {
			while (timeFlag <= period[1]) {
				points.add(Long.valueOf(timeFlag));
				// The calendar steps one unit from its previous position, then DateTimeUtil snaps
				// that time to the start of its interval; the loop keeps going while that start is
				// not after period[1], so the end of the period is inclusive.
				cal.add(Calendar.HOUR_OF_DAY, 1);
				hourInterval = DateTimeUtil.getHourInterval(cal.getTimeInMillis());
				timeFlag = hourInterval[0];
			}
		} else if (intervalType == Report.IntervalType.Day) {
			while (timeFlag <= period[1]) {
				points.add(Long.valueOf(timeFlag));
				cal.add(Calendar.DAY_OF_MONTH, 1);
				dayInterval = DateTimeUtil.getDayInterval(cal.getTimeInMillis());
				timeFlag = dayInterval[0];
			}
		} else if (intervalType == Report.IntervalType.Month) {
			while (timeFlag <= period[1]) {
				points.add(Long.valueOf(timeFlag));
				cal.add(Calendar.MONTH, 1);
				monthInterval = DateTimeUtil.getMonthInterval(cal.getTimeInMillis());
				timeFlag = monthInterval[0];
			}
		} else {
			throw new IllegalArgumentException("interval type " + intervalType.name() + " should not in curve activity");
		}

		return points;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ID_PACKAGE_LIST:
			// Activity creates a managed dialog on its first showDialog and reuses it later, so
			// the adapter keeps the uid from that first time.
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.curve_package_list_dialog_title)
					.setAdapter(new PackageItemAdapter(mAppReportUid), null)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						// The button only closes the dialog, which AlertDialog buttons do on their
						// own.
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// do nothing
						}
					}).create();
			((AlertDialog) dialog).getListView().setSelector(R.drawable.list_app_selector_background);
			((AlertDialog) dialog).getListView().setDivider(new ColorDrawable(this.getResources().getColor(R.color.list_seperator_color)));
			((AlertDialog) dialog).getListView().setDividerHeight(1);
			((AlertDialog) dialog).getListView().setPadding(1, 0, 1, 0);
			break;

		case Consts.DIALOG_PROGRESS_LOADING:
			ProgressDialog progDialog = new ProgressDialog(this);
			progDialog.setMessage(getText(R.string.common_loading));
			progDialog.setIndeterminate(true);
			// Not cancelable, so the chart can't be left half loaded; only the handler dismisses
			// it.
			progDialog.setCancelable(false);
			dialog = progDialog;
			break;

		default:
			break;
		}
		return dialog;
	}
	
	/**
	 * Returns the number of y-axis segments, always odd and between 3 and 9; the value is
	 * truncated to int first: 2.5 gives 3, 5 gives 5, 6 gives 7, 8.7 gives 9, and anything from 9
	 * up keeps 9.
	 */
	private int getSpaceNumber(float number) {
		int s;
		int space = 9; // default segment count; smaller values use fewer segments
		if (number < 9) {
			s = (int) number;
			if(s < 3){
				space = 3;
			} else if (s % 2 == 0) {
				space = s + 1;
			} else {
				space = s;
			}
		}

		return space;
	}
	
	
	/**
	 * One point of the curve; traffic points use mData and cost points use mCost, the other field
	 * staying zero. Overload resolution picks the field: processData passes 0 as an int, traffic
	 * as a long and cost as a float.
	 */
	public class CurveData {
		public long mData = 0;
		public float mCost = 0;

		public CurveData(float cost) {
			mCost = cost;
		}

		public CurveData(int data) {
			mData = data;

		}

		public CurveData(long data) {
			mData = data;
		}
	}

	/**
	 * Formats y-axis node values for MonitorCurveView by the kind given at construction; an
	 * unknown kind yields null.
	 */
	private class Conversion implements MonitorCurveView.ShowNodeNameInterface {
		public static final int CON_MB = 0x4000;
		public static final int CON_COST = 0x4001;

		private int mKind = CON_MB;

		public Conversion(int kind) {
			mKind = kind;
		}

		@Override
		public String changeNodeName(Context context, float num) {
			String ans = null;
			switch (mKind) {
			case CON_MB:
				// The float node value is cast to long, dropping any fraction, before it is
				// formatted as traffic.
				ans = changeToMB((long) num);
				break;
			case CON_COST:
				ans = CurrencyUtil.getSymbol() + " " + CostUtil.formatPriceForUi(num);
				break;
			default:
				break;
			}

			return ans;
		}

		private String changeToMB(long num) {
			return MonitorUtil.formatTraffic(num);
		}
	}
	
	/**
	 * Lists the packages of the report's uid with their icons and labels.
	 */
	private class PackageItemAdapter extends BaseAdapter {
		private ArrayList<ApplicationUtil.PackageItem> src;

		public PackageItemAdapter(int uid) {
			src = ApplicationUtil.getPackageItems(uid);
		}

		@Override
		public int getCount() {
			return src.size();
		}

		@Override
		public Object getItem(int offset) {
			return src.get(offset);
		}

		@Override
		public long getItemId(int offset) {
			// The position doubles as the item id.
			return offset;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list supplies one and inflates only when none is
			// given.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.monitor_package_list_item, parent, false);
			}

			ApplicationUtil.PackageItem item = (ApplicationUtil.PackageItem) getItem(position);

			((ImageView) convertView.findViewById(R.id.curve_package_list_item_icon)).setImageBitmap(item.getIcon());
			((TextView) convertView.findViewById(R.id.curve_package_list_item_package_name)).setText(item.getLabel());

			return convertView;
		}
	}


	/**
	 * Runs processData off the main thread, then leaves all display work to mHandler.
	 */
	private class LoadDataThread extends Thread {
		private boolean sendMessage = true;

		public LoadDataThread() {
			sendMessage = true;
		}

		public void setSendMessage(boolean sendMessage) {
			this.sendMessage = sendMessage;
		}

		@Override
		public void run() {
			// An empty report list draws a flat curve over the period, with a zero total.
			processData();

			// Cleared by onDestroy; otherwise the message is posted with zero delay.
			if (sendMessage) {
				mHandler.sendEmptyMessageDelayed(MSG_REFRESHDATA, 0);
			}
		}
	}
}
