/*
 * Stores a user's chosen plan as one row of the user_tariff table through the app's content
 * provider: the network interface id, the billing day, an enabled flag, and the whole Tariff
 * written with Java serialization into a blob. The static lookups query by _id or by checked=1 and
 * fill a fresh instance through prepareGet. The prepareSave and prepareUpdate hooks both add the
 * same four columns through one shared method. saveOrUpdate picks an insert or an update from the
 * id.
 */
package com.norvolin.wirelessmonitor.data.tariff;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.norvolin.wirelessmonitor.Consts;
import com.norvolin.wirelessmonitor.data.DataObject;
import com.norvolin.wirelessmonitor.data.NetworkInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class UserTariff extends DataObject implements UserTariffDB, Serializable {
	private static final long serialVersionUID = 2L;

	private long networkInterfaceId;
	private Tariff tariff;
	/**
	 * Billing day defaults to 1, both here and in getDefaultValues.
	 */
	private int billingDate = 1;
	private boolean checked = false;

	public static Uri getUriByPK(long id) {
		return Uri.withAppendedPath(URI_CONTENT_PROVIDER, Long.toString(id));
	}

	/**
	 * returns null if no tariff exists with the given id
	 */
	public static UserTariff get(long id) {
		UserTariff userTariff = null;
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(URI_CONTENT_PROVIDER, null, "_id=? ",
				new String[] { Long.toString(id) }, null);
		// Returns only the first matching row, or null when no row has this id.
		if (cursor.moveToFirst()) {
			userTariff = new UserTariff();
			userTariff.prepareGet(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return userTariff;
	}

	public static UserTariff getDefaultValues() {
		UserTariff userTariff = new UserTariff();
		userTariff.networkInterfaceId = NetworkInterface.getMobileNetworkInterface().getId();
		userTariff.billingDate = 1;
		userTariff.checked = false;
		userTariff.tariff = Tariff.getDefaultValues();

		return userTariff;
	}

	public static UserTariff getEnabled() {
		UserTariff userTariff = null;
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(URI_CONTENT_PROVIDER, null, COLUMN_checked + "=1 ", null, null);
		// UserTariffs.setChecked leaves at most one row checked, so finding more than one throws
		// instead of picking one.
		if (cursor.getCount() > 1) {
			throw new IllegalArgumentException("there is more than 1 tariff is enabled");
		}
		if (cursor.moveToFirst()) {
			userTariff = new UserTariff();
			userTariff.prepareGet(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return userTariff;
	}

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
		values.put(COLUMN_networkInterfaceId, networkInterfaceId);
		values.put(COLUMN_billingDate, billingDate);
		values.put(COLUMN_checked, checked);

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutput oout;
		try {
			oout = new ObjectOutputStream(bout);
			oout.writeObject(tariff);
			oout.close();
		} catch (IOException e) {
			Log.e(Consts.LOG_TAG, e.getMessage(), e);
		}

		values.put(COLUMN_tariff, bout.toByteArray());
	}

	@Override
	protected void prepareGet(Cursor cursor) {
		super.prepareGet(cursor);

		networkInterfaceId = cursor.getInt(cursor.getColumnIndex(COLUMN_networkInterfaceId));
		billingDate = cursor.getInt(cursor.getColumnIndex(COLUMN_billingDate));
		checked = toBool(cursor.getInt(cursor.getColumnIndex(COLUMN_checked)));

		byte[] tariffBlob = cursor.getBlob(cursor.getColumnIndex(COLUMN_tariff));
		ObjectInput in;
		try {
			in = new ObjectInputStream(new ByteArrayInputStream(tariffBlob));
			tariff = (Tariff) in.readObject();
		} catch (Exception e) {
			Log.e(Consts.LOG_TAG, e.getMessage(), e);
		}
	}

	@Override
	public void delete() {
		// Deletes by appending the id to the table URI instead of passing a selection.
		Uri uri = getUriByPK(getId());
		ContentResolver cr = getContentResolver();
		cr.delete(uri, null, null);
	}

	@Override
	public void save() {
		save(URI_CONTENT_PROVIDER);
	}

	public void update() {
		update(URI_CONTENT_PROVIDER);
	}

	public void saveOrUpdate() {
		// A negative id is treated as unsaved and inserted; otherwise the existing row is updated.
		if (getId() < 0) {
			save();
		} else {
			update();
		}
	}

	public void setTariff(Tariff tariff) {
		this.tariff = tariff;
	}

	public Tariff getTariff() {
		return tariff;
	}

	public int getBillingDate() {
		return billingDate;
	}

	public void setBillingDate(int billingDate) {
		this.billingDate = billingDate;
	}

	public long getNetworkInterfaceId() {
		return networkInterfaceId;
	}

	public void setNetworkInterfaceId(long networkInterfaceId) {
		this.networkInterfaceId = networkInterfaceId;
	}

	/**
	 * There is no setter for this flag here; rows get it from UserTariffs.setChecked, and
	 * prepareGet reads it back.
	 */
	public boolean isChecked() {
		return checked;
	}

}
