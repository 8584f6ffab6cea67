/*
 * Models one stored traffic alarm and maps it to and from a content-provider row. Static factories
 * build a default in-memory alarm or load one by primary key. prepareGet fills the fields from a
 * cursor row, while save and update go through DataObject, whose prepareSave and prepareUpdate
 * hooks both funnel into one shared column writer. Enum fields are stored as their constant names
 * and read back with valueOf, so renaming a constant breaks rows already saved. getValueInBytes
 * turns the threshold into a byte count, but only for flow alarms in an absolute unit.
 */
package com.norvolin.wirelessmonitor.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.norvolin.wirelessmonitor.MonitorUtil;
import com.norvolin.wirelessmonitor.util.DateTimeUtil;

public class Alarm extends DataObject implements AlarmDB {

	
	// enums
	
	public enum Period {
		Daily,
		Weekly,
		Monthly
	}
			
	public enum CalType {
		Flow,
		Cost
	}

	public enum Connection {
		WiFi,
		Mobile		
	}
	
	public enum FlowUnit {
		Kb,
		Mb,
		Gb,
		Percentage
	}
	

	// constructors, factories
	
	
	public static Uri getUriByPK(long id) {
		// The row URI is the table URI with the id appended as a path segment; for example, id 7
		// gives the table URI followed by /7.
		return Uri.withAppendedPath(URI_CONTENT_PROVIDER, Long.toString(id));
	}
	

	/**
	 * Returns an unsaved alarm whose id keeps DataObject's initial -1 and whose enum fields are
	 * all non-null. prepareSaveOrUpdate needs them non-null because it calls name() on each.
	 */
	public static Alarm getDefaultValues() {
		Alarm alarm = new Alarm();

		alarm.period = Period.Daily;
		alarm.calType = CalType.Flow;
		alarm.connection = Connection.Mobile;
		alarm.flowUnit = FlowUnit.Kb;		
		alarm.value = 0;
		
		return alarm;
	}

	
	/**
	 * Returns null when no row matches the id or the query yields no cursor. The cursor is closed
	 * in every case, even if prepareGet throws.
	 */
	public static Alarm get(long id) {
		Alarm data = null;
		ContentResolver cr = DataObject.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = cr.query(getUriByPK(id), null, null, null, null);
	
			if (cursor != null && cursor.moveToFirst()) {
				data = new Alarm();
				data.prepareGet(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return data;
	}

	
	//  fields 
	
	private Period period;
	private CalType calType;
	private Connection connection;
	private FlowUnit flowUnit;
	/**
	 * The threshold amount, read in the unit given by flowUnit.
	 */
	private float value;
	
	private boolean enabled = false;
	/**
	 * Time of the last firing, kept in database time format; callers go through the millis
	 * accessors, which convert with DateTimeUtil.
	 */
	private long lastAlarmDT;
	private boolean autoCreated = false;

	
	// methods
	
    @Override
    protected void prepareSave(ContentValues values) {
        super.prepareSave(values);
		
		prepareSaveOrUpdate(values);
    }

    @Override
    protected void prepareUpdate(ContentValues values) {
        super.prepareUpdate(values);
        
		prepareSaveOrUpdate(values);
    }

    
	/**
	 * Shared by insert and update so both write the same columns. A null enum field throws
	 * NullPointerException here.
	 */
	private void prepareSaveOrUpdate(ContentValues values) {
		values.put(COLUMN_period, period.name());
		values.put(COLUMN_calType, calType.name());
		values.put(COLUMN_connection, connection.name());
		values.put(COLUMN_flowUnit, flowUnit.name());
		values.put(COLUMN_value, value);
		
		values.put(COLUMN_enabled, enabled);
		values.put(COLUMN_lastAlarm, lastAlarmDT);		
		values.put(COLUMN_autoCreated, autoCreated);		
	}

    
    @Override
	protected void prepareGet(Cursor cursor) {
        super.prepareGet(cursor);

		// valueOf throws IllegalArgumentException if the stored text is not a constant name of the
		// enum.
		this.period = Period.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_period)));
		this.calType = CalType.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_calType)));
		this.connection = Connection.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_connection)));
		this.flowUnit = FlowUnit.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_flowUnit)));
		this.value = cursor.getFloat(cursor.getColumnIndex(COLUMN_value));
		// Booleans come back from the cursor as integers, and toBool treats only 1 as true.
		this.enabled = toBool(cursor.getInt(cursor.getColumnIndex(COLUMN_enabled)));
		this.lastAlarmDT = cursor.getLong(cursor.getColumnIndex(COLUMN_lastAlarm));
		this.autoCreated = toBool(cursor.getInt(cursor.getColumnIndex(COLUMN_autoCreated)));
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

	/**
	 * Not an override, since DataObject declares only save and delete abstract; it matches the row
	 * by the current id.
	 */
	public void update() {
		update(URI_CONTENT_PROVIDER);
	}

    
	public Period getPeriod() {
		return period;
	}

	public void setPeriod(Period period) {
		this.period = period;
	}

	public CalType getCalType() {
		return calType;
	}

	public void setCalType(CalType calType) {
		this.calType = calType;
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public FlowUnit getFlowUnit() {
		return flowUnit;
	}

	public void setFlowUnit(FlowUnit flowUnit) {
		this.flowUnit = flowUnit;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}	

	public long getLastAlarmInMillis() {
		return DateTimeUtil.toMillis(lastAlarmDT);
	}

	public boolean isAutoCreated() {
		return autoCreated;
	}

	public void setAutoCreated(boolean autoCreated) {
		this.autoCreated = autoCreated;
	}	
	

	public void setLastAlarmInMillis(long lastAlarm) {
		this.lastAlarmDT = DateTimeUtil.toDbTime(lastAlarm);
	}


	/**
	 * Worked example: value 2.5 with flowUnit Mb gives (long)(2.5 * MonitorUtil.getMB()), where
	 * the cast drops any fraction rather than rounding. Cost alarms and the Percentage unit throw
	 * IllegalArgumentException because they have no fixed byte size.
	 */
	public long getValueInBytes() {
		if (calType != CalType.Flow) {
			throw new IllegalArgumentException("unsupported calType: " + calType.name());
		}
		
		if (flowUnit == FlowUnit.Percentage) {
			throw new IllegalArgumentException("unsupported flow unit: " + flowUnit.name());
		}
		
		long bytes;
		
		if (flowUnit == FlowUnit.Kb) {
			bytes = (long) (value * MonitorUtil.getKB());
		} else if (flowUnit == FlowUnit.Mb) {
			bytes = (long) (value * MonitorUtil.getMB());
		} else if (flowUnit == FlowUnit.Gb) {
			bytes = (long) (value * MonitorUtil.getGB());
		} else {
			// Not reached with the four current constants, but it leaves bytes definitely assigned
			// on every path that returns.
			throw new IllegalArgumentException("unsupported flow unit: " + flowUnit.name());
		}
		
		return bytes;
	}
	

}
