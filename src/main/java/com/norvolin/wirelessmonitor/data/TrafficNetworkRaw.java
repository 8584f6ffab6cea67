/*
 * Keeps one stored row of raw rx/tx byte counters for a network interface, read and written
 * through a content provider. prepareGet fills the fields from a cursor and prepareSave writes
 * them back to ContentValues. The static get finds a row by interface id. save and delete use the
 * provider URI that carries notify=false, while get queries the plain URI. Start and end times are
 * stored in database form and converted to and from milliseconds by the accessors through
 * DateTimeUtil.
 */
package com.norvolin.wirelessmonitor.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.norvolin.wirelessmonitor.Consts;
import com.norvolin.wirelessmonitor.util.DateTimeUtil;

public class TrafficNetworkRaw
	extends DataObject
	implements TrafficNetworkRawDB
{
	/**
	 * The id is appended as a path segment of the no-notify URI, so the notify=false query string
	 * stays on the result.
	 */
	public static Uri getNoNotifyUriByPK(long id)
	{
		return Uri.withAppendedPath(URI_CONTENT_PROVIDER_NO_NOTIFY, Long.toString(id));
	}

	private NetworkInterface networkInterface = null;
	private boolean isRoaming = false;
	/**
	 * rx, tx, startDT and endDT stay at -1 until a setter or prepareGet assigns them.
	 */
	private long rx = -1;
	private long tx = -1;
	private long startDT = -1;
	private long endDT = -1;

	@Override
	protected void prepareSave(ContentValues values)
	{
		super.prepareSave(values);
		// networkInterface must be set before saving, because its id is written as the foreign key
		// and a null interface makes getId() throw.
		values.put(COLUMN_networkInterfaceId, networkInterface.getId());
		values.put(COLUMN_roaming, isRoaming);
		values.put(COLUMN_rx, rx);
		values.put(COLUMN_tx, tx);
		values.put(COLUMN_start, startDT);
		values.put(COLUMN_end, endDT);
	}

	@Override
	protected void prepareGet(Cursor cursor)
	{
		super.prepareGet(cursor);
		networkInterface = NetworkInterface.get(cursor.getInt(cursor.getColumnIndex(COLUMN_networkInterfaceId)));
		// The roaming flag is stored as an integer column, so it goes through toBool when read
		// back.
		isRoaming = toBool(cursor.getInt(cursor.getColumnIndex(COLUMN_roaming)));
		rx = cursor.getLong(cursor.getColumnIndex(COLUMN_rx));
		tx = cursor.getLong(cursor.getColumnIndex(COLUMN_tx));
		startDT = cursor.getLong(cursor.getColumnIndex(COLUMN_start));
		endDT = cursor.getLong(cursor.getColumnIndex(COLUMN_end));
	}

	@Override
	public void delete()
	{
		// Deletes by primary key through the notify=false URI, which matches the URI that save
		// uses.
		Uri uri = getNoNotifyUriByPK(getId());
		ContentResolver cr = getContentResolver();
		cr.delete(uri, null, null);
	}

	@Override
	public void save()
	{
		save(URI_CONTENT_PROVIDER_NO_NOTIFY);
	}

	/**
	 * Returns null when no row matches the interface id, and also when more than one row matches,
	 * which is logged. Only a single match is loaded.
	 */
	public static TrafficNetworkRaw get(NetworkInterface networkInterface)
	{
		TrafficNetworkRaw data = null;

		ContentResolver cr = getContentResolver();
		Cursor cursor = null;
		try {
			cursor = cr.query(
					URI_CONTENT_PROVIDER,
					null,
					COLUMN_networkInterfaceId + "=?",
					new String[] {Long.toString(networkInterface.getId())},
					null);
			// The count is checked before moveToFirst so that an empty result returns null without
			// reading any column. The finally block closes the cursor even if prepareGet throws.
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				if (cursor.getCount() == 1) {
					data = new TrafficNetworkRaw();
					data.prepareGet(cursor);
				} else {
					Log.e(Consts.LOG_TAG, "there are more than 1 wifi raw traffic data in database");
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return data;
	}

	public NetworkInterface getNetworkInterface()
	{
		return networkInterface;
	}

	public void setNetworkInterface(NetworkInterface networkInterface)
	{
		this.networkInterface = networkInterface;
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
		// Converts the stored start value to milliseconds. The setters below convert the other way
		// before storing.
		return DateTimeUtil.toMillis(startDT);
	}

	public void setStartInMillis(long start)
	{
		startDT = DateTimeUtil.toDbTime(start);
	}

	public long getEndInMillis()
	{
		return DateTimeUtil.toMillis(endDT);
	}

	public void setEndInMillis(long end)
	{
		endDT = DateTimeUtil.toDbTime(end);
	}
}
