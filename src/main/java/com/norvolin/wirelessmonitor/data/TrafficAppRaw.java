/*
 * Holds one app's raw traffic record, a row in the traffic_app_raw table with the uid, flags, rx,
 * tx and a start/end interval, using the column names from TrafficAppRawDB. Unlike the hour, day
 * and month classes, get(uid) never creates a row; it returns null when none or more than one
 * matches. Callers build a new record with setUid and the other setters and call save(). Writes
 * and single-row deletes use URI_CONTENT_PROVIDER_NO_NOTIFY, the table URI with notify=false as
 * its query; get and remove(uid) use the plain table URI.
 */
package com.norvolin.wirelessmonitor.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.norvolin.wirelessmonitor.Consts;
import com.norvolin.wirelessmonitor.util.DateTimeUtil;

/**
 * Fields keep -1 sentinels until set or loaded; start and end are held in database time form.
 */
public class TrafficAppRaw extends DataObject implements TrafficAppRawDB
{
    ////
    ///  data members
    //
    ///  private
    // dependency to system
    // Integer
    private int uid = -1; // don't use NULL.

    // flags
    // Boolean
    private boolean isSystemApp = false;
    private boolean isRoaming = false;
    // values
    // Long
    private long rx = -1;
    private long tx = -1;
    /**
     * Set through setStartInMillis and setEndInMillis, which convert milliseconds to database
     * time.
     */
    private long startDT = -1;    // don't use NULL.
    private long endDT = -1;


    ////
    ///  static getters
    //
    ///  public
    /**
     * Query URI which doesn't notify database update event, by primary key.
     */
    public static Uri getNoNotifyUriByPK(long pk)
    {
        return Uri.withAppendedPath(URI_CONTENT_PROVIDER_NO_NOTIFY, Long.toString(pk));
    }


    ////
    ///  overrides
    //
    @Override
    protected void prepareSave(ContentValues contentValue)
    {
        // Base columns are added first, then this table's seven columns under the TrafficAppRawDB
        // names prepareGet reads back.
        super.prepareSave(contentValue);

        // save to values
        contentValue.put(COLUMN_uid, uid);
        contentValue.put(COLUMN_systemApp, isSystemApp);
        contentValue.put(COLUMN_roaming, isRoaming);
        contentValue.put(COLUMN_rx, rx);
        contentValue.put(COLUMN_tx, tx);
        contentValue.put(COLUMN_start, startDT);
        contentValue.put(COLUMN_end, endDT);
    }

    @Override
    protected void prepareGet(Cursor cursor)
    {
        super.prepareGet(cursor);

        // save cursor data in properties
        uid = cursor.getInt(cursor.getColumnIndex(COLUMN_uid));
        // Flags stored as booleans are read as ints and converted with toBool.
        isSystemApp = toBool(cursor.getInt(cursor.getColumnIndex(COLUMN_systemApp)));
        isRoaming = toBool(cursor.getInt(cursor.getColumnIndex(COLUMN_roaming)));
        rx = cursor.getLong(cursor.getColumnIndex(COLUMN_rx));
        tx = cursor.getLong(cursor.getColumnIndex(COLUMN_tx));
        startDT = cursor.getLong(cursor.getColumnIndex(COLUMN_start));
        endDT = cursor.getLong(cursor.getColumnIndex(COLUMN_end));
    }


    ////
    ///  public methods
    //
    ///  static methods
    /**
     * Get by uid from database.
     * @param uid user id of application
     * @return a valid {@link TrafficAppRaw} object or null if not found
     */
    public static TrafficAppRaw get(int uid)
    {
        // query data
        ContentResolver cr = getContentResolver();
        Cursor cursor = null;

        // Stays null unless exactly one row matches the uid.
        TrafficAppRaw data = null;

        try
        {
            // query
            cursor = cr.query(
                    URI_CONTENT_PROVIDER,
                    null,
                    COLUMN_uid + "=?",
                    new String[] { Integer.toString(uid) },
                    null);

            // get data
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
            {
                // there should have only 1 record
                if (cursor.getCount() == 1)
                {
                    // Built only when the uid has exactly one row; the first row is loaded.
                    data = new TrafficAppRaw();
                    data.prepareGet(cursor);
                }
                else
                {
                    // Several rows for one uid: the error is logged and null returned, leaving the
                    // rows in the table.
                    Log.e(Consts.LOG_TAG, "there are more than 1 app raw traffic data in database");
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        // null for zero or several rows, otherwise the loaded object; the cursor is already closed
        // by finally.
        return data;
    }

    public static int remove(int uid)
    {
        ContentResolver cr = getContentResolver();
        // Deletes every raw row with this uid and returns the provider's deleted-row count.
        return cr.delete(
                URI_CONTENT_PROVIDER,
                COLUMN_uid + "=?",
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
        // Removes only this object's row, by id on the no-notify URI.
        cr.delete(uri, null, null);
    }

    @Override
    public void save()
    {
        // Inserts through the no-notify URI, so the insert goes out with notify=false.
        save(URI_CONTENT_PROVIDER_NO_NOTIFY);
    }

    public int getUid()
    {
        return uid;
    }

    /**
     * Needed for new records, since get returns null rather than creating a row keyed by uid.
     */
    public void setUid(int uid)
    {
        this.uid = uid;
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

    public long getTx()
    {
        return tx;
    }

    public void setTx(long tx)
    {
        this.tx = tx;
    }

    public long getStartInMillis()
    {
        return DateTimeUtil.toMillis(startDT);
    }

    public void setStartInMillis(long millis)
    {
        // Converts milliseconds into the database time form that prepareSave writes and
        // getStartInMillis converts back.
        startDT = DateTimeUtil.toDbTime(millis);
    }

    public long getEndInMillis()
    {
        return DateTimeUtil.toMillis(endDT);
    }

    public void setEndInMillis(long millis)
    {
        // Same conversion as setStartInMillis, for the end of the interval.
        endDT = DateTimeUtil.toDbTime(millis);
    }
}
