/*
 * Stores one network interface's hourly received and transmitted byte counts through a content
 * provider, one row per interface id and hour interval. get() turns a time into the hour's start
 * and end in database time, then loads the matching row or inserts a fresh one holding only the
 * interface, the interval and the current roaming state. Callers adjust the counters and the
 * updated time and then call update(). save, update and delete go through the no-notify hour URI.
 */
package com.norvolin.wirelessmonitor.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.norvolin.wirelessmonitor.core.TrafficStatsManager;
import com.norvolin.wirelessmonitor.util.DateTimeUtil;

public class TrafficNetworkHour extends DataObject implements TrafficNetworkCommonDB {

	/**
	 * This must be set before save or update, because prepareSaveOrUpdate reads its id for the
	 * networkInterfaceId column.
	 */
	private NetworkInterface networkInterface = null;
	/**
	 * -1 means unset. These times are database units from DateTimeUtil.toDbTime, and the getters
	 * convert them back to milliseconds.
	 */
	private long startDT = -1;
	private long endDT = -1;
	private long updatedDT = -1;
	private boolean isRoaming = false;
	private long rx = -1;
	private long tx = -1;
	
	public TrafficNetworkHour() {
		
	}
	
	public static Uri getNoNotifyUriByPK(long id) {
		return Uri.withAppendedPath(URI_CONTENT_PROVIDER_NO_NOTIFY_HOUR, Long.toString(id));
	}
	
	/**
	 * The superclass's values are added before this row's columns, the same as in prepareUpdate.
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
		values.put("networkInterfaceId", networkInterface.getId());
		values.put("start", startDT);
		values.put("end", endDT);
		values.put("updated", updatedDT);
		values.put("roaming", isRoaming);
		values.put("rx", rx);
		values.put("tx", tx);
	}

	protected void prepareGet(Cursor cursor) {
		super.prepareGet(cursor);
		// The interface id in the row is turned back into an object through NetworkInterface.get.
		networkInterface = NetworkInterface.get(cursor.getInt(cursor.getColumnIndex("networkInterfaceId")));
		startDT = cursor.getLong(cursor.getColumnIndex("start"));
		endDT = cursor.getLong(cursor.getColumnIndex("end"));
		updatedDT = cursor.getLong(cursor.getColumnIndex("updated"));
		isRoaming = toBool(cursor.getInt(cursor.getColumnIndex("roaming")));
		rx = cursor.getLong(cursor.getColumnIndex("rx"));
		tx = cursor.getLong(cursor.getColumnIndex("tx"));
	}

	public static TrafficNetworkHour get(NetworkInterface networkInterface, long timeFlag) {
		long[] dbTimeInterval = DateTimeUtil.toDbTime(DateTimeUtil.getHourInterval(timeFlag));
		TrafficNetworkHour data = new TrafficNetworkHour();
		ContentResolver cr = getContentResolver();
		Cursor cursor = null;
		try {
			cursor = cr.query(URI_CONTENT_PROVIDER_HOUR, null, "networkInterfaceId=? AND start=? AND end=?", 
						new String[] { Long.toString(networkInterface.getId()), Long.toString(dbTimeInterval[0]), Long.toString(dbTimeInterval[1]) }, 
						null);
			// Only the first matching row is used. When none matches, the new row is saved
			// immediately, with rx, tx and updated left at -1.
			if (cursor != null && cursor.moveToFirst()) {
				data.prepareGet(cursor);
			} else {
				data.networkInterface = networkInterface;
				data.startDT = dbTimeInterval[0];
				data.endDT = dbTimeInterval[1];
				data.isRoaming = TrafficStatsManager.instance().isRoaming(getContext());
				data.save();
			}
		} finally {
			// The finally block closes the cursor even when prepareGet or save throws.
			if (cursor != null) cursor.close();
		}
		return data;
	}
	
	@Override
	public void delete() {
		Uri uri = getNoNotifyUriByPK(getId());
		ContentResolver cr = getContentResolver();
		cr.delete(uri, null, null);
	}
	
	@Override
	public void save() {
		save(URI_CONTENT_PROVIDER_NO_NOTIFY_HOUR);
	}
	
	public void update() {
		update(URI_CONTENT_PROVIDER_NO_NOTIFY_HOUR);
	}

	public NetworkInterface getNetworkInterface() {
		return networkInterface;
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
	
	/**
	 * A negative count is treated as unset and reset to zero first. With tx at -1, addTx(64) gives
	 * 64, and then addTx(36) gives 100.
	 */
	public void addTx(long tx) {
		if (this.tx < 0) this.tx = 0;
		this.tx += tx;
	}
}
