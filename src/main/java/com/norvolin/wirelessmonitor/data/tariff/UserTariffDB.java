/*
 * Declares the user_tariff table name, its content-provider URI, and the four columns it adds to
 * DataObject's base columns. Each type array lines up by position with its name array.
 */
package com.norvolin.wirelessmonitor.data.tariff;

import android.net.Uri;

import com.norvolin.wirelessmonitor.ArraysUtil;
import com.norvolin.wirelessmonitor.Consts;
import com.norvolin.wirelessmonitor.data.DataObject;

public interface UserTariffDB {

	static final String TABLE_NAME = "user_tariff";

	static final Uri URI_CONTENT_PROVIDER = Uri.withAppendedPath(Consts.URI_CONTENT_PROVIDER, TABLE_NAME);

	static final String COLUMN_networkInterfaceId = "networkInterfaceId";
	static final String COLUMN_billingDate = "billingDate";
	static final String COLUMN_checked = "checked";
	static final String COLUMN_tariff = "tariff";

	/**
	 * Types match COLUMN_NAMES_APPEND position by position; the blob holds the serialized Tariff.
	 */
	public static final String[] COLUMN_TYPES_APPEND = { "integer", "integer", "integer", "blob" };
	public static final String[] COLUMN_NAMES_APPEND = { COLUMN_networkInterfaceId, COLUMN_billingDate,
			COLUMN_checked, COLUMN_tariff };

	/**
	 * Both merges put DataObject's columns first, so the type and name arrays must keep the same
	 * order.
	 */
	public static final String[] COLUMN_TYPES = ArraysUtil.arrayMerge(DataObject.COLUMN_TYPES, COLUMN_TYPES_APPEND);
	public static final String[] COLUMN_NAMES = ArraysUtil.arrayMerge(DataObject.COLUMN_NAMES, COLUMN_NAMES_APPEND);
}
