/*
 * Defines the raw traffic table: its name, its provider URIs and its column schema. The full name
 * and type arrays join DataObject's base columns with the six columns declared here.
 */
package com.norvolin.wirelessmonitor.data;

import android.net.Uri;

import com.norvolin.wirelessmonitor.ArraysUtil;
import com.norvolin.wirelessmonitor.Consts;

public interface TrafficNetworkRawDB
{
	static final String TABLE_NAME = "traffic_network_raw";
	static final Uri URI_CONTENT_PROVIDER = Uri.withAppendedPath(Consts.URI_CONTENT_PROVIDER, TABLE_NAME);
	/**
	 * The same table URI with the query notify=false, which TrafficNetworkRaw uses for save and
	 * delete.
	 */
	static final Uri URI_CONTENT_PROVIDER_NO_NOTIFY = Uri
		.parse(URI_CONTENT_PROVIDER.toString() + "?notify=false");

	static final String COLUMN_networkInterfaceId = "networkInterfaceId";
	static final String COLUMN_roaming = "roaming";
	static final String COLUMN_rx = "rx";
	static final String COLUMN_tx = "tx";
	static final String COLUMN_start = "start";
	static final String COLUMN_end = "end";

	/**
	 * The name and type arrays are parallel, so the entry at index i of each describes the same
	 * column. Adding a column means adding to both.
	 */
	static final String[] COLUMN_NAMES_APPEND = new String[] {
		COLUMN_networkInterfaceId,
		COLUMN_roaming,
		COLUMN_rx,
		COLUMN_tx,
		COLUMN_start,
		COLUMN_end };
	static final String[] COLUMN_TYPES_APPEND = new String[] {
		"integer",
		"integer",
		"integer",
		"integer",
		"integer",
		"integer" };
	static final String[] COLUMN_TYPES = ArraysUtil.arrayMerge(DataObject.COLUMN_TYPES, COLUMN_TYPES_APPEND);
	static final String[] COLUMN_NAMES = ArraysUtil.arrayMerge(DataObject.COLUMN_NAMES, COLUMN_NAMES_APPEND);
}
