/*
 * Wraps alarm query cursors as iterators of Alarm objects. Static queries return all alarms,
 * enabled ones, enabled ones of one calculation type, enabled ones not fired since the start of
 * today, and auto-created ones. Each query sorts by id. The returned Alarms holds the open cursor,
 * which the caller releases with closeCursor.
 */
package com.norvolin.wirelessmonitor.data;

import android.content.ContentResolver;
import android.database.Cursor;

import com.norvolin.wirelessmonitor.util.DateTimeUtil;

public class Alarms extends CursorBiIterator<Alarm> {

	public Alarms(Cursor cursor) {
		super(cursor);
	}

	@Override
	public Alarm cursorToObject() {
		Alarm alarm = new Alarm();
		alarm.prepareGet(mCursor);
		return alarm;
	}


	public static Alarms listAll() {
		ContentResolver cr = DataObject.getContentResolver();
		
		Cursor cursor = cr.query(AlarmDB.URI_CONTENT_PROVIDER,
								null,
								null,
								null,
								DataObjectDB.COLUMN_id);
		
		return new Alarms(cursor);
	}
	
	public static Alarms listEnabled() {
		ContentResolver cr = DataObject.getContentResolver();
		
		Cursor cursor = cr.query(AlarmDB.URI_CONTENT_PROVIDER,
								null,
								AlarmDB.COLUMN_enabled + "=1",
								null,
								DataObjectDB.COLUMN_id);
		
		return new Alarms(cursor);
	}
	
	public static Alarms listEnabled(Alarm.CalType calType) {
		ContentResolver cr = DataObject.getContentResolver();
		
		// calType is passed as a bound argument holding its constant name, the same text Alarm
		// writes to the column.
		Cursor cursor = cr.query(AlarmDB.URI_CONTENT_PROVIDER,
								null,
								AlarmDB.COLUMN_enabled + "=1 AND " + AlarmDB.COLUMN_calType + "=?",
								new String[] {calType.name()},
								DataObjectDB.COLUMN_id);
		
		return new Alarms(cursor);
	}
	
	public static Alarms listEnabledExcludeAlarmed() {
		// Takes element 0 of the day interval for the current time, converted to database time, as
		// the start of today. Rows whose lastAlarm is before it have not fired today, so they stay
		// in the result.
		long todayStart = DateTimeUtil.toDbTime(DateTimeUtil.getDayInterval(System.currentTimeMillis()))[0];
		
		ContentResolver cr = DataObject.getContentResolver();
		
		Cursor cursor = cr.query(AlarmDB.URI_CONTENT_PROVIDER,
								null,
								AlarmDB.COLUMN_enabled + "=1 AND " + AlarmDB.COLUMN_lastAlarm + "<?",
								new String[] {Long.toString(todayStart)},
								DataObjectDB.COLUMN_id);
		
		return new Alarms(cursor);
	}
	
	public static Alarms listAutoCreated() {
		ContentResolver cr = DataObject.getContentResolver();
		
		Cursor cursor = cr.query(AlarmDB.URI_CONTENT_PROVIDER,
								null,
								AlarmDB.COLUMN_autoCreated + "=1",
								null,
								DataObjectDB.COLUMN_id);
		
		return new Alarms(cursor);
	}
	
}
