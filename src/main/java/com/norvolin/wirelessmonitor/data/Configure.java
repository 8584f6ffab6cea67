/*
 * Stores per-widget display toggles for total, WiFi and mobile in the configure table, keyed by
 * the app widget id instead of a generated id. The constructor sets id 0, and prepareSave writes
 * the id column explicitly because the table's key has no autoincrement. Callers set the widget id
 * before save. get loads one row by widget id, and delete removes a row either by a given widget
 * id or by this object's id.
 */
package com.norvolin.wirelessmonitor.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class Configure extends DataObject implements ConfigureDB {
	
	// constructors, factories
    
	public Configure() {
		super();
		// Replaces DataObject's -1 default, so a configure whose widget id was never set saves
		// under key 0.
		setId(0);
	}

	public static Uri getUriByPK(long id) {
		return Uri.withAppendedPath(URI_CONTENT_PROVIDER, Long.toString(id));
	}

	// field
	
	private boolean enableTotal = false;
	private boolean enableWifi = false;
	private boolean enableMobile = false;	

	
	// methods
	
    @Override
    protected void prepareSave(ContentValues values) {
        super.prepareSave(values);
        
        // Written explicitly so the row key is the widget id; DataObject.save then reads the same
        // id back from the URI the insert returns.
        values.put(COLUMN_id, getId());
        
		values.put(COLUMN_enableTotal, enableTotal);
		values.put(COLUMN_enableWifi, enableWifi);
		values.put(COLUMN_enableMobile, enableMobile);
    }

    @Override
	protected void prepareGet(Cursor cursor) {
        super.prepareGet(cursor);

		int idIdx = cursor.getColumnIndex(COLUMN_id);
		// Reads the id as an int, matching the int widget-id accessors.
		setId(cursor.getInt(idIdx));

		int enableTotalIdx = cursor.getColumnIndex(COLUMN_enableTotal);
		this.enableTotal = toBool(cursor.getInt(enableTotalIdx));

		int enableWifiIdx = cursor.getColumnIndex(COLUMN_enableWifi);
		this.enableWifi = toBool(cursor.getInt(enableWifiIdx));
		
		int enableMobileIdx = cursor.getColumnIndex(COLUMN_enableMobile);
		this.enableMobile = toBool(cursor.getInt(enableMobileIdx));
	}


	/**
	 * returns null if no configure is saved for the given widget id
	 */
	public static Configure get(int appWidgetId) {
		Configure configure = null;
		ContentResolver cr = DataObject.getContentResolver();
		Cursor cursor = cr.query(getUriByPK(appWidgetId), null, null, null, null);
		// An empty result leaves configure null, which the caller receives.
		if (cursor.moveToFirst()) {
			configure = new Configure();
			configure.prepareGet(cursor);
		}
		cursor.close();
		return configure;
	}

	public static void delete(int appWidgetId) {
		Uri uri = getUriByPK(appWidgetId);
		ContentResolver cr = DataObject.getContentResolver();
		cr.delete(uri, null, null);
	}
	
	@Override
	public void delete() {
		Uri uri = getUriByPK(getId());
		ContentResolver cr = DataObject.getContentResolver();
		cr.delete(uri, null, null);
	}

	@Override
	public void save() {
		save(URI_CONTENT_PROVIDER);
	}
	
	public int getAppWidgetId() {
		// A narrowing cast, which is exact while ids come from int widget ids through
		// setAppWidgetId.
		return (int) getId();
	}

	public void setAppWidgetId(int appWidgetId) {
		setId(appWidgetId);
	}

	public boolean isEnableTotal() {
		return enableTotal;
	}

	public void setEnableTotal(boolean enableTotal) {
		this.enableTotal = enableTotal;
	}

	public boolean isEnableWifi() {
		return enableWifi;
	}

	public void setEnableWifi(boolean enableWifi) {
		this.enableWifi = enableWifi;
	}

	public boolean isEnableMobile() {
		return enableMobile;
	}

	public void setEnableMobile(boolean enableMobile) {
		this.enableMobile = enableMobile;
	}

}
