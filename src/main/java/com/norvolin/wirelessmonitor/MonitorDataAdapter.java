/*
 * Turns a Reports collection into list rows, each drawn either as a tab row (name, optional icon,
 * value text and a small bar) or as a bar row (name, value and a wide bar). Callers set the
 * display flags through setParameters, or all at once through setDataSource, which also scans the
 * reports once to cache the largest and total cost or traffic. getView uses those cached maxima to
 * scale each row's bar to a 0–1000 range, and picks the row's name, icon and value by the report's
 * runtime type. setDataSource must run before getView, getTotalText or haveCurveView, because
 * mReports starts null and only getCount and getItem check for that.
 */
package com.norvolin.wirelessmonitor;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.norvolin.wirelessmonitor.widgets.MonitorBarView;

public class MonitorDataAdapter extends BaseAdapter {

    /**
     * The values in every group are distinct, so setParameters can take any one of them as a
     * single int and tell from the value alone which setting it changes.
     */
    public static final int FLAG_VIEW_TAB = 0x20200;
    public static final int FLAG_VIEW_BAR = 0x20201;
    public static final int FLAG_KIND_COST = 0x20001;
    public static final int FLAG_KIND_TRAFFIC = 0x20002;
    public static final int FLAG_TIME_DAY = 0x21000;
    public static final int FLAG_TIME_WEEK = 0x21001;
    public static final int FLAG_TIME_MONTH = 0x21002;
    public static final int FLAG_TIME_YEAR = 0x21003;
    public static final int FLAG_TIME_CUSTOM = 0x21004;

    /**
     * APP and APP_NO_SYS make setDataSource cast every report to ReportApp; the three network
     * types make it cast to ReportCost in cost mode or to ReportNetwork in traffic mode.
     */
    public static final int FLAG_TYPE_APP = 0x20100;
    public static final int FLAG_TYPE_APP_NO_SYS = 0x20101;
    public static final int FLAG_TYPE_WIFI = 0x20102;
    public static final int FLAG_TYPE_MOBILE = 0x20103;
    public static final int FLAG_TYPE_WIFI_MOBILE = 0x20104;

    // The data to list.
    private Reports<? extends  Report> mReports;

    private final LayoutInflater mInflater;
    // flags
    private boolean bFlagCost = true;
    private boolean bFlagTab = true;
    private boolean bFlagIncludeSysApps = true;
    private int mFlagPeriod = FLAG_TIME_DAY;
    private int mFlagType = FLAG_TYPE_WIFI;

    /**
     * Filled by setDataSource; the maxima stay 0 for an empty list, and getView then draws each
     * bar at the minimum of 5 instead of dividing by zero.
     */
    private float mMaxCost = 0;
    private long mMaxTraffic = 0;
    private float mTotalCost = 0;
    private long mTotalTraffic = 0;

    /**
     * Only the application context is kept; the Activity given to the constructor is used just to
     * obtain the inflater.
     */
    private Context mContext;
    private Drawable mDrawable_rx;
    private Drawable mDrawable_tx;
    private Drawable mDrawable_total;
    /**
     * Null until setDataSource runs in an app mode, which replaces it with a new filter on every
     * call; getView passes it to each app report's label and icon lookup.
     */
    private ApplicationUtil.PackageFilter packageFilter;

    public ApplicationUtil.PackageFilter getPackageFilter() {
        return packageFilter;
    }

    /**
     * Loads the three bar drawables once, so getView and getProgressBackground reuse them for
     * every row.
     */
    public MonitorDataAdapter(Activity context) {
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mContext = context.getApplicationContext();
        mDrawable_rx = mContext.getResources().getDrawable(R.drawable.bar_r);
        mDrawable_tx = mContext.getResources().getDrawable(R.drawable.bar_t);
        mDrawable_total = mContext.getResources().getDrawable(R.drawable.bar);
    }

    /**
     * Each key changes only its own group and unknown keys are ignored. For example,
     * FLAG_TYPE_APP_NO_SYS sets the type and clears the system-app flag, while FLAG_TYPE_WIFI sets
     * the type and leaves the system-app flag as it was.
     */
    public void setParameters(int key){
        switch (key) {
            case FLAG_KIND_COST:
                bFlagCost = true;
                break;
            case FLAG_KIND_TRAFFIC:
                bFlagCost = false;
                break;
            case FLAG_TYPE_APP:
                bFlagIncludeSysApps = true;
                mFlagType = key;
                break;
            case FLAG_TYPE_APP_NO_SYS:
                bFlagIncludeSysApps = false;
                mFlagType = key;
                break;
            case FLAG_TYPE_WIFI:
            case FLAG_TYPE_MOBILE:
            case FLAG_TYPE_WIFI_MOBILE:
                mFlagType = key;
                break;
            case FLAG_VIEW_TAB:
                bFlagTab = true;
                break;
            case FLAG_VIEW_BAR:
                bFlagTab = false;
                break;
            case FLAG_TIME_DAY:
            case FLAG_TIME_WEEK:
            case FLAG_TIME_MONTH:
            case FLAG_TIME_YEAR:
            case FLAG_TIME_CUSTOM:
                mFlagPeriod = key;
                break;
            default:
                break;
        }
    }

    /**
     * Applies the three flags, keeps the data, then caches the maxima and totals for the active
     * type and kind; flowType is passed to each report's getTraffic. Example: traffic values 100,
     * 300 and 200 give max 300 and total 600, so getView later draws bars of 333, 1000 and 666.
     */
    public void setDataSource(Reports<? extends Report> data, int typeFlag, int kindFlag, int periodFlag, int flowType){
        setParameters(typeFlag);
        setParameters(kindFlag);
        setParameters(periodFlag);

        mReports = data;

        // For network types, the cost flag decides the cast: cost mode reads ReportCost.getCost
        // and traffic mode reads ReportNetwork.getTraffic; a report of any other class throws
        // ClassCastException.
        if(mFlagType != FLAG_TYPE_APP &&
                mFlagType != FLAG_TYPE_APP_NO_SYS){
            if(mFlagType == FLAG_TYPE_WIFI ||
                    mFlagType == FLAG_TYPE_MOBILE ||
                    mFlagType == FLAG_TYPE_WIFI_MOBILE){
                long maxTraffic = 0;
                long totalTraffic = 0;
                float maxCost = 0;
                float totalCost = 0;
                if(bFlagCost){
                    for(Report item : mReports){
                        final ReportCost report = (ReportCost) item;
                        float v = report.getCost();
                        if(v > maxCost){
                            maxCost = v;
                        }
                        totalCost += v;
                    }
                }else{
                    long v = 0;
                    for(Report item : mReports){
                        final ReportNetwork report = (ReportNetwork) item;
                        v = report.getTraffic(flowType);
                        if(v > maxTraffic){
                            maxTraffic = v;
                        }
                        totalTraffic += v;
                    }
                }
                // All four fields are overwritten, so the kind not scanned is reset to 0 rather
                // than keeping values from an earlier data set.
                mMaxTraffic = maxTraffic;
                mTotalTraffic = totalTraffic;
                mMaxCost = maxCost;
                mTotalCost = totalCost;
            }
        }else{
            // App reports carry no cost, so the cost maximum and total are zeroed after only
            // traffic is scanned.
            packageFilter = new ApplicationUtil.PackageFilter();
            long maxTraffic = 0;
            long totalTraffic = 0;
            for(Report item : mReports){
                final ReportApp report = (ReportApp)item;
                final long tmp = report.getTraffic(flowType);
                if(tmp > maxTraffic){
                    maxTraffic = tmp;
                }
                totalTraffic += tmp;
            }
            mMaxTraffic = maxTraffic;
            mTotalTraffic = totalTraffic;
            mMaxCost = 0;
            mTotalCost = 0;
        }
    }

    /**
     * False only when the reports are grouped by hour.
     */
    public boolean haveCurveView(){
        return mReports.getIntervalType() != Report.IntervalType.Hour;
    }

    public float getTotalCost(){
        return mTotalCost;
    }

    public float getTotalTraffic(){
        return mTotalTraffic;
    }

    /**
     * In cost mode the result is the currency symbol, a space and the formatted total price;
     * otherwise it is the formatted total traffic.
     */
    public String getTotalText(){
        return bFlagCost ?
                CurrencyUtil.getSymbol()+ ' '+ CostUtil.formatPrice(mTotalCost) :
                    MonitorUtil.formatTraffic(mTotalTraffic);
    }

    public String getItemName(int position){
        return "";
    }

    public int getCount() {
        return mReports == null ? 0 : mReports.size();
    }

    /**
     * In cost mode the count does not come from mReports: it is the size of the mobile report list
     * that ReportNetworks builds for the current time and period. The custom period reads its
     * start and end from elements 0 and 1 of MonitorUtil.getTrafficCustomPeriod. Traffic mode
     * falls back to getCount.
     */
    public int getDataCount(){
        int size;
        if(bFlagCost){
            switch (mFlagPeriod) {
                case FLAG_TIME_YEAR:
                    size = ReportNetworks.listMobileInYearByMonthInterval(System.currentTimeMillis(),
                            0).size();
                    break;

                case FLAG_TIME_MONTH:
                    size = ReportNetworks.listMobileInMonthByDayInterval(System.currentTimeMillis(),
                            0).size();
                    break;

                case FLAG_TIME_WEEK:
                    size = ReportNetworks.listMobileInWeekByDayInterval(System.currentTimeMillis(),
                            0).size();
                    break;

                case FLAG_TIME_DAY:
                    size = ReportNetworks.listMobileInDayByHourInterval(System.currentTimeMillis(),
                            0).size();
                    break;

                case FLAG_TIME_CUSTOM:
                    long[] time = MonitorUtil.getTrafficCustomPeriod();
                    size = ReportNetworks.listMobile(time[0], time[1],
                            Reports.CustomPeriodOption.AUTO_INTERVAL,
                            0).size();
                    break;
                default:
                    // Reached only if mFlagPeriod holds a value that is not a time flag;
                    // setParameters never stores such a value there.
                    throw new IllegalArgumentException("unknown period: " + mFlagPeriod);
            }
        }else{
            size = getCount();
        }
        return size;
    }

    public Object getItem(int position) {
        // Reads through moveGet, the same accessor getView uses, so getItem and the drawn rows
        // index the same entries.
        return mReports == null ? null : mReports.moveGet(position);
    }

    public long getItemId(int position) {
        // The position is the id, so ids are not stable when setDataSource swaps in new data.
        return position;
    }

    /**
     * The row label format follows the period: a year lists months (no day), a month or week lists
     * days (no year), and a day lists hours (time only).
     */
    public String getDateName(long timeInMillis){
        String dateName;
        switch (mFlagPeriod) {
            case FLAG_TIME_YEAR:
                dateName = DateTimeUtil.formatDateNoDay(timeInMillis);
                break;

            case FLAG_TIME_MONTH:
            case FLAG_TIME_WEEK:
                dateName = DateTimeUtil.formatDateNoYear(timeInMillis);
                break;

            case FLAG_TIME_DAY:
                dateName = DateTimeUtil.formatTime(timeInMillis);
                break;

            case FLAG_TIME_CUSTOM:
                Report.IntervalType intervalType = null;
                // The interval type is read only from these three Reports subclasses; any other
                // subclass leaves it null and the method throws.
                if(mReports instanceof ReportNetworks){
                    intervalType = ((ReportNetworks)mReports).getIntervalType();
                }else if(mReports instanceof ReportApps){
                    intervalType = ((ReportApps)mReports).getIntervalType();
                }else if(mReports instanceof ReportCosts){
                    intervalType = ((ReportCosts)mReports).getIntervalType();
                }
                if(intervalType == null){
                    throw new IllegalArgumentException("can't get interval type from mReports");
                }
                // A custom period is labelled by its actual grouping: hourly buckets show the
                // time, daily ones the date without year, monthly ones the date without day; any
                // other grouping throws.
                if(intervalType == Report.IntervalType.Hour){
                    dateName = DateTimeUtil.formatTime(timeInMillis);
                }else if(intervalType == Report.IntervalType.Day){
                    dateName = DateTimeUtil.formatDateNoYear(timeInMillis);
                }else if(intervalType == Report.IntervalType.Month){
                    dateName = DateTimeUtil.formatDateNoDay(timeInMillis);
                }else{
                    throw new IllegalArgumentException("incorrect interval type in custom period: " + intervalType);
                }
                break;

            default:
                throw new IllegalArgumentException("unsupported mFlag_time: " + mFlagPeriod);
        }
        return dateName;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        String dataName = "";
        Drawable dataIcon = null;
        long dataTraffic = 0;
        float dataCost = 0;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.monitor_report_table_item, parent, false);
            // Only newly inflated rows get the drawing cache enabled; recycled rows already have
            // it.
            convertView.setDrawingCacheEnabled(true);
        }
        // Set on recycled rows too, which may come from the other view mode.
        if(bFlagTab){
            convertView.findViewById(R.id.table_item_bar_layout).setVisibility(View.GONE);
            convertView.findViewById(R.id.table_item_tab_layout).setVisibility(View.VISIBLE);
        }else{
            convertView.findViewById(R.id.table_item_bar_layout).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.table_item_tab_layout).setVisibility(View.GONE);
        }

		// The report's runtime class decides which branch fills the name, icon, traffic and cost;
		// a report matching none of them leaves the empty defaults.
		Report rp = mReports.moveGet(position);
        float ratio_r_t = 0;
        if(rp instanceof ReportApp){
            final ReportApp report = (ReportApp) mReports.moveGet(position);
            // Label and icon both go through the filter that setDataSource created for this data
            // set.
            dataName = report.getApplicationLabel(packageFilter);
            dataIcon = report.getApplicationIcon(packageFilter);

            // flow type: 0 = total, 1 = received, 2 = transmitted
            final int flow_type = MonitorUtil.getPreferemces(Consts.PREF_OPTIONS_FLOW_TYPE_APP, Consts.OPTIONS_RX_TX);
            switch (flow_type) {
                case Consts.OPTIONS_RX_TX:
                    // The received share of the total feeds the two-value bar; for example, rx 300
                    // of total 400 gives 0.75. The division is in float, so a zero total does not
                    // throw.
                    ratio_r_t = (float)report.getRx() / (float)report.getTotal();
                    dataTraffic = report.getTotal();
                    break;
                case Consts.OPTIONS_RX:
                    dataTraffic = report.getRx();
                    break;
                case Consts.OPTIONS_TX:
                    dataTraffic = report.getTx();
                    break;
                default:
                    throw new IllegalArgumentException("unknown flow type: " + flow_type);
            }

        }else if(rp instanceof ReportNetwork){
            final ReportNetwork report = (ReportNetwork)mReports.moveGet(position);
            // Network rows have no icon; they are named by the formatted start time of their
            // bucket.
            dataName = getDateName(report.getStartInMillis());
            final int flow_type = MonitorUtil.getPreferemces(Consts.PREF_OPTIONS_FLOW_TYPE_TRAFFIC, Consts.OPTIONS_RX_TX);
            switch (flow_type) {
            case Consts.OPTIONS_RX_TX:
                ratio_r_t = (float)report.getRx() / (float)report.getTotal();
                dataTraffic = report.getTotal();
                break;
            case Consts.OPTIONS_RX:
                dataTraffic = report.getRx();
                break;
            case Consts.OPTIONS_TX:
                dataTraffic = report.getTx();
                break;
            default:
                throw new IllegalArgumentException("unknown flow type: " + flow_type);
            }
        }else if(rp instanceof ReportCost){
            final ReportCost report = (ReportCost)mReports.moveGet(position);
            dataName = getDateName(report.getStartInMillis());
            // WIFI rows always show a cost of 0, mobile and combined rows show the report's cost,
            // and any other type leaves the default 0.
            switch (mFlagType) {
                case FLAG_TYPE_WIFI:
                    dataCost = 0;
                    break;
                case FLAG_TYPE_MOBILE:
                case FLAG_TYPE_WIFI_MOBILE:
                    dataCost = report.getCost();
                    break;
            }
        }

        if(bFlagTab){
            final TextView nameView = ((TextView)convertView.findViewById(R.id.table_item_name));
            nameView.setText(dataName);

            // The icon view is hidden when there is no icon, which is the case for every network
            // and cost row.
            if(dataIcon != null){
                final ImageView icon = (ImageView) (convertView.findViewById(R.id.table_item_icon));
                icon.setImageDrawable(dataIcon);
                icon.setVisibility(View.VISIBLE);
            }else{
                convertView.findViewById(R.id.table_item_icon).setVisibility(View.GONE);
            }

            final TextView valueView = (TextView) convertView.findViewById(R.id.table_item_value);
            final MonitorBarView barView = (MonitorBarView)convertView.findViewById(R.id.table_item_subtab);
            // isn't touchable
            barView.setEnabled(false);
            valueView.setText(bFlagCost ? CurrencyUtil.getSymbol()+ ' '+ CostUtil.formatPriceForUi(dataCost) :
                    MonitorUtil.formatTraffic(dataTraffic));

            int progress;
            barView.setMax(1000);
            // Bars scale against the largest value in the data set. For example, traffic 150
            // against a max of 600 gives 1000*150/600 = 250. Traffic uses long arithmetic, cost
            // uses float.
            if(bFlagCost){progress = mMaxCost == 0 ? 0 : (int)(1000f*dataCost/mMaxCost);}
            else if(mMaxTraffic == 0){progress = 0;}
            else{progress = (int)(1000L*dataTraffic/mMaxTraffic);}
            // A floor of 5 keeps a thin sliver visible for zero values and for data sets whose
            // maximum is 0.
            if(progress < 5){progress = 5;}
            barView.setProgress(progress);

            //按照设置的不同显示
            int flow_type = MonitorUtil.getPreferemces(rp instanceof ReportApp ? Consts.PREF_OPTIONS_FLOW_TYPE_APP : Consts.PREF_OPTIONS_FLOW_TYPE_TRAFFIC);
            switch (flow_type) {
	            case Consts.OPTIONS_RX_TX:
	                barView.setPreviewMode(MonitorBarView.MODE_TWO_VALUE);
	                barView.setPercentage(ratio_r_t);
	                break;
	            case Consts.OPTIONS_RX:
	            case Consts.OPTIONS_TX:
	                barView.setPreviewMode(MonitorBarView.MODE_SINGLE_VALUE);
	                // In single-value mode the bar takes the received or transmitted drawable from
	                // getProgressBackground.
	                barView.setProgressBackground(getProgressBackground(flow_type));
	                break;
	            default:
	                throw new IllegalArgumentException("unknown flow type: " + flow_type);
            }
        }else{
            final TextView nameView = (TextView)convertView.findViewById(R.id.table_item_bar_name);
            final TextView valueView = (TextView)convertView.findViewById(R.id.table_item_bar_value);
            final MonitorBarView barView = (MonitorBarView)convertView.findViewById(R.id.table_item_bar);
            // isn't touchable
            barView.setEnabled(false);
            nameView.setText(dataName);
            int progress;
            // Cost bars always use single-value mode with the total drawable, whatever the flow
            // preference.
            if(bFlagCost){
                valueView.setText(CurrencyUtil.getSymbol()+ ' '+ CostUtil.formatPriceForUi(dataCost));
                final float all =  mMaxCost;
                // WIFI 和 蓝牙 费用 为0
                barView.setPreviewMode(MonitorBarView.MODE_SINGLE_VALUE);
                barView.setProgressBackground(mDrawable_total);
                barView.setMax(1000);
                // Cost bars are scaled the same way as in tab mode: float 1000*cost/max, with 0
                // when the max is 0 and a floor of 5.
                if(all == 0){progress = 0;}
                else{progress = (int)(1000f*dataCost/all);}
                if(progress < 5){progress = 5;}
                barView.setProgress(progress);
            }else{
                valueView.setText(MonitorUtil.formatTraffic(dataTraffic));
                barView.setMax(1000);
                // Traffic bars use long arithmetic, so fractional parts are truncated; for
                // example, 1000*7/3 gives 2333, then /1000 gives 2 after the product.
                if(mMaxTraffic == 0){progress = 0;}
                else{progress = (int)(1000L*dataTraffic/mMaxTraffic);}
                if(progress < 5){progress = 5;}
                barView.setProgress(progress);

                //按照设置的不同显示
                int flow_type = MonitorUtil.getPreferemces(Consts.PREF_OPTIONS_FLOW_TYPE_TRAFFIC);
                switch (flow_type) {
		            case Consts.OPTIONS_RX_TX:
		                barView.setPreviewMode(MonitorBarView.MODE_TWO_VALUE);
		                barView.setPercentage(ratio_r_t);
		                break;
		            case Consts.OPTIONS_RX:
		            case Consts.OPTIONS_TX:
		                barView.setPreviewMode(MonitorBarView.MODE_SINGLE_VALUE);
		                barView.setProgressBackground(getProgressBackground(flow_type));
		                break;
		            default:
		                throw new IllegalArgumentException("unknown flow type: " + flow_type);
                }

            }
        }

        return convertView;
    }

    /**
     * Maps a flow option to one of the constructor's drawables; getView calls it only with RX or
     * TX, and any unknown option throws.
     */
    private Drawable getProgressBackground(int flowType){
        switch (flowType) {
            case Consts.OPTIONS_RX_TX:
                return mDrawable_total;
            case Consts.OPTIONS_RX:
                return mDrawable_rx;
            case Consts.OPTIONS_TX:
                return mDrawable_tx;
            default:
                throw new IllegalArgumentException("unknown flow type: " + flowType);
        }

    }
}
