/*
 * Keeps one app's traffic totals for one hour as a content-provider row. get(uid, time) reduces
 * the time to its hour interval, then either loads the row matching uid, start and end exactly or
 * creates, fills and saves a new one, so it never returns null. The caller accumulates rx and tx
 * with addRx/addTx, sets the update time and calls update(). Saving, updating and single-row
 * deletes use the no-notify hour URIs; remove(uid) drops all hour rows of an app.
 */
package com.norvolin.wirelessmonitor.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.norvolin.wirelessmonitor.core.TrafficStatsManager;
import com.norvolin.wirelessmonitor.util.DateTimeUtil;

/**
 * Time fields are kept in database time form and converted from and to milliseconds only in the
 * InMillis accessors.
 */
public class TrafficAppHour extends DataObject implements TrafficAppCommonDB
{
    ////
    ///  data members
    //
    ///  private
    // dependency to system
    // Integer
    private int uid = -1; // don't use NULL.
    // Long
    private long startDT = -1;    // don't use NULL.
    /**
     * startDT and endDT come from one hour interval and, with uid, are the exact-match key used by
     * get.
     */
    private long endDT = -1;
    /**
     * Left at -1 until setUpdatedInMillis; get never fills it for a new row.
     */
    private long updatedDT = -1;
    // flags
    // Boolean
    private boolean isSystemApp = false;
    /**
     * Read from TrafficStatsManager only at creation in get; later changes need setRoaming and
     * update.
     */
    private boolean isRoaming = false;
    // values
    // Long
    private long rx = -1;
    /**
     * -1 marks a total with nothing counted; new rows are stored with -1 until addRx/addTx or the
     * setters change it.
     */
    private long tx = -1;


    ////
    ///  static getters
    //
    ///  public
    /**
     * Query URI which doesn't notify database update event, by primary key.
     */
    public static Uri getNoNotifyUriByPK(long pk)
    {
        return Uri.withAppendedPath(URI_CONTENT_PROVIDER_NO_NOTIFY_HOUR, Long.toString(pk));
    }


    ////
    ///  overrides
    //
    @Override
    protected void prepareSave(ContentValues contentValue)
    {
        super.prepareSave(contentValue);

        // prepare to save or update
        prepareSaveOrUpdate(contentValue);
    }

    /**
     * Shares prepareSaveOrUpdate with prepareSave, so every update writes all eight columns after
     * the base class adds its own.
     */
    @Override
    protected void prepareUpdate(ContentValues contentValue)
    {
        super.prepareUpdate(contentValue);

        // prepare to save or update
        prepareSaveOrUpdate(contentValue);
    }

    /**
     * Prepare save or update.
     */
    private void prepareSaveOrUpdate(ContentValues contentValue)
    {
        // save to values
        contentValue.put("uid", uid);
        // Column keys must match those prepareGet reads; a mismatch would store or load a value
        // under the wrong name.
        contentValue.put("start", startDT);
        contentValue.put("end", endDT);
        contentValue.put("updated", updatedDT);
        contentValue.put("systemApp", isSystemApp);
        contentValue.put("roaming", isRoaming);
        contentValue.put("rx", rx);
        contentValue.put("tx", tx);
    }

    @Override
    protected void prepareGet(Cursor cursor)
    {
        super.prepareGet(cursor);

        // save cursor data in properties
        uid = cursor.getInt(cursor.getColumnIndex("uid"));
        startDT = cursor.getLong(cursor.getColumnIndex("start"));
        endDT = cursor.getLong(cursor.getColumnIndex("end"));
        updatedDT = cursor.getLong(cursor.getColumnIndex("updated"));
        // Stored from a boolean, read back as an int and converted with toBool.
        isSystemApp = toBool(cursor.getInt(cursor.getColumnIndex("systemApp")));
        isRoaming = toBool(cursor.getInt(cursor.getColumnIndex("roaming")));
        rx = cursor.getLong(cursor.getColumnIndex("rx"));
        tx = cursor.getLong(cursor.getColumnIndex("tx"));
    }


    ////
    ///  public methods
    //
    ///  static methods
    /**
     * Get by uid and time which contained by the specified time.
     * @param timeFlag the time flag in current millis
     * @return an instance
     */
    public static TrafficAppHour get(int uid, long timeFlag)
    {
        // query data
        ContentResolver cr = getContentResolver();
        Cursor cursor = null;

        // Both bounds of the hour containing timeFlag, in database time, so the query compares
        // against stored start and end values directly.
        long[] hourInterval = DateTimeUtil.toDbTime(DateTimeUtil.getHourInterval(timeFlag));
        TrafficAppHour data = new TrafficAppHour();

        try
        {
            // query
            cursor = cr.query(
                    URI_CONTENT_PROVIDER_HOUR,
                    null,
                    "uid=? AND start=? AND end=?",
                    new String[] { Integer.toString(uid), Long.toString(hourInterval[0]), Long.toString(hourInterval[1]) },
                    null);

            // get data
            if (cursor != null && cursor.moveToFirst())
            {
                // there should have only 1 record
                data.prepareGet(cursor);
            }
            else
            {
                // initialize
                data.uid = uid;
                // Nothing found: the object is keyed with uid and this hour and saved immediately,
                // so a later call for the same hour loads it rather than inserting again.
                data.startDT = hourInterval[0];
                data.endDT = hourInterval[1];
                // phone state
                data.isRoaming = TrafficStatsManager.instance().isRoaming(
                        getContext());

                // save
                data.save();
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return data;
    }

    public static int remove(int uid)
    {
        ContentResolver cr = getContentResolver();
        // Removes all hour rows for the uid across every interval and returns how many the
        // provider deleted; goes through the plain hour URI.
        return cr.delete(
                URI_CONTENT_PROVIDER_HOUR,
                "uid=?",
                new String[] { String.valueOf(uid) });
    }

    ///  methods
    @Override
    public void delete()
    {
        // get query parameters
        Uri uri = getNoNotifyUriByPK(getId());

        // delete record
        ContentResolver cr = getContentResolver();
        // Deletes just this row by its id on the no-notify hour URI.
        cr.delete(uri, null, null);
    }

    @Override
    public void save()
    {
        save(URI_CONTENT_PROVIDER_NO_NOTIFY_HOUR);
    }

    public void update()
    {
        // No @Override here; delegates to the inherited update(Uri) with the no-notify hour URI.
        this.update(URI_CONTENT_PROVIDER_NO_NOTIFY_HOUR);
    }

    public int getUid()
    {
        return uid;
    }

    public long getStartInMillis()
    {
        return DateTimeUtil.toMillis(startDT);
    }

    public long getEndInMillis()
    {
        return DateTimeUtil.toMillis(endDT);
    }

    public long getUpdatedInMillis()
    {
        return DateTimeUtil.toMillis(updatedDT);
    }

    /**
     * Set time when data updated.
     * @param updated the time in millis.
     */
    public void setUpdatedInMillis(long updated)
    {
        updatedDT = DateTimeUtil.toDbTime(updated);
    }

    public boolean isSystemApp()
    {
        return isSystemApp;
    }

    public void setSystemApp(boolean isSystemApp)
    {
        this.isSystemApp = isSystemApp;
    }

    public boolean isRoaming()
    {
        return isRoaming;
    }

    public void setRoaming(boolean isRoaming)
    {
        this.isRoaming = isRoaming;
    }

    public long getRx()
    {
        return rx;
    }

    public void setRx(long rx)
    {
        this.rx = rx;
    }

    public void addRx(long rx)
    {
        // initialize first
        if (this.rx < 0) this.rx = 0;

        // A -1 total is zeroed first: from -1, addRx(1000) gives 1000 rather than 999.
        this.rx += rx;
    }

    public long getTx()
    {
        return tx;
    }

    public void setTx(long tx)
    {
        this.tx = tx;
    }

    public void addTx(long tx)
    {
        // initialize first
        if (this.tx < 0) this.tx = 0;

        // Same zeroing as addRx: from -1, addTx(40) gives 40.
        this.tx += tx;
    }
}
