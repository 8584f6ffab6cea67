/*
 * Wraps a cursor over network_connection rows as an iterator of NetworkConnection objects, and
 * provides static queries that select connections by time window. Each query converts its
 * millisecond bounds to database time with DateTimeUtil.toDbTime, binds them as string arguments,
 * and runs through the shared ContentResolver. Only rows whose updated time is later than their
 * created time are returned. The returned iterator owns the open cursor.
 */
package com.norvolin.wirelessmonitor.data;

import android.content.ContentResolver;
import android.database.Cursor;

import com.norvolin.wirelessmonitor.util.DateTimeUtil;

public class NetworkConnections extends CursorBiIterator<NetworkConnection>
{
    public NetworkConnections(Cursor cursor)
    {
        super(cursor);
    }

    @Override
    public NetworkConnection cursorToObject()
    {
        NetworkConnection o;
        o = new NetworkConnection();
        o.prepareGet(mCursor);
        return o;
    }
    
    /**
     * Selects connections that started within the window, with both bounds inclusive.
     */
    private static final String SQL_LIST_START_IN = "" +
            "(updated>created)" +
            "AND" +
            "(created>=? AND created<=?)";
    
    /**
     * Selects connections that ended within the window, with both bounds inclusive.
     */
    private static final String SQL_LIST_END_IN = "" +
            "(updated>created)" +
            "AND" +
            "(updated>=? AND updated<=?)";
    
    /**
     * Selects connections lying wholly inside the window: created at or after start and updated at
     * or before end, ordered by creation time. For example, with a window of 10..20 in database
     * time, a row created at 12 and updated at 18 is kept, but a row created at 8 and updated at
     * 15 is dropped.
     */
    public static NetworkConnections listIn(long startMilliseconds, long endMilliseconds)
    {
        final String[] timeInterval = new String[]
        {
            String.valueOf(DateTimeUtil.toDbTime(startMilliseconds)),
            String.valueOf(DateTimeUtil.toDbTime(endMilliseconds))
        };
        
        final ContentResolver cr = DataObject.getContentResolver();
        final Cursor c = cr.query(
                NetworkConnectionDB.URI_CONTENT_PROVIDER, 
                null, 
                "(updated>created)AND(created>=? AND updated<=?)", 
                timeInterval,
                NetworkConnectionDB.COLUMN_created);

        return new NetworkConnections(c);
    }
    
    public static NetworkConnections listEndIn(long start, long end, String sortOrder)
    {
        final String[] timeInterval = new String[]
        {
            String.valueOf(DateTimeUtil.toDbTime(start)),
            String.valueOf(DateTimeUtil.toDbTime(end))
        };
        
        final ContentResolver cr = DataObject.getContentResolver();
        // Unlike listIn, the caller chooses the sort order, which is passed unchanged to the
        // provider; a null order leaves the ordering to the provider.
        final Cursor c = cr.query(
                NetworkConnectionDB.URI_CONTENT_PROVIDER, 
                null, 
                SQL_LIST_END_IN, 
                timeInterval,
                sortOrder);

       return new NetworkConnections(c);
    }
    

    public static NetworkConnections listStartIn(long start, long end, String sortOrder)
    {
        final String[] timeInterval = new String[]
        {
            String.valueOf(DateTimeUtil.toDbTime(start)),
            String.valueOf(DateTimeUtil.toDbTime(end))
        };
        
        final ContentResolver cr = DataObject.getContentResolver();
        final Cursor c = cr.query(
                NetworkConnectionDB.URI_CONTENT_PROVIDER, 
                null, 
                SQL_LIST_START_IN, 
                timeInterval,
                sortOrder);

        return new NetworkConnections(c);
    }
}
