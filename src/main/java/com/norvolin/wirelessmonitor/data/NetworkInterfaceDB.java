/*
 * Holds the network_interface schema constants: the table name, the content provider URI, and four
 * text columns appended after DataObject's common columns. The type and name arrays are matched by
 * position, so adding a column means adding it to both arrays at the same position.
 */
package com.norvolin.wirelessmonitor.data;

import android.net.Uri;

import com.norvolin.wirelessmonitor.ArraysUtil;
import com.norvolin.wirelessmonitor.Consts;

public interface NetworkInterfaceDB
{
    public static final String TABLE_NAME = "network_interface";
    public static final Uri URI_CONTENT_PROVIDER = Uri.withAppendedPath(Consts.URI_CONTENT_PROVIDER, TABLE_NAME);
    
    public static final String COLUMN_networkGroup = "networkGroup";
    public static final String COLUMN_simSerialNumber = "simSerialNumber";
    public static final String COLUMN_mnc = "mnc";
    public static final String COLUMN_mcc = "mcc";

    public static final String[] COLUMN_TYPES_APPEND = new String[]
    {
        "text",    "text",               "text",   "text"
    };

    public static final String[] COLUMN_NAMES_APPEND = new String[]
    {
        COLUMN_networkGroup, COLUMN_simSerialNumber, COLUMN_mnc, COLUMN_mcc
    };
    
    public static final String[] COLUMN_TYPES = ArraysUtil.arrayMerge(new String[][] {DataObject.COLUMN_TYPES, COLUMN_TYPES_APPEND});
    public static final String[] COLUMN_NAMES = ArraysUtil.arrayMerge(new String[][] {DataObject.COLUMN_NAMES, COLUMN_NAMES_APPEND});
}
