/*
 * Records one network connection with its interface, created and updated times, and traffic
 * counters. save, update and delete use the no-notify provider URI, while get by id and
 * getLastMobile query the regular URI. prepareGet resolves the stored interface id through
 * NetworkInterface.get, so loading a connection also loads its interface. Times are kept in
 * database time and converted by DateTimeUtil in the millis accessors.
 */
package com.norvolin.wirelessmonitor.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.norvolin.wirelessmonitor.util.DateTimeUtil;

public class NetworkConnection extends DataObject implements NetworkConnectionDB {

	// constructors, factories
	
	public static Uri getUriByPK(long id) {
		return Uri.withAppendedPath(URI_CONTENT_PROVIDER, Long.toString(id));
	}
	
	/**
	 * Same row addressing as getUriByPK, but under the no-notify provider URI.
	 */
	public static Uri getNoNotifyUriByPK(long id) {
		return Uri.withAppendedPath(URI_CONTENT_PROVIDER_NO_NOTIFY, Long.toString(id));
	}
	
	/**
	 * Returns null when nothing matches; the cursor is closed in all cases.
	 */
	public static NetworkConnection get(long id) {
		NetworkConnection data = null;
		ContentResolver cr = DataObject.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = cr.query(getUriByPK(id), null, null, null, null);
	
			if (cursor != null && cursor.moveToFirst()) {
				data = new NetworkConnection();
				data.prepareGet(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return data;
	}
	
	/**
	 * Looks only at the newest row by created time. That row is returned if it belongs to the
	 * mobile interface; otherwise the result is null, even when an older mobile row exists.
	 */
	public static NetworkConnection getLastMobile() {
		NetworkInterface networkInterface = NetworkInterface.getMobileNetworkInterface();
		NetworkConnection networkConnection = null;
		
		ContentResolver cr = DataObject.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = cr.query(URI_CONTENT_PROVIDER, null, null, null, "created DESC");

			if (cursor != null && cursor.moveToFirst()) {
				NetworkConnection temp = new NetworkConnection();
				temp.prepareGet(cursor);
				// Compares interface ids rather than object identity, since prepareGet builds a
				// new interface object for each row.
				if (temp.getNetworkInterface().getId() == networkInterface.getId()) {
					networkConnection = temp;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return networkConnection;
	}
	
	//  field 
	
	private NetworkInterface networkInterface;
	/**
	 * -1 marks a value not yet set until a setter or prepareGet overwrites it.
	 */
	private long createdDT = -1;
	private long updatedDT = -1;
	private long baseRx = -1;
	private long baseTx = -1;
	private long rx = -1;
	private long tx = -1;

	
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
    
	private void prepareSaveOrUpdate(ContentValues values) {
		// Only the interface id is stored, so a null networkInterface throws NullPointerException
		// here.
		values.put("networkInterfaceId", networkInterface.getId());
		values.put("created", createdDT);
		values.put("updated", updatedDT);
		values.put("baseRx", baseRx);
		values.put("baseTx", baseTx);
		values.put("rx", rx);
		values.put("tx", tx);
	}

    
    @Override
	protected void prepareGet(Cursor cursor) {
        super.prepareGet(cursor);

        this.networkInterface = NetworkInterface.get(cursor.getInt(cursor.getColumnIndex("networkInterfaceId")));
        this.createdDT = cursor.getLong(cursor.getColumnIndex("created"));
        this.updatedDT = cursor.getLong(cursor.getColumnIndex("updated"));
        this.baseRx = cursor.getLong(cursor.getColumnIndex("baseRx"));
        this.baseTx = cursor.getLong(cursor.getColumnIndex("baseTx"));
        this.rx = cursor.getLong(cursor.getColumnIndex("rx"));
        this.tx = cursor.getLong(cursor.getColumnIndex("tx"));
	}

    @Override
	public void delete() {
		// Deletes through the no-notify URI, the same provider path that save and update use.
		Uri uri = getNoNotifyUriByPK(getId());
		ContentResolver cr = DataObject.getContentResolver();
		cr.delete(uri, null, null);
	}

    @Override
	public void save() {
		save(URI_CONTENT_PROVIDER_NO_NOTIFY);
	}

	public void update() {
		update(URI_CONTENT_PROVIDER_NO_NOTIFY);
	}


	public NetworkInterface getNetworkInterface() {
		return networkInterface;
	}

	public void setNetworkInterface(NetworkInterface networkInterface) {
		this.networkInterface = networkInterface;
	}

	public long getCreatedInMillis() {
		return DateTimeUtil.toMillis(createdDT);
	}

	public void setCreatedInMillis(long created) {
		this.createdDT = DateTimeUtil.toDbTime(created);
	}

	public long getUpdatedInMillis() {
		return DateTimeUtil.toMillis(updatedDT);
	}

	public void setUpdatedInMillis(long updated) {
		this.updatedDT = DateTimeUtil.toDbTime(updated);
	}

	public long getBaseRx() {
		return baseRx;
	}

	public void setBaseRx(long baseRx) {
		this.baseRx = baseRx;
	}

	public long getBaseTx() {
		return baseTx;
	}

	public void setBaseTx(long baseTx) {
		this.baseTx = baseTx;
	}

	public long getRx() {
		return rx;
	}

	public void setRx(long rx) {
		this.rx = rx;
	}

	public long getTx() {
		return tx;
	}

	public void setTx(long tx) {
		this.tx = tx;
	}
	
	/**
	 * Sum of the received and transmitted counters, without baseRx or baseTx. Both default to -1,
	 * so a connection whose counters were never set gives -2.
	 */
	public long getTotal() {
		return this.rx + this.tx;
	}
}
