/*
 * Base class for stored records. It holds the row id, and save and update build ContentValues
 * through the subclass hooks before calling the content resolver. prepareGet reads the id column,
 * and subclasses call it before reading their own columns. The resolver comes from the application
 * instance, so these calls need that instance to exist.
 */
package com.norvolin.wirelessmonitor.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.norvolin.wirelessmonitor.Consts;
import com.norvolin.wirelessmonitor.WirelessMonitorApplication;

public abstract class DataObject implements DataObjectDB {
	
	/**
	 * Only 1 is true; 0 or any other value reads as false.
	 */
	public static boolean toBool(int data) {
		return data == 1;
	}
	
	
	// field
	
	private long id = -1;


	// methods
	
	protected void save(Uri provider) {
		ContentResolver cr = DataObject.getContentResolver();
		ContentValues values = new ContentValues();
        prepareSave(values);		
		Uri uri = cr.insert(provider, values);
		
		// Takes the new id from the last path segment of the URI the provider returns; for
		// example, a URI ending in /12 gives id 12.
		id = Integer.parseInt(uri.getLastPathSegment());
	}
	
	protected void update(Uri provider) {
		ContentResolver cr = DataObject.getContentResolver();
		ContentValues values = new ContentValues();
        prepareUpdate(values);

        // Matches only the row whose _id equals this object's id. A count other than one is logged
        // as a warning, not thrown.
        int updated = cr.update(provider, values, COLUMN_id + "=?", new String[] {"" + id});
		if (updated != 1) {
			Log.w(Consts.LOG_TAG, "can't update data, uri: " + provider.toString() + ", id: " + id);
		}
	}
	
	
    protected void prepareSave(ContentValues values) {

	}

    protected void prepareUpdate(ContentValues values) {

	}

    protected void prepareGet(Cursor cursor) {
		int idIdx = cursor.getColumnIndex(COLUMN_id);
		id = cursor.getLong(idIdx);
	}

    
	public static Context getContext() {
		return WirelessMonitorApplication.instance();
	}
	
    public static ContentResolver getContentResolver() {
		return getContext().getContentResolver();
	}

    
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public abstract void delete();

	public abstract void save();
}
