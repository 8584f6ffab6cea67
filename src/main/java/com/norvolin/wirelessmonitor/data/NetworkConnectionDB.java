/*
 * Defines the schema constants for the network_connection table: its table name, the content
 * provider URIs that address it, and the per-connection column names and SQL types. The full
 * column lists are built by placing this table's seven columns after the common columns from
 * DataObject, so names and types stay aligned by position.
 */
package com.norvolin.wirelessmonitor.data;

import android.net.Uri;

import com.norvolin.wirelessmonitor.ArraysUtil;
import com.norvolin.wirelessmonitor.Consts;

public interface NetworkConnectionDB
{
    public static final String TABLE_NAME = "network_connection";
    public static final Uri URI_CONTENT_PROVIDER = Uri.withAppendedPath(Consts.URI_CONTENT_PROVIDER, TABLE_NAME);
    /**
     * This is the same table address with a notify=false query parameter added, for callers that
     * want to pass that flag to the provider.
     */
    public static final Uri URI_CONTENT_PROVIDER_NO_NOTIFY = Uri.parse(URI_CONTENT_PROVIDER.toString() + "?notify=false");
    
    public static final String COLUMN_networkInterfaceId = "networkInterfaceId";
    public static final String COLUMN_created = "created";
    public static final String COLUMN_updated = "updated";
    public static final String COLUMN_baseRx = "baseRx";
    public static final String COLUMN_baseTx = "baseTx";
    public static final String COLUMN_rx = "rx";
    public static final String COLUMN_tx = "tx";

    public static final String[] COLUMN_NAMES_APPEND = new String[]
    {
        COLUMN_networkInterfaceId,
        COLUMN_created,
        COLUMN_updated,
        COLUMN_baseRx,
        COLUMN_baseTx,
        COLUMN_rx,
        COLUMN_tx
    };
    
    /**
     * Each entry must match the name at the same position in COLUMN_NAMES_APPEND, so there are
     * exactly seven here, all integers.
     */
    public static final String[] COLUMN_TYPES_APPEND = new String[]
    {
        "integer",
        "integer",
        "integer",
        "integer",
        "integer",
        "integer",
        "integer"
    };

    public static final String[] COLUMN_TYPES = ArraysUtil.arrayMerge(new String[][] {DataObject.COLUMN_TYPES, COLUMN_TYPES_APPEND});
    public static final String[] COLUMN_NAMES = ArraysUtil.arrayMerge(new String[][] {DataObject.COLUMN_NAMES, COLUMN_NAMES_APPEND});
}
