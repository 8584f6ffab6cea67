/*
 * Holds the column names, table names and provider URIs shared by the per-network traffic tables
 * for hours, days and months, plus the merged column and type lists that describe those tables.
 */
package com.norvolin.wirelessmonitor.data;

import android.net.Uri;

import com.norvolin.wirelessmonitor.ArraysUtil;
import com.norvolin.wirelessmonitor.Consts;

public interface TrafficNetworkCommonDB {

	String COLUMN_networkInterfaceId = "networkInterfaceId";
	String COLUMN_start = "start";
	String COLUMN_end = "end";
	String COLUMN_updated = "updated";
	String COLUMN_roaming = "roaming";
	String COLUMN_rx = "rx";
	String COLUMN_tx = "tx";
	
	String TABLE_NAME_HOUR = "traffic_network_hour"; // Traffic per hour.
	String TABLE_NAME_DAY = "traffic_network_day"; // Traffic per day.
	String TABLE_NAME_MONTH = "traffic_network_month"; // Traffic per month.
	
	/**
	 * Each table URI is the provider's base URI with the table name appended.
	 */
	Uri URI_CONTENT_PROVIDER_HOUR = Uri.withAppendedPath(Consts.URI_CONTENT_PROVIDER, TABLE_NAME_HOUR);
	Uri URI_CONTENT_PROVIDER_DAY = Uri.withAppendedPath(Consts.URI_CONTENT_PROVIDER, TABLE_NAME_DAY);
	Uri URI_CONTENT_PROVIDER_MONTH = Uri.withAppendedPath(Consts.URI_CONTENT_PROVIDER, TABLE_NAME_MONTH);
	
	/**
	 * The no-notify variants add the query parameter notify=false to the same table URI.
	 */
	Uri URI_CONTENT_PROVIDER_NO_NOTIFY_HOUR = Uri.parse(URI_CONTENT_PROVIDER_HOUR.toString() + "?notify=false");
	Uri URI_CONTENT_PROVIDER_NO_NOTIFY_DAY = Uri.parse(URI_CONTENT_PROVIDER_DAY.toString() + "?notify=false");
	Uri URI_CONTENT_PROVIDER_NO_NOTIFY_MONTH = Uri.parse(URI_CONTENT_PROVIDER_MONTH.toString() + "?notify=false");
	
	
	

	/**
	 * These are the columns added on top of DataObject's own. COLUMN_TYPES_APPEND matches them
	 * index for index, and all seven are integers, the roaming flag included.
	 */
	String[] COLUMN_NAMES_APPEND = new String[]{
		COLUMN_networkInterfaceId,
		COLUMN_start,
		COLUMN_end,
		COLUMN_updated,
		COLUMN_roaming,
		COLUMN_rx,
		COLUMN_tx,
	};
	
	String[] COLUMN_TYPES_APPEND = new String[]{
		"integer",
		"integer",
		"integer",
		"integer",
		"integer",
		"integer",
		"integer",
	};
	
	/**
	 * Both merges put DataObject's entries first, so the appended types keep lining up with their
	 * names.
	 */
	String[] COLUMN_TYPES = ArraysUtil.arrayMerge(new String[][]{
			DataObject.COLUMN_TYPES, 
			COLUMN_TYPES_APPEND, 
		});
	
	String[] COLUMN_NAMES = ArraysUtil.arrayMerge(new String[][]{
			DataObject.COLUMN_NAMES, 
			COLUMN_NAMES_APPEND, 
		});
}
