package com.norvolin.wirelessmonitor.data;

import android.net.Uri;

import com.norvolin.wirelessmonitor.ArraysUtil;
import com.norvolin.wirelessmonitor.Consts;

public interface TrafficAppRawDB
{
    ////
    ///  constants
    //
    ///  public
    String TABLE_NAME = "traffic_app_raw";

    /** Database columns. */
    // traffic definition
    String COLUMN_uid = "uid";          // user id
    // flags
    String COLUMN_systemApp = "systemApp";
    String COLUMN_roaming = "roaming";
    // values
    String COLUMN_rx = "rx";
    String COLUMN_tx = "tx";

    // traffic status time interval
    String COLUMN_start = "start";
    String COLUMN_end = "end";

    /**
     * Parallel to COLUMN_TYPES_APPEND: each type belongs to the name at the same index, so add or
     * reorder entries in both together.
     */
    String[] COLUMN_NAMES_APPEND = new String[]
    {
        // traffic definition
        COLUMN_uid,
        // flags
        COLUMN_systemApp, COLUMN_roaming,
        // values
        COLUMN_rx, COLUMN_tx,
        // traffic status time interval
        COLUMN_start, COLUMN_end,
    };

    String[] COLUMN_TYPES_APPEND = new String[]
    {
        // traffic definition
        "integer",  // uid which should be unique
        // flags
        "integer", "integer",   // systemApp, roaming
        // values
        "integer", "integer",   // rx, tx
        // traffic status time interval
        "integer", "integer",   // start, end
    };

    /**
     * Both merges put DataObject's columns first, keeping names and types aligned.
     */
    String[] COLUMN_TYPES = ArraysUtil.<String>arrayMerge(
            new String[][] { DataObject.COLUMN_TYPES, COLUMN_TYPES_APPEND });
    String[] COLUMN_NAMES = ArraysUtil.<String>arrayMerge(
            new String[][] { DataObject.COLUMN_NAMES, COLUMN_NAMES_APPEND });

    Uri URI_CONTENT_PROVIDER = Uri.withAppendedPath(Consts.URI_CONTENT_PROVIDER, TABLE_NAME);
    /**
     * Built by string concatenation, so the base URI must not carry a query of its own.
     */
    Uri URI_CONTENT_PROVIDER_NO_NOTIFY =
            Uri.parse(URI_CONTENT_PROVIDER + "?notify=false");
}
