/*
 * Holds one application's received and sent byte counts for a report interval, keyed by uid.
 * Values are loaded from a cursor row with rx, tx, start, end, uid and systemApp columns. Static
 * lookups fetch the single row for a uid within the day, month or year that contains a given time.
 * The label and icon are resolved lazily through ApplicationUtil and cached in fields. A row whose
 * uid equals FAKE_UID is the other-apps entry and uses fixed resources instead.
 */
package com.norvolin.wirelessmonitor.data;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.norvolin.wirelessmonitor.Consts;
import com.norvolin.wirelessmonitor.R;
import com.norvolin.wirelessmonitor.WirelessMonitorApplication;
import com.norvolin.wirelessmonitor.util.ApplicationUtil;
import com.norvolin.wirelessmonitor.util.DateTimeUtil;

public class ReportApp extends Report
{
    /* constants */
    public static final int FAKE_UID = -100;
    private static final int FAKE_APPLICATION_ICON_RES_ID = R.drawable.report_other_apps_icon;
    private static final int FAKE_APPLICATION_LABEL_RES_ID = R.string.report_other_apps;
    
    /* fields */
    private int uid;
    private long rx = 0; 
    private long tx = 0; 
    private boolean isSystemApp;
    /**
     * A null label means it has not been resolved yet, or resolution found nothing, so later calls
     * try again.
     */
    private String applicationLabel = null;
    private Drawable applicationIcon = null;
    
    public ReportApp(Report.IntervalType intervalType)
    {
        super(intervalType);
    }
    
    protected void prepareGet(Cursor cursor)
    {
        // Columns are looked up by literal name, so the query must alias its columns to exactly
        // these names. systemApp is stored as an integer and converted with DataObject.toBool.
        int idx;
        
        idx = cursor.getColumnIndex("rx");
        setRx(cursor.getLong(idx));
        
        idx = cursor.getColumnIndex("tx");
        setTx(cursor.getLong(idx));
        
        idx = cursor.getColumnIndex("start");
        setStartInDT(cursor.getLong(idx));
        
        idx = cursor.getColumnIndex("end");
        setEndInDT(cursor.getLong(idx));
        
        idx = cursor.getColumnIndex("uid");
        setUid(cursor.getInt(idx));
        
        idx = cursor.getColumnIndex("systemApp");
        setSystemApp(DataObject.toBool(cursor.getInt(idx)));
    }
    
    
    /*
     * get report by interval
     */
    public static ReportApp getUidInDayByDayInterval(int uid, long markTime)
    {
       ReportApp data = null;
       
       // The two elements are the start and end of the day containing markTime. The result is null
       // for no row and that row for one row; more than one row breaks the uid, start and end
       // uniqueness and throws.
       long[] timeInterval = DateTimeUtil.getDayInterval(markTime);
       ReportApps reportApps = ReportApps.listUidByDay(uid, timeInterval[0], timeInterval[1]);
       int count = reportApps.getCursor().getCount();
       
       if (count == 0)
       {
           data = null;
       }
       else if (count == 1)
       {
           data = reportApps.moveGet(0);
       }
       else
       {
           /*
            * This illegal state should not be found.
            * Unique condition: UID, start, end
            */
           throw new IllegalStateException("illegal state, table: traffic_app_day, uid: " + uid
                   + ", st: " + timeInterval[0]
                   + ", en: " + timeInterval[1]);
       }
       reportApps.closeCursor();
       
       return data;
    }
    
    public static ReportApp getUidInMonthByMonthInterval(int uid, long markTime)
    {
        ReportApp data = null;
        
        // This follows the same pattern as the day lookup, over the month containing markTime, and
        // reports the monthly table in its error.
        long[] timeInterval = DateTimeUtil.getMonthInterval(markTime);
        ReportApps reportApps = ReportApps.listUidByMonth(uid, timeInterval[0], timeInterval[1]);
        int count = reportApps.getCursor().getCount();
        
        if (count == 0)
        {
            data = null;
        }
        else if (count == 1)
        {
            data = reportApps.moveGet(0);
        }
        else
         {
            /*
             * This illegal state should not be found.
             * Unique condition: UID, start, end
             */
            throw new IllegalStateException("illegal state, table: traffic_app_month, uid: " + uid
                    + ", st: " + timeInterval[0]
                    + ", en: " + timeInterval[1]);
        }
        reportApps.closeCursor();
         
        return data;
    }
    
    public static ReportApp getUidInYearByYearInterval(int uid, long markTime)
    {
        ReportApp data = null;
        
        // This follows the same pattern again, for the year containing markTime.
        long[] timeInterval = DateTimeUtil.getYearInterval(markTime);
        ReportApps reportApps = ReportApps.listUidByYear(uid, timeInterval[0], timeInterval[1]);
        int count = reportApps.getCursor().getCount();
        
        if (count == 0)
        {
            data = null;
        }
        else if (count == 1)
        {
            data = reportApps.moveGet(0);
        }
        else
         {
            /*
             * This illegal state should not be found.
             * Unique condition: UID, start, end
             */
            throw new IllegalStateException("illegal state, table: traffic_app_year, uid: " + uid
                    + ", st: " + timeInterval[0]
                    + ", en: " + timeInterval[1]);
        }
        reportApps.closeCursor();
         
        return data;
    }
    
    public int getUid()
    {
        return uid;
    }

    public void setUid(int uid)
    {
        this.uid = uid;
    }

    public boolean isSystemApp()
    {
        return isSystemApp;
    }

    public long getRx()
    {
        return rx;
    }

    public void setRx(long rx)
    {
        this.rx = rx;
    }

    public long getTx()
    {
        return tx;
    }

    public void addRx(long rx)
    {
        // Adds to the running total, so several rows can be summed into one report.
        this.rx += rx;
    }
    
    public void addTx(long tx)
    {
        this.tx += tx;
    }
    
    public long getTotal()
    {
        // For example, rx 300 and tx 200 give 500.
        return rx + tx;
    }
    
    /* flowType: 1 = download, 2 = upload, 0 = total */
    public long getTraffic(int flowType)
    {
        final long traffic;
        
        // Any option other than the three Consts values throws IllegalArgumentException instead of
        // returning zero.
        if (flowType == Consts.OPTIONS_RX)
        {
            traffic = this.getRx();
        }
        else if (flowType == Consts.OPTIONS_TX)
        {
            traffic = this.getTx();
        }
        else if (flowType == Consts.OPTIONS_RX_TX)
        {
            traffic = this.getTotal();
        }
        else
        {
            throw new IllegalArgumentException("incorrect option to get traffic: " + flowType);
        }
        
        return traffic;
    }
    
    public void setTx(long tx)
    {
        this.tx = tx;
    }

    public void setSystemApp(boolean isSystemApp)
    {
        this.isSystemApp = isSystemApp;
    }
    
    public boolean hasApplicationInformation()
    {
        final String packageName;
        final boolean flag;
       
        // The fake uid always counts as having information. Any other uid needs a non-empty
        // package name.
        if (isFakeData())
        {
            flag = true;
        }
        else
        {
            packageName = ApplicationUtil.getNameForUid(this.getUid());
            if (packageName != null && packageName.length() > 0)
            {
                flag = true;
            }
            else
            {
                flag = false;
            }
        }
        
        return flag;
    }
    
    private void updateApplicationInformation(ApplicationUtil.PackageFilter packageFilter)
    {
        // The first package that passes the filter and yields a non-null label supplies both the
        // label and the icon. If none does, the uid's name becomes the label with the default app
        // icon. If that name is null too, both fields stay null.
        final String[] packages = ApplicationUtil.getPackages(this.getUid());
        
        for (String pack: packages)
        {
            if (packageFilter.isPass(pack))
            {
                this.applicationLabel = ApplicationUtil.getApplicationLabel(pack);
                if (this.applicationLabel != null)
                {
                    this.applicationIcon = ApplicationUtil.getApplicationIcon(pack);
                    break;
                }
            }
        }
        
        if (this.applicationLabel == null)
        {
            this.applicationLabel = ApplicationUtil.getNameForUid(this.getUid());
            if (this.applicationLabel != null)
            {
                this.applicationIcon = WirelessMonitorApplication.instance().getResources().getDrawable(R.drawable.icon_default_app);
            }
        }
    }
    
    public String getApplicationLabel(ApplicationUtil.PackageFilter packageFilter)
    {
        final String label;
        
        if (isFakeData())
        {
            label = WirelessMonitorApplication.instance().getString(R.string.report_other_apps);
        }
        else
        {
            // Resolution runs only while the label is unset, so a found label is reused on later
            // calls.
            if (this.applicationLabel == null)
            {
                updateApplicationInformation(packageFilter);
            }
            label = this.applicationLabel;
        }
        
        return label;
    }
    
    public Drawable getApplicationIcon(ApplicationUtil.PackageFilter packageFilter)
    {
        final Drawable icon;
        
        if (isFakeData())
        {
            icon = WirelessMonitorApplication.instance().getResources().getDrawable(R.drawable.report_other_apps_icon);
        }
        else
        {
            // The icon is checked separately from the label. When resolution leaves no icon, every
            // call repeats the lookup.
            if (this.applicationIcon == null)
            {
                updateApplicationInformation(packageFilter);
            }
            icon = this.applicationIcon;
        }
        
        return icon;
    }
    
    public Bitmap getApplicationIconInBitmap(ApplicationUtil.PackageFilter packageFilter)
    {
        final Bitmap b;
        
        if (isFakeData())
        {
            b = BitmapFactory.decodeResource(WirelessMonitorApplication.instance().getResources(), R.drawable.report_other_apps_icon);
        }
        else
        {
            final Drawable icon = this.getApplicationIcon(packageFilter);
            // Only bitmap-backed drawables are converted; any other drawable type, or a missing
            // icon, gives null.
            if (icon instanceof BitmapDrawable)
            {
                b = ((BitmapDrawable) icon).getBitmap();
            }
            else
            {
                b = null;
            }
        }
        
        return b;
    }
    
    public boolean isFakeData()
    {
        // Fake rows are recognised only by a uid equal to FAKE_UID.
        return this.getUid() == ReportApp.FAKE_UID;
    }
}
