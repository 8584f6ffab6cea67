/*
 * Stores one app's yearly received and transmitted byte counts through a content provider, one row
 * per uid and year interval. get() turns a time into the year's start and end in database time,
 * then loads the matching row or inserts a new one that holds just the key and the current roaming
 * state. Callers then change the counters and the updated time and call update(). save, update and
 * delete go through the no-notify year URI, while get() and remove() use the plain one.
 */
package com.norvolin.wirelessmonitor.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.norvolin.wirelessmonitor.core.TrafficStatsManager;
import com.norvolin.wirelessmonitor.util.DateTimeUtil;

public class TrafficAppYear extends DataObject implements TrafficAppCommonDB {

	/**
	 * -1 marks each numeric field as not yet set. Start, end and updated hold database time from
	 * DateTimeUtil.toDbTime, not milliseconds.
	 */
	private int uid = -1;
	private long startDT = -1;
	private long endDT = -1;
	private long updatedDT = -1;
	private boolean isSystemApp = false;
	private boolean isRoaming = false;
	private long rx = -1;
	private long tx = -1;
	
	public TrafficAppYear() {

	}
	
	public static Uri getNoNotifyUriByPK(long id) {
		return Uri.withAppendedPath(URI_CONTENT_PROVIDER_NO_NOTIFY_YEAR, Long.toString(id));
	}

	/**
	 * The base class's values go in first, then this row's own columns; prepareUpdate follows the
	 * same order.
	 */
	protected void prepareSave(ContentValues values) {
		super.prepareSave(values);
		prepareSaveOrUpdate(values);
	}
	
	protected void prepareUpdate(ContentValues values) {
		super.prepareUpdate(values);
		prepareSaveOrUpdate(values);
	}
	
	private void prepareSaveOrUpdate(ContentValues values) {
		values.put("uid", uid);
		values.put("start", startDT);
		values.put("end", endDT);
		values.put("updated", updatedDT);
		values.put("systemApp", isSystemApp);
		values.put("roaming", isRoaming);
		values.put("rx", rx);
		values.put("tx", tx);
	}

	protected void prepareGet(Cursor cursor) {
		super.prepareGet(cursor);
		uid = cursor.getInt(cursor.getColumnIndex("uid"));
		startDT = cursor.getLong(cursor.getColumnIndex("start"));
		endDT = cursor.getLong(cursor.getColumnIndex("end"));
		updatedDT = cursor.getLong(cursor.getColumnIndex("updated"));
		// The flags come back from the cursor as integers and toBool turns them into booleans.
		isSystemApp = toBool(cursor.getInt(cursor.getColumnIndex("systemApp")));
		isRoaming = toBool(cursor.getInt(cursor.getColumnIndex("roaming")));
		rx = cursor.getLong(cursor.getColumnIndex("rx"));
		tx = cursor.getLong(cursor.getColumnIndex("tx"));
	}
	
	public static TrafficAppYear get(int uid, long timeFlag) {
		long[] dbTimeInterval = DateTimeUtil.toDbTime(DateTimeUtil.getYearInterval(timeFlag));
		TrafficAppYear data = new TrafficAppYear();
		ContentResolver cr = getContentResolver();
		Cursor cursor = null;
		try {
			cursor = cr.query(URI_CONTENT_PROVIDER_YEAR, null, "uid=? AND start=? AND end=?",
						new String[] { Integer.toString(uid), Long.toString(dbTimeInterval[0]), Long.toString(dbTimeInterval[1]) },
						null);
			// Only the first matching row is read. If there is none, a row for this uid and
			// interval is saved straight away, with rx, tx and updated still at -1 and isSystemApp
			// false.
			if (cursor != null && cursor.moveToFirst()) {
				data.prepareGet(cursor);
			} else {
				data.uid = uid;
				data.startDT = dbTimeInterval[0];
				data.endDT = dbTimeInterval[1];
				data.isRoaming = TrafficStatsManager.instance().isRoaming(getContext());
				data.save();
			}	
		} finally {
			// Closing in finally releases the cursor even when prepareGet or save throws.
			if (cursor != null) cursor.close();
		}
		return data;
	}
	
	/**
	 * Deletes every year row for the uid and returns the count the resolver reports.
	 */
	public static int remove(int uid) {
		ContentResolver cr = getContentResolver();
		return cr.delete(URI_CONTENT_PROVIDER_YEAR, "uid=?", new String[] { String.valueOf(uid) });
	}
	
	@Override
	public void delete() {
		Uri uri = getNoNotifyUriByPK(getId());
		ContentResolver cr = getContentResolver();
		cr.delete(uri, null, null);
	}
	
	@Override
	public void save() {
		save(URI_CONTENT_PROVIDER_NO_NOTIFY_YEAR);
	}
	
	public void update() {
		update(URI_CONTENT_PROVIDER_NO_NOTIFY_YEAR);
	}

	public int getUid() {
		return uid;
	}
	
	public long getStartInMillis() {
		return DateTimeUtil.toMillis(startDT);
	}

	public long getEndInMillis() {
		return DateTimeUtil.toMillis(endDT);
	}

	public long getUpdatedInMillis() {
		return DateTimeUtil.toMillis(updatedDT);
	}
	
	public void setUpdatedInMillis(long updated) {
		updatedDT = DateTimeUtil.toDbTime(updated);
	}
	
	public boolean isSystemApp() {
		return isSystemApp;
	}

	public void setSystemApp(boolean isSystemApp) {
		this.isSystemApp = isSystemApp;
	}
	
	public boolean isRoaming() {
		return isRoaming;
	}

	public void setRoaming(boolean isRoaming) {
		this.isRoaming = isRoaming;
	}
	
	public long getRx() {
		return rx;
	}
	
	public void setRx(long rx) {
		this.rx = rx;
	}

	/**
	 * A negative count is the unset sentinel, so the first add starts from zero. With rx at -1,
	 * addRx(500) gives 500, and then addRx(200) gives 700.
	 */
	public void addRx(long rx) {
		if (this.rx < 0) this.rx = 0;
		this.rx += rx;
	}
	
	public long getTx() {
		return tx;
	}
	
	public void setTx(long tx) {
		this.tx = tx;
	}
	
	public void addTx(long tx) {
		if (this.tx < 0) this.tx = 0;
		this.tx += tx;
	}
	
}
