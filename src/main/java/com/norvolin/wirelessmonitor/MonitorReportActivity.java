/*
 * Shows Wi-Fi, mobile, combined or per-app traffic, and network cost, for a day, week, month, year
 * or custom range, as a list of rows plus a total. The selection is held in mType, mKind, mPeriod
 * and mView. Every change goes through loadData, which starts a DataLoader thread that copies the
 * selection and queries the matching Reports. The result is posted as a MessageData to mHandler,
 * which on the main thread fills MonitorDataAdapter and chooses between the list, the bottom total
 * and a no-data message. A receiver registered between onResume and onPause reloads quietly
 * whenever a traffic task completes.
 */
package com.norvolin.wirelessmonitor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norvolin.wirelessmonitor.data.Report;
import com.norvolin.wirelessmonitor.data.ReportApp;
import com.norvolin.wirelessmonitor.data.ReportApps;
import com.norvolin.wirelessmonitor.data.ReportCosts;
import com.norvolin.wirelessmonitor.data.ReportNetworks;
import com.norvolin.wirelessmonitor.data.Reports;
import com.norvolin.wirelessmonitor.data.tariff.UserTariff;
import com.norvolin.wirelessmonitor.util.CostUtil;
import com.norvolin.wirelessmonitor.util.CurrencyUtil;
import com.norvolin.wirelessmonitor.widgets.MonitorFunctionView;

/**
 * Item clicks, button clicks and inter-tab commands all end in either opening MonitorCurveActivity
 * or calling loadData with the updated selection fields.
 */
public class MonitorReportActivity extends AbstractCounterActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, MonitorCommandInterface {

    /**
     * Report kinds held in mKind. Network types support both kinds; app types load only traffic,
     * and any other combination yields no reports.
     */
    public static final int PREF_KIND_TRAFFIC = 0;
    public static final int PREF_KIND_COST = 1;

    /**
     * Period values held in mPeriod. They are persisted to the app period preference in text-bar
     * mode, and mapped to adapter time flags in toAdapterPeriodFlag.
     */
    public static final int PREF_PERIOD_DAY = 0;
    public static final int PREF_PERIOD_WEEK = 1;
    public static final int PREF_PERIOD_MONTH = 2;
    public static final int PREF_PERIOD_YEAR = 3;
    public static final int PREF_PERIOD_CUSTOM = 4;

    /**
     * The first three values select network reports and the last two select app reports;
     * DataLoader.run branches on exactly this split.
     */
    public static final int PREF_TYPE_WIFI = 0;
    public static final int PREF_TYPE_MOBILE = 1;
    public static final int PREF_TYPE_WIFI_MOB = 2;
    public static final int PREF_TYPE_APP_SYS = 3;
    public static final int PREF_TYPE_APP_NO_SYS = 4;

    /**
     * Text-bar mode shows the titles and restores the saved period. Bar mode hides the titles and
     * uses the period passed in the intent.
     */
    public static final int PREF_VIEW_TEXT_BAR = 0;
    public static final int PREF_VIEW_BAR = 1;

    /**
     * onCreate reads the type, period and view under these keys, but reads the initial kind under
     * COMMAND_KIND.
     */
    public static final String EXTRA_VIEW = "EXTRA_VIEW";
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final String EXTRA_PERIOD = "EXTRA_PERIOD";
    public static final String EXTRA_KIND = "EXTRA_KIND";

    /**
     * Only message code handled by mHandler; its obj is always a MessageData.
     */
    private static final int MESSAGE_DATA_LOADER_END = 1;

    /**
     * Extra keys read by interTabCommand; a key missing from the command intent leaves the
     * matching field unchanged.
     */
    public static final String COMMAND_KIND = "command kind";
    public static final String COMMAND_PERIOD = "command period";
    public static final String COMMAND_FLOW_TYPE = "command flow";

    /**
     * Current selection. It is read by loadData when a loader starts and by refreshLayout when
     * results arrive, so both sides must agree on these values.
     */
    private int mType = PREF_TYPE_WIFI;
    private int mPeriod = PREF_PERIOD_DAY;
    private int mView = PREF_VIEW_TEXT_BAR;
    private int mKind = PREF_KIND_TRAFFIC;

    private MonitorDataAdapter mDataAdapter;

    /**
     * Most recently started loader, or null before the first load. loadData cancels it before
     * replacing it, so only the newest loader is meant to post results.
     */
    private DataLoader mDataLoader = null;

    private ListView mTabList;
    private TextView mTotalValue;

    private TextView mPeriodView;

    /**
     * Pop-up panels for choosing the period and the flow type. Key and touch dispatch close them
     * before events reach the rest of the screen.
     */
    private MonitorFunctionView mFunPeriodView;
    private MonitorFunctionView mFunTypeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.monitor_report);

        // Discards any cached info dialog, so onCreateDialog builds a fresh one the next time it
        // is shown.
        removeDialog(Consts.DIALOG_INFO);

        mDataAdapter = new MonitorDataAdapter(this);
        mTabList = (ListView) findViewById(R.id.report_tab_list);
        mTabList.setAdapter(mDataAdapter);
        mTabList.setOnItemClickListener(this);

        mTotalValue = (TextView) findViewById(R.id.report_total_value);

        mFunPeriodView = (MonitorFunctionView) findViewById(R.id.extend_layout_period);
        mFunTypeView = (MonitorFunctionView) findViewById(R.id.extend_layout_type);

        // Sets each panel's horizontal transform pivot from dimension resources.
        mFunPeriodView.setPivotX(getResources().getDimension(R.dimen.report_fun_period_pivot_x));
        mFunTypeView.setPivotX(getResources().getDimension(R.dimen.report_fun_type_pivot_x));

        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras default to Wi-Fi, day, text-bar view and traffic.
            mType = intent.getIntExtra(EXTRA_TYPE, PREF_TYPE_WIFI);
            mPeriod = intent.getIntExtra(EXTRA_PERIOD, PREF_PERIOD_DAY);
            mView = intent.getIntExtra(EXTRA_VIEW, PREF_VIEW_TEXT_BAR);
            mKind = intent.getIntExtra(COMMAND_KIND, PREF_KIND_TRAFFIC);

            // Bar-only mode hides both title rows, switches the adapter to bar-only rows and
            // removes the list dividers.
            if (mView != PREF_VIEW_TEXT_BAR) {
                findViewById(R.id.sub_title_container).setVisibility(View.GONE);
                findViewById(R.id.title_container).setVisibility(View.GONE);

                // simple (bar only) adapter view
                mDataAdapter.setParameters(MonitorDataAdapter.FLAG_VIEW_BAR);

                mTabList.setDividerHeight(0);
            }
        }

        // Text-bar mode overrides any period extra with the persisted app period and starts with
        // the bottom total hidden. The cost branch of refreshLayout can show it again.
        if (mView == PREF_VIEW_TEXT_BAR) {
            mPeriod = MonitorUtil.getPreferemces(Consts.PREF_APP_PERIOD_CHOOSE);

            findViewById(R.id.report_botton_layout).setVisibility(View.GONE);
        }

        // Period buttons and flow-type buttons are all handled by onClick through their view ids.
        findViewById(R.id.extend_day).setOnClickListener(this);
        findViewById(R.id.extend_week).setOnClickListener(this);
        findViewById(R.id.extend_month).setOnClickListener(this);
        findViewById(R.id.extend_year).setOnClickListener(this);
        findViewById(R.id.extend_custom).setOnClickListener(this);

        findViewById(R.id.extend_incoming).setOnClickListener(this);
        findViewById(R.id.extend_outgoing).setOnClickListener(this);
        findViewById(R.id.extend_total).setOnClickListener(this);

        mPeriodView = (TextView) findViewById(R.id.sub_title_subtext);

        findViewById(R.id.sub_title_icon).setOnClickListener(this);

        // The first load shows the progress dialog, which the handler dismisses once results
        // arrive.
        loadData(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering here pairs with registering in onResume. Unregistering a receiver that is
        // not registered throws IllegalArgumentException, so these two calls must stay in step.
        unregisterObserver();
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerObserver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Sets the cancel flag so a loader still running its query does not post into this
        // destroyed activity. The query itself keeps running on its thread.
        if (mDataLoader != null && mDataLoader.isAlive()) {
            mDataLoader.cancelRequest();
        }

        // Exceptions from removing the managed dialogs are swallowed so teardown always completes.
        try{
            removeDialog(Consts.DIALOG_INFO);
        }catch(Exception e){
        }

        try{
            removeDialog(Consts.DIALOG_PROGRESS_LOADING);
        }catch(Exception e){
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Cancels the same way as onDestroy, and drops both managed dialogs so they are not saved
        // with the instance state.
        if (mDataLoader != null && mDataLoader.isAlive()) {
            mDataLoader.cancelRequest();
        }
        try{
            removeDialog(Consts.DIALOG_INFO);
        }catch(Exception e){
        }

        try{
            removeDialog(Consts.DIALOG_PROGRESS_LOADING);
        }catch(Exception e){
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for request Consts.CUSTOM_PERIOD, started from extend_custom, switches to
        // the custom period. A cancelled selection keeps the current period and data.
        switch (resultCode) {
            // Only a successful pick for request Consts.CUSTOM_PERIOD changes the period; every
            // other result is ignored.
            case RESULT_OK: {
                switch (requestCode) {
                    // custom period chosen
                    case Consts.CUSTOM_PERIOD:

                        mPeriod = PREF_PERIOD_CUSTOM;

                        // Sets the label right away; loadData rewrites it only in text-bar mode.
                        mPeriodView.setText(MonitorUtil.generateAppCustomPeriodText());

                        loadData(true);

                        break;

                    default:
                        break;
                }
            }
                break;

            default:
                break;
        }
    }

    /**
     * Also true for a cancelled loader that is still finishing its query, because isAlive follows
     * the thread and not the cancel flag.
     */
    public boolean isReloading() {
        return mDataLoader != null && mDataLoader.isAlive();
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main looper. refreshLayout therefore runs on the UI thread even though the data comes from
     * DataLoader.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_DATA_LOADER_END:
                    // The layout is refreshed before the dialog is dismissed, so the new content
                    // is already in place when the dialog goes away.
                    refreshLayout((MessageData) msg.obj);

                    // dismissDialog throws if this dialog was never shown, which happens after a
                    // quiet reload from mReceiver. The exception is ignored.
                    try {
                        dismissDialog(Consts.DIALOG_PROGRESS_LOADING);
                    } catch (Exception e) {
                    }
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }

        // maps report types to MonitorDataAdapter type flags
        private int toAdapterTypeFlag(final int type) {
            // Unknown types map to -1, which is passed to the adapter unchanged. For example,
            // PREF_TYPE_APP_NO_SYS (4) becomes FLAG_TYPE_APP_NO_SYS.
            final int out;
            if (type == PREF_TYPE_WIFI) {
                out = MonitorDataAdapter.FLAG_TYPE_WIFI;
            } else if (type == PREF_TYPE_MOBILE) {
                out = MonitorDataAdapter.FLAG_TYPE_MOBILE;
            } else if (type == PREF_TYPE_WIFI_MOB) {
                out = MonitorDataAdapter.FLAG_TYPE_WIFI_MOBILE;
            } else if (type == PREF_TYPE_APP_SYS) {
                out = MonitorDataAdapter.FLAG_TYPE_APP;
            } else if (type == PREF_TYPE_APP_NO_SYS) {
                out = MonitorDataAdapter.FLAG_TYPE_APP_NO_SYS;
            } else {
                out = -1;
            }
            return out;
        }

        // maps report kinds to MonitorDataAdapter kind flags
        private int toAdapterKindFlag(final int kind) {
            // Any kind other than traffic or cost maps to -1.
            final int out;
            if (kind == PREF_KIND_TRAFFIC) {
                out = MonitorDataAdapter.FLAG_KIND_TRAFFIC;
            } else if (kind == PREF_KIND_COST) {
                out = MonitorDataAdapter.FLAG_KIND_COST;
            } else {
                out = -1;
            }
            return out;
        }

        // maps report periods to MonitorDataAdapter period flags
        private int toAdapterPeriodFlag(final int period) {
            // Each of the five periods has its own flag; anything else maps to -1.
            final int out;
            if (period == PREF_PERIOD_DAY) {
                out = MonitorDataAdapter.FLAG_TIME_DAY;
            } else if (period == PREF_PERIOD_WEEK) {
                out = MonitorDataAdapter.FLAG_TIME_WEEK;
            } else if (period == PREF_PERIOD_MONTH) {
                out = MonitorDataAdapter.FLAG_TIME_MONTH;
            } else if (period == PREF_PERIOD_YEAR) {
                out = MonitorDataAdapter.FLAG_TIME_YEAR;
            } else if (period == PREF_PERIOD_CUSTOM) {
                out = MonitorDataAdapter.FLAG_TIME_CUSTOM;
            } else {
                out = -1;
            }
            return out;
        }

        // The adapter receives the loader's snapshot of type, kind and period, but the branches
        // below read the current mKind, mType and mView fields.
        private void refreshLayout(final MessageData data) {
            mDataAdapter.setDataSource(data.reports, toAdapterTypeFlag(data.type),
                    toAdapterKindFlag(data.kind), toAdapterPeriodFlag(data.period), data.flowType);

            mDataAdapter.notifyDataSetChanged();

            // Cost branch: Wi-Fi always shows the not-applicable message. Mobile and combined show
            // no-content when the adapter holds no data rows, and the select-tariff message when
            // no tariff is enabled. Only when both checks pass is the list shown with the total
            // cost.
            if (mKind == PREF_KIND_COST) {
                if (mType == PREF_TYPE_WIFI) {

                    findViewById(R.id.report_list_layout).setVisibility(View.GONE);
                    findViewById(R.id.report_botton_layout).setVisibility(View.GONE);
                    findViewById(R.id.report_no_data_layout).setVisibility(View.VISIBLE);

                    ((TextView) findViewById(R.id.report_no_data_text))
                            .setText(R.string.report_msg_no_applicable);

                } else {
                    // Uses getDataCount here, while the traffic branch below tests getCount.
                    if (mDataAdapter.getDataCount() == 0) {

                        findViewById(R.id.report_list_layout).setVisibility(View.GONE);
                        findViewById(R.id.report_botton_layout).setVisibility(View.GONE);
                        findViewById(R.id.report_no_data_layout).setVisibility(View.VISIBLE);

                        ((TextView) findViewById(R.id.report_no_data_text))
                                .setText(R.string.report_msg_no_content);

                    } else {
                        // Checked only after data exists, so an empty report shows no-content even
                        // when no tariff is enabled.
                        final UserTariff tariff = UserTariff.getEnabled();
                        if (tariff == null) {
                            findViewById(R.id.report_list_layout).setVisibility(View.GONE);
                            findViewById(R.id.report_botton_layout).setVisibility(View.GONE);
                            findViewById(R.id.report_no_data_layout).setVisibility(View.VISIBLE);

                            ((TextView) findViewById(R.id.report_no_data_text))
                                    .setText(R.string.report_msg_no_tariff_select);
                        } else {
                            findViewById(R.id.report_list_layout).setVisibility(View.VISIBLE);
                            findViewById(R.id.report_no_data_layout).setVisibility(View.GONE);

                            findViewById(R.id.report_botton_layout).setVisibility(View.VISIBLE);

                            // Builds the total from the currency symbol, a space and the formatted
                            // total cost; if the symbol were "$", the text would be "$ " followed
                            // by the formatted amount.
                            mTotalValue.setText(MonitorUtil.generateCostTotalText(CurrencyUtil
                                    .getSymbol()
                                    + " "
                                    + CostUtil.formatPriceForUi(mDataAdapter.getTotalCost())));
                        }
                    }
                }
            } else {

                // Traffic branch: it hides only mTotalValue rather than the bottom layout, and
                // never changes the bottom layout's visibility.
                if (mDataAdapter.getCount() == 0) {

                    findViewById(R.id.report_list_layout).setVisibility(View.GONE);
                    mTotalValue.setVisibility(View.GONE);
                    findViewById(R.id.report_no_data_layout).setVisibility(View.VISIBLE);

                    ((TextView) findViewById(R.id.report_no_data_text))
                            .setText(R.string.report_msg_no_content);
                } else {

                    findViewById(R.id.report_list_layout).setVisibility(View.VISIBLE);
                    mTotalValue.setVisibility(View.VISIBLE);

                    int flow_type;

                    // The total's label comes from the flow-type preference as it reads now, not
                    // from data.flowType. Bar view reads the traffic preference and text-bar view
                    // reads the app preference.
                    if (mView != PREF_VIEW_TEXT_BAR) {
                        flow_type = MonitorUtil.getPreferemces(Consts.PREF_OPTIONS_FLOW_TYPE_TRAFFIC);
                    } else {
                        flow_type = MonitorUtil.getPreferemces(Consts.PREF_OPTIONS_FLOW_TYPE_APP);
                    }

                    mTotalValue.setText(MonitorUtil.generateTrafficTotalText(
                            flow_type, mDataAdapter.getTotalText()));

                    findViewById(R.id.report_no_data_layout).setVisibility(View.GONE);
                }
            }
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Reloads without the progress dialog, so a background traffic update refreshes the list
        // silently.
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData(false);
        }
    };

    /**
     * Steps in order: optionally show the dialog, cancel the previous loader, update and persist
     * the period label in text-bar mode, then start a new loader with the current selection.
     */
    private void loadData(boolean showLoadingDialog) {
        if (showLoadingDialog) {
            showDialog(Consts.DIALOG_PROGRESS_LOADING);
        }

        if (mDataLoader != null && mDataLoader.isAlive()) {
            mDataLoader.cancelRequest();
        }

        if (mView == PREF_VIEW_TEXT_BAR) {
            // Persisting the period here is what onCreate reads back in text-bar mode, so the
            // chosen period survives a relaunch.
            MonitorUtil.setPreferemces(Consts.PREF_APP_PERIOD_CHOOSE, mPeriod);

            switch (mPeriod) {
                case PREF_PERIOD_DAY:
                    mPeriodView.setText("(" + getString(R.string.alarms_period_daily) + ")");
                    break;

                case PREF_PERIOD_WEEK:
                    mPeriodView.setText("(" + getResources().getString(R.string.alarms_period_weekly) + ")");
                    break;

                case PREF_PERIOD_MONTH:
                    mPeriodView.setText("(" + getResources().getString(R.string.alarms_period_monthly) + ")");
                    break;

                case PREF_PERIOD_YEAR:
                    mPeriodView.setText("(" + getResources().getString(R.string.alarms_period_yearly) + ")");
                    break;

                case PREF_PERIOD_CUSTOM:
                    mPeriodView.setText(MonitorUtil.generateAppCustomPeriodText());
                    break;

                default:
                    // Throws before any new loader is started.
                    throw new IllegalArgumentException("unknown period: " + mPeriod);
            }
        }

        // The loader copies type, kind and period now, so later changes to the fields do not
        // affect a load already in progress.
        mDataLoader = new DataLoader(mType, mKind, mPeriod);
        mDataLoader.start();
    }

    /**
     * Runs one report query off the main thread and hands the result to mHandler. The cancel flag
     * is volatile because the main thread writes it and this thread reads it.
     */
    private class DataLoader extends Thread {
        private int type;
        private int kind;
        private int period;
        private volatile boolean cancelRequest = false;

        public DataLoader(final int type, final int kind, final int period) {
            this.type = type;
            this.kind = kind;
            this.period = period;

            // The name carries the parameters and the identity hash, and serves as the prefix of
            // this loader's log warnings.
            setName("[type: " + type + ", kind: " + kind + ", period: " + period + ", "
                    + hashCode() + "] ");
        }

        @Override
        public void run() {
            // flowType stays -1 for cost loads and for combinations that load nothing.
            Reports<? extends Report> reports = null;
            int flowType = -1;

            if (type == PREF_TYPE_WIFI || type == PREF_TYPE_MOBILE || type == PREF_TYPE_WIFI_MOB) {
                // network monitors
                if (kind == PREF_KIND_TRAFFIC) {
                    // The flow-type preference is read on this thread when the load starts; it
                    // chooses the query and travels on in MessageData.flowType.
                    flowType = MonitorUtil.getPreferemces(Consts.PREF_OPTIONS_FLOW_TYPE_TRAFFIC);

                    reports = loadNetworkTraffic(flowType);
                } else if (kind == PREF_KIND_COST) {
                    reports = loadNetworkCost();
                } else {
                    Log.w(Consts.LOG_TAG, getName() + "unknown kind: " + kind + " for type: " + type);
                }
            } else if (type == PREF_TYPE_APP_SYS || type == PREF_TYPE_APP_NO_SYS) {
                // application monitors
                if (kind == PREF_KIND_TRAFFIC) {
                    flowType = MonitorUtil.getPreferemces(Consts.PREF_OPTIONS_FLOW_TYPE_APP);
                    reports = loadAppTraffic(flowType);
                } else {
                    Log.w(Consts.LOG_TAG, getName() + "unknown kind: " + kind + " for type: " + type);
                }
            } else {
                Log.w(Consts.LOG_TAG, getName() + "unknown type: " + type);
            }

            // An unsupported combination or period yields null, which is treated like a cancel, so
            // no message is posted and the adapter keeps its old data.
            if (reports == null) {
                cancelRequest = true;
            }

            // The flag is checked only after the query has finished, so a cancel at any time up to
            // this check suppresses the post.
            if (!cancelRequest) {
                final MessageData data = new MessageData();

                data.type = type;
                data.kind = kind;
                data.period = period;
                data.reports = reports;
                data.flowType = flowType;

                // The message carries the MessageData as obj, and the main thread receives it in
                // handleMessage.
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DATA_LOADER_END, data));
            }
        }

        public void cancelRequest() {
            cancelRequest = true;
        }

        private Reports<? extends Report> loadAppTraffic(int flowType) {
            // True for both app types; the difference between them reaches the adapter only
            // through the type flag.
            final boolean includeSysApps = true;
            // The sort order follows the flow type, and an unsupported value throws on this thread
            // before any query runs.
            final ReportApps.SortBy reportAppsSortBy = getReportAppsSortRule(flowType);
            // Current time is the reference point the fixed periods are computed around.
            final long timeFlag = System.currentTimeMillis();

            final ReportApps apps;
            switch (period) {
                case PREF_PERIOD_DAY:
                    apps = ReportApps.listAllInDayByDayInterval(timeFlag, includeSysApps,
                            reportAppsSortBy, flowType);
                    break;
                case PREF_PERIOD_WEEK:
                    apps = ReportApps.listAllInWeekByDayInterval(timeFlag, includeSysApps,
                            reportAppsSortBy, flowType);
                    break;
                case PREF_PERIOD_MONTH:
                    apps = ReportApps.listAllInMonthByMonthInterval(timeFlag, includeSysApps,
                            reportAppsSortBy, flowType);
                    break;
                case PREF_PERIOD_YEAR:
                    apps = ReportApps.listAllInYearByYearInterval(timeFlag, includeSysApps,
                            reportAppsSortBy, flowType);
                    break;
                case PREF_PERIOD_CUSTOM:
                    // A custom range uses the app custom-period setting, while network traffic and
                    // cost loads read the traffic custom-period setting.
                    final long[] ti = MonitorUtil.getAppCustomPeriod();
                    apps = ReportApps.listAll(ti[0], ti[1], includeSysApps, reportAppsSortBy,
                            flowType);
                    break;
                default:
                    Log.w(Consts.LOG_TAG, getName() + "unknown period: " + period);
                    apps = null;
                    break;
            }

            return apps;
        }

        private Reports<? extends Report> loadNetworkTraffic(int flowType) {
            // Each period branch picks one of three queries by type; a non-network type yields
            // null.
            final long timeFlag = System.currentTimeMillis();

            final ReportNetworks networks;
            // Network buckets are hours for a day, days for a week or month, and months for a
            // year. App reports use day, day, month and year intervals.
            switch (period) {
                case PREF_PERIOD_DAY:
                    if (type == PREF_TYPE_WIFI) {
                        networks = ReportNetworks.listWifiInDayByHourInterval(timeFlag, flowType);
                    } else if (type == PREF_TYPE_MOBILE) {
                        networks = ReportNetworks
                                .listMobileInDayByHourInterval(timeFlag, flowType);
                    } else if (type == PREF_TYPE_WIFI_MOB) {
                        networks = ReportNetworks.listAllInDayByHourInterval(timeFlag, flowType);
                    } else {
                        networks = null;
                    }
                    break;
                case PREF_PERIOD_WEEK:
                    if (type == PREF_TYPE_WIFI) {
                        networks = ReportNetworks.listWifiInWeekByDayInterval(timeFlag, flowType);
                    } else if (type == PREF_TYPE_MOBILE) {
                        networks = ReportNetworks
                                .listMobileInWeekByDayInterval(timeFlag, flowType);
                    } else if (type == PREF_TYPE_WIFI_MOB) {
                        networks = ReportNetworks.listAllInWeekByDayInterval(timeFlag, flowType);
                    } else {
                        networks = null;
                    }
                    break;
                case PREF_PERIOD_MONTH:
                    if (type == PREF_TYPE_WIFI) {
                        networks = ReportNetworks.listWifiInMonthByDayInterval(timeFlag, flowType);
                    } else if (type == PREF_TYPE_MOBILE) {
                        networks = ReportNetworks.listMobileInMonthByDayInterval(timeFlag,
                                flowType);
                    } else if (type == PREF_TYPE_WIFI_MOB) {
                        networks = ReportNetworks.listAllInMonthByDayInterval(timeFlag, flowType);
                    } else {
                        networks = null;
                    }
                    break;
                case PREF_PERIOD_YEAR:
                    if (type == PREF_TYPE_WIFI) {
                        networks = ReportNetworks.listWifiInYearByMonthInterval(timeFlag, flowType);
                    } else if (type == PREF_TYPE_MOBILE) {
                        networks = ReportNetworks.listMobileInYearByMonthInterval(timeFlag,
                                flowType);
                    } else if (type == PREF_TYPE_WIFI_MOB) {
                        networks = ReportNetworks.listAllInYearByMonthInterval(timeFlag, flowType);
                    } else {
                        networks = null;
                    }
                    break;
                case PREF_PERIOD_CUSTOM:
                    // Reads the traffic custom-period setting. The picker opened from
                    // extend_custom is started with CUSTOM_PERIOD_SOURCE_APP.
                    final long[] ti = MonitorUtil.getTrafficCustomPeriod();
                    if (type == PREF_TYPE_WIFI) {
                        // AUTO_INTERVAL leaves the bucket size of a custom range to
                        // ReportNetworks.
                        networks = ReportNetworks.listWifi(ti[0], ti[1],
                                Reports.CustomPeriodOption.AUTO_INTERVAL, flowType);
                    } else if (type == PREF_TYPE_MOBILE) {
                        networks = ReportNetworks.listMobile(ti[0], ti[1],
                                Reports.CustomPeriodOption.AUTO_INTERVAL, flowType);
                    } else if (type == PREF_TYPE_WIFI_MOB) {
                        networks = ReportNetworks.listAll(ti[0], ti[1],
                                Reports.CustomPeriodOption.AUTO_INTERVAL, flowType);
                    } else {
                        networks = null;
                    }
                    break;
                default:
                    Log.w(Consts.LOG_TAG, getName() + "unknown period: " + period);
                    networks = null;
                    break;
            }

            return networks;
        }

        /**
         * Cost queries take no type, so Wi-Fi, mobile and combined get the same list;
         * refreshLayout then hides it for Wi-Fi.
         */
        private Reports<? extends Report> loadNetworkCost() {
            final long timeFlag = System.currentTimeMillis();

            final ReportCosts costs;
            switch (period) {
                case PREF_PERIOD_DAY:
                    costs = ReportCosts.listInDayByHourInterval(timeFlag);
                    break;
                case PREF_PERIOD_WEEK:
                    costs = ReportCosts.listInWeekByDayInterval(timeFlag);
                    break;
                case PREF_PERIOD_MONTH:
                    costs = ReportCosts.listInMonthByDayInterval(timeFlag);
                    break;
                case PREF_PERIOD_YEAR:
                    costs = ReportCosts.listInYearByMonthInterval(timeFlag);
                    break;
                case PREF_PERIOD_CUSTOM:
                    final long[] ti = MonitorUtil.getTrafficCustomPeriod();
                    costs = ReportCosts.list(ti[0], ti[1], Reports.CustomPeriodOption.AUTO_INTERVAL);
                    break;
                default:
                    Log.w(Consts.LOG_TAG, getName() + "unknown period: " + period);
                    costs = null;
                    break;
            }

            return costs;
        }

        // flow type: 0 = total, 1 = incoming, 2 = outgoing
        private ReportApps.SortBy getReportAppsSortRule(final int flowType) {
            // Only the three Consts flow options are accepted; any other stored preference value
            // throws IllegalArgumentException.
            final ReportApps.SortBy by;
            switch (flowType) {
                case Consts.OPTIONS_RX_TX:
                    by = ReportApps.SortBy.TOTAL_TRAFFIC;
                    break;
                case Consts.OPTIONS_RX:
                    by = ReportApps.SortBy.INCOMING_TRAFFIC;
                    break;
                case Consts.OPTIONS_TX:
                    by = ReportApps.SortBy.OUTGOING_TRAFFIC;
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported flow type option: " + flowType);
            }
            return by;
        }
    }

    /**
     * Carries one loader's parameters and result to the handler. Each load creates a new instance,
     * which is not touched after it is sent.
     */
    private class MessageData {
        public int type;
        public int kind;
        public int period;
        public Reports<? extends Report> reports;
        public int flowType;
    }

    /**
     * Registered on the application context, so unregisterObserver must use that same context to
     * remove it.
     */
    private void registerObserver() {
        final IntentFilter filter = new IntentFilter(
                Consts.ACTION_TRAFFIC_TASK_COMPLETED);
        getApplicationContext().registerReceiver(mReceiver, filter);
    }

    private void unregisterObserver() {
        getApplicationContext().unregisterReceiver(mReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Negative values are rejected before any row is read.
        if (mType < 0 || mPeriod < 0) {
            throw new IllegalArgumentException("incorrect mType/mPeriod");
        }

        // When the adapter offers no curve view, rows are not clickable.
        if (!mDataAdapter.haveCurveView()) {
            return;
        }

        // App rows open the curve for one app by uid and label over the current period, with the
        // kind fixed to traffic. Rows marked as fake data show the info dialog instead.
        if (mType == PREF_TYPE_APP_SYS || mType == PREF_TYPE_APP_NO_SYS) {
            final ReportApp report = (ReportApp) mDataAdapter.getItem(position);
            if (report.isFakeData()) {

                showDialog(Consts.DIALOG_INFO);
            } else {

                final Intent intent = new Intent(this, MonitorCurveActivity.class);
                intent.putExtra(MonitorCurveActivity.EXTRA_TYPE, mType);
                intent.putExtra(MonitorCurveActivity.EXTRA_TIME_FLAG, report.getTimeFlagInMillis());
                intent.putExtra(MonitorCurveActivity.EXTRA_KIND, PREF_KIND_TRAFFIC);
                intent.putExtra(MonitorCurveActivity.EXTRA_APP_REPORT_PERIOD, mPeriod);
                intent.putExtra(MonitorCurveActivity.EXTRA_APP_REPORT_UID, report.getUid());
                intent.putExtra(MonitorCurveActivity.EXTRA_APP_REPORT_NAME,
                        report.getApplicationLabel(mDataAdapter.getPackageFilter()));
                startActivity(intent);
            }
        } else {
            // Network and cost rows pass their own start and end times and the name of their
            // interval type, so the curve covers exactly that bucket.
            final Report report = (Report) mDataAdapter.getItem(position);
            final Intent intent = new Intent(this, MonitorCurveActivity.class);
            intent.putExtra(MonitorCurveActivity.EXTRA_TYPE, mType);
            intent.putExtra(MonitorCurveActivity.EXTRA_TIME_FLAG, report.getStartInMillis());
            intent.putExtra(MonitorCurveActivity.EXTRA_KIND, mKind);
            intent.putExtra(MonitorCurveActivity.EXTRA_TRAFFIC_REPORT_INTERVAL_TYPE,
                    report.getIntervalType().name());
            intent.putExtra(MonitorCurveActivity.EXTRA_TRAFFIC_REPORT_PERIOD,
                    new long[] {
                            report.getStartInMillis(), report.getEndInMillis()
                    });
            startActivity(intent);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            // loading progress
            case Consts.DIALOG_PROGRESS_LOADING:
                // Not cancelable, so Back cannot close it; it goes away only when mHandler handles
                // a result.
                ProgressDialog progDialog = new ProgressDialog(this);
                progDialog.setMessage(getText(R.string.common_loading));
                progDialog.setIndeterminate(true);
                progDialog.setCancelable(false);
                dialog = progDialog;
                break;

            // info about applications without monitoring data
            case Consts.DIALOG_INFO:
                // The OK listener does nothing; the button press alone closes the dialog.
                dialog = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.dialog_title_info)
                        .setMessage(
                                R.string.dialog_title_info_context)
                        .setPositiveButton(R.string.common_ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {

                                    }
                                }).create();
                break;

            default:
                break;
        }

        return dialog;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A key press while either panel is visible only starts that panel's fade-out and is
        // consumed. The period panel is checked first.
        boolean res = false;

        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && mFunPeriodView.getVisibility() == View.VISIBLE) {

            mFunPeriodView.startFadOut();
            res = true;
        } else if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && mFunTypeView.getVisibility() == View.VISIBLE) {

            mFunTypeView.startFadOut();
            res = true;
        } else {
            res = super.dispatchKeyEvent(event);
        }

        return res;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch down outside a visible panel's left, top, right and bottom bounds fades that
        // panel and is consumed. Touches inside pass through, so the panel's buttons still receive
        // them.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mFunTypeView.getVisibility() == View.VISIBLE) {
                Rect hidArea = new Rect(mFunTypeView.getLeft(), mFunTypeView.getTop(),
                        mFunTypeView.getRight(), mFunTypeView.getBottom());
                if (!hidArea.contains((int) event.getX(), (int) event.getY())) {
                    mFunTypeView.startFadOut();
                    return true;
                }
            }

            if (mFunPeriodView.getVisibility() == View.VISIBLE) {
                Rect hidArea = new Rect(mFunPeriodView.getLeft(), mFunPeriodView.getTop(),
                        mFunPeriodView.getRight(), mFunPeriodView.getBottom());
                if (!hidArea.contains((int) event.getX(), (int) event.getY())) {
                    mFunPeriodView.startFadOut();
                    return true;
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.extend_day:

                // Each fixed-period button fades the panel, sets the period and label, and reloads
                // with the dialog.
                mFunPeriodView.startFadOut();

                mPeriod = PREF_PERIOD_DAY;

                mPeriodView.setText("(" + getString(R.string.alarms_period_daily) + ")");

                loadData(true);

                break;

            case R.id.extend_week:

                mFunPeriodView.startFadOut();

                mPeriod = PREF_PERIOD_WEEK;

                mPeriodView.setText("(" + getString(R.string.alarms_period_weekly) + ")");

                loadData(true);

                break;

            case R.id.extend_month:

                mFunPeriodView.startFadOut();

                mPeriod = PREF_PERIOD_MONTH;

                mPeriodView.setText("(" + getString(R.string.alarms_period_monthly) + ")");

                loadData(true);

                break;

            case R.id.extend_year:

                mFunPeriodView.startFadOut();

                mPeriod = PREF_PERIOD_YEAR;
                mPeriodView.setText("(" + getResources().getString(R.string.alarms_period_yearly) + ")");

                loadData(true);

                break;

            case R.id.extend_custom:

                // The custom button hides the panel at once instead of fading it, then opens the
                // picker; onActivityResult applies the pick.
                mFunPeriodView.setVisibility(View.GONE);

                intent = new Intent(this, MonitorSelectTimeActivity.class);
                intent.putExtra(Consts.CUSTOM_PERIOD_SOURCE, Consts.CUSTOM_PERIOD_SOURCE_APP);
                startActivityForResult(intent, Consts.CUSTOM_PERIOD);

                break;

            case R.id.extend_incoming:

                // Flow buttons write the app flow-type preference, which app loads and the
                // text-bar total label read. Network traffic loads read a separate preference.
                mFunTypeView.startFadOut();
                MonitorUtil
                        .setPreferemces(Consts.PREF_OPTIONS_FLOW_TYPE_APP, Consts.OPTIONS_RX);

                loadData(true);
                break;

            case R.id.extend_outgoing:

                mFunTypeView.startFadOut();
                MonitorUtil
                        .setPreferemces(Consts.PREF_OPTIONS_FLOW_TYPE_APP, Consts.OPTIONS_TX);

                loadData(true);
                break;

            case R.id.extend_total:

                mFunTypeView.startFadOut();
                MonitorUtil
                        .setPreferemces(Consts.PREF_OPTIONS_FLOW_TYPE_APP, Consts.OPTIONS_RX_TX);

                loadData(true);
                break;

            default:
                break;
        }
    }

    /**
     * Opens the period panel and closes the type panel if it is open, so at most one panel is
     * shown; a second tap fades it out.
     */
    public void onTimeChoose(View v) {
        if (mFunPeriodView.getVisibility() != View.VISIBLE) {
            if (mFunTypeView.getVisibility() == View.VISIBLE) {
                mFunTypeView.startFadOut();
            }
            mFunPeriodView.startFadIn();
        } else {
            mFunPeriodView.startFadOut();
        }
    }

    /**
     * Mirror of onTimeChoose for the flow-type panel.
     */
    public void onTypeChoose(View v) {
        if (mFunTypeView.getVisibility() != View.VISIBLE) {
            if (mFunPeriodView.getVisibility() == View.VISIBLE) {
                mFunPeriodView.startFadOut();
            }
            mFunTypeView.startFadIn();
        } else {
            mFunTypeView.startFadOut();
        }
    }

    /**
     * Toggles between traffic and cost. The button then shows the icon of the other kind, the one
     * a further tap switches to. An unknown kind is left as it is, but the data is still reloaded.
     */
    public void onKindChoose(View v) {
        switch (mKind) {
            case PREF_KIND_TRAFFIC:
                ((ImageButton) findViewById(R.id.sub_title_fun2))
                        .setImageResource(R.drawable.ic_main_cost);
                mKind = PREF_KIND_COST;
                break;

            case PREF_KIND_COST:
                ((ImageButton) findViewById(R.id.sub_title_fun2))
                        .setImageResource(R.drawable.ic_main_traffic);
                mKind = PREF_KIND_TRAFFIC;
                break;

            default:
                break;
        }
        loadData(true);
    }

    public void onInfo(View v) {
        showDialog(Consts.DIALOG_INFO);
    }

    public void onHomeClick(View v) {
        MonitorUtil.goHome(this);
    }

	/**
	 * Extras that are present replace the kind or period, and a reload always follows with the
	 * dialog. In text-bar mode the new period is also persisted by loadData.
	 */
	@Override
	public void interTabCommand(Context context, Intent intent) {
		if (intent.hasExtra(COMMAND_KIND)) {
			mKind = intent.getIntExtra(COMMAND_KIND,PREF_KIND_TRAFFIC);
		}
		if (intent.hasExtra(COMMAND_PERIOD)) {
			mPeriod = intent.getIntExtra(COMMAND_PERIOD,PREF_PERIOD_DAY);
		}
		loadData(true);
	}

}
