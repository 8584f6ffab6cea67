/*
 * Walks user_tariff rows through a cursor, building a UserTariff from each row with prepareGet. It
 * also lists every row ordered by _id and marks a single row as the enabled plan.
 */
package com.norvolin.wirelessmonitor.data.tariff;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.norvolin.wirelessmonitor.data.CursorBiIterator;
import com.norvolin.wirelessmonitor.data.DataObject;

public class UserTariffs extends CursorBiIterator<UserTariff> {

	public UserTariffs(Cursor cursor) {
		super(cursor);
	}

	@Override
	public UserTariff cursorToObject() {
		UserTariff userTariff = new UserTariff();
		userTariff.prepareGet(mCursor);
		return userTariff;
	}

	public static UserTariffs listAll() {
		ContentResolver cr = DataObject.getContentResolver();
		Cursor cursor = cr.query(UserTariffDB.URI_CONTENT_PROVIDER, null, null, null, "_id");
		return new UserTariffs(cursor);
	}

	/**
	 * Clears the flag on every row first, then sets it on the one given id, so at most one row
	 * stays checked. Any negative id leaves none checked. The same ContentValues object is reused,
	 * so the second update writes only checked=1.
	 */
	public static void setChecked(long id) {
		ContentResolver cr = DataObject.getContentResolver();

		// reset all tariff to not checked
		ContentValues values = new ContentValues();
		values.put(UserTariff.COLUMN_checked, 0);
		cr.update(UserTariff.URI_CONTENT_PROVIDER, values, null, null);

		if (id > -1) {
			// and now set to checked the only one
			values.put(UserTariff.COLUMN_checked, 1);
			cr.update(UserTariff.URI_CONTENT_PROVIDER, values, "_id=?",
					new String[] { Long.toString(id) });
		}
	}

}
