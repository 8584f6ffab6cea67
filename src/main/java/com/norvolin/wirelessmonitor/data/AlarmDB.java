/*
 * Declares the alarm table's name, content-provider URI and column names, plus the SQLite types
 * used to build the table. COLUMN_NAMES and COLUMN_TYPES are the shared id column merged in front
 * of the alarm columns. The two APPEND arrays must therefore stay the same length and in the same
 * order.
 */
package com.norvolin.wirelessmonitor.data;

import android.net.Uri;

import com.norvolin.wirelessmonitor.ArraysUtil;
import com.norvolin.wirelessmonitor.Consts;

public interface AlarmDB {

	String TABLE_NAME = "alarm";
    Uri URI_CONTENT_PROVIDER = Uri.withAppendedPath(Consts.URI_CONTENT_PROVIDER, TABLE_NAME);

    
    String COLUMN_period = "period";
    String COLUMN_calType = "calType";
    String COLUMN_connection = "connection";
    String COLUMN_flowUnit = "flowUnit";
    String COLUMN_value = "value";
    
    String COLUMN_enabled = "enabled";
    String COLUMN_lastAlarm = "lastAlarm";
    String COLUMN_autoCreated = "autoCreated";
    
    
    /**
     * Position i gives the SQLite type of COLUMN_NAMES_APPEND[i]; the enum fields are text, and
     * the booleans and lastAlarm are integers.
     */
    static final String[] COLUMN_TYPES_APPEND = {
        "text",        // period
        "text",        // calType
        "text",        // connection
        "text",        // flowUnit
        "real",        // value
        
        "integer",     // enabled
        "integer",     // lastAlarm
        "integer",     // autoCreated
        };
    static final String[] COLUMN_NAMES_APPEND = {
        COLUMN_period,
        COLUMN_calType,
        COLUMN_connection,
        COLUMN_flowUnit,
        COLUMN_value,

        COLUMN_enabled,
        COLUMN_lastAlarm,
        COLUMN_autoCreated
        };
    
    /**
     * The id type comes from DataObject.COLUMN_TYPES, the autoincrement form, so new alarms get
     * their id from the database.
     */
    String[] COLUMN_TYPES = ArraysUtil.arrayMerge(new String[][] {DataObject.COLUMN_TYPES, COLUMN_TYPES_APPEND});
    
    String[] COLUMN_NAMES = ArraysUtil.arrayMerge(new String[][] {DataObject.COLUMN_NAMES, COLUMN_NAMES_APPEND});

}
