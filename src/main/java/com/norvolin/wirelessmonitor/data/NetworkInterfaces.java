/*
 * Turns a cursor over network_interface into NetworkInterface objects. listAll queries every row
 * through the shared ContentResolver, sorted by the networkGroup text, and hands the open cursor
 * to the returned iterator.
 */
package com.norvolin.wirelessmonitor.data;

import android.content.ContentResolver;
import android.database.Cursor;

public class NetworkInterfaces extends CursorBiIterator<NetworkInterface>
{
    public NetworkInterfaces(Cursor cursor)
    {
        super(cursor);
    }
    
    @Override
    public NetworkInterface cursorToObject()
    {
        NetworkInterface o;
        o = new NetworkInterface();
        // Fills a fresh object from the cursor's current row, using the same column mapping that
        // single-row loads use.
        o.prepareGet(mCursor);
        return o;
    }
    
    public static NetworkInterfaces listAll()
    {
        final ContentResolver cr = DataObject.getContentResolver();
        final Cursor c = cr.query(
                NetworkInterfaceDB.URI_CONTENT_PROVIDER, 
                null, 
                null, 
                null, 
                NetworkInterfaceDB.COLUMN_networkGroup);

        return new NetworkInterfaces(c);
    }
}
