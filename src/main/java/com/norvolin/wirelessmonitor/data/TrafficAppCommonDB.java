/*
 * Constants for the per-app traffic tables at hour, day, month and year granularity. They give the
 * table names, the content-provider URIs formed by appending each name to
 * Consts.URI_CONTENT_PROVIDER, variants carrying notify=false as a query parameter, and the column
 * names with their SQL types.
 */
package com.norvolin.wirelessmonitor.data;

import android.net.Uri;

import com.norvolin.wirelessmonitor.ArraysUtil;
import com.norvolin.wirelessmonitor.Consts;

public interface TrafficAppCommonDB {
	String TABLE_NAME_HOUR = "traffic_app_hour";
	String TABLE_NAME_DAY = "traffic_app_day";
	String TABLE_NAME_MONTH = "traffic_app_month";
	String TABLE_NAME_YEAR = "traffic_app_year";
	Uri URI_CONTENT_PROVIDER_HOUR = Uri.withAppendedPath(Consts.URI_CONTENT_PROVIDER,
			TrafficAppCommonDB.TABLE_NAME_HOUR);
	Uri URI_CONTENT_PROVIDER_DAY = Uri.withAppendedPath(Consts.URI_CONTENT_PROVIDER,
			TrafficAppCommonDB.TABLE_NAME_DAY);
	Uri URI_CONTENT_PROVIDER_MONTH = Uri.withAppendedPath(Consts.URI_CONTENT_PROVIDER,
			TrafficAppCommonDB.TABLE_NAME_MONTH);
	Uri URI_CONTENT_PROVIDER_YEAR = Uri.withAppendedPath(Consts.URI_CONTENT_PROVIDER,
			TrafficAppCommonDB.TABLE_NAME_YEAR);
	
	/**
	 * These copy the base URIs through qualified references, so they must stay declared after
	 * them: interface fields initialise in textual order, and a base URI declared later would
	 * still be null here.
	 */
	Uri URI_CONTENT_PROVIDER_NO_NOTIFY_HOUR = Uri.parse(
			TrafficAppCommonDB.URI_CONTENT_PROVIDER_HOUR.toString() + "?notify=false");
	Uri URI_CONTENT_PROVIDER_NO_NOTIFY_DAY = Uri.parse(
			TrafficAppCommonDB.URI_CONTENT_PROVIDER_DAY.toString() + "?notify=false");
	Uri URI_CONTENT_PROVIDER_NO_NOTIFY_MONTH = Uri.parse(
			TrafficAppCommonDB.URI_CONTENT_PROVIDER_MONTH.toString() + "?notify=false");
	Uri URI_CONTENT_PROVIDER_NO_NOTIFY_YEAR = Uri.parse(
			TrafficAppCommonDB.URI_CONTENT_PROVIDER_YEAR.toString() + "?notify=false");
	
	String COLUMN_uid = "uid";
	String COLUMN_start = "start";
	String COLUMN_end = "end";
	String COLUMN_updated = "updated";
	String COLUMN_systemApp = "systemApp";
	String COLUMN_roaming = "roaming";
	String COLUMN_rx = "rx";
	String COLUMN_tx = "tx";
	
	/**
	 * Parallel to COLUMN_TYPES_APPEND: the two arrays hold eight entries each in the same order,
	 * and each name pairs with the type at the same index, so adding or moving a column means
	 * editing both.
	 */
	public String[] COLUMN_NAMES_APPEND = {
		TrafficAppCommonDB.COLUMN_uid,
		TrafficAppCommonDB.COLUMN_start,
		TrafficAppCommonDB.COLUMN_end,
		TrafficAppCommonDB.COLUMN_updated,
		TrafficAppCommonDB.COLUMN_systemApp,
		TrafficAppCommonDB.COLUMN_roaming,
		TrafficAppCommonDB.COLUMN_rx,
		TrafficAppCommonDB.COLUMN_tx,
	};
	
	public String[] COLUMN_TYPES_APPEND = {
		"integer",
		"integer",
		"integer",
		"integer",
		"integer",
		"integer",
		"integer",
		"integer",
	};
	
	/**
	 * The full lists put DataObject's base columns first and this interface's columns after them.
	 * Names and types are merged in the same order, so their indexes still line up.
	 */
	public String[] COLUMN_TYPES =
			ArraysUtil.arrayMerge(new String[][] { DataObject.COLUMN_TYPES,
													TrafficAppCommonDB.COLUMN_TYPES_APPEND });
	public String[] COLUMN_NAMES =
			ArraysUtil.arrayMerge(new String[][] { DataObject.COLUMN_NAMES,
											       TrafficAppCommonDB.COLUMN_NAMES_APPEND });
}
