/*
 * Holds the table name, provider URI and schema columns for widget settings. Unlike the alarm
 * table, the id column uses the non-autoincrement primary key type, because each row's key is the
 * widget id supplied by the caller.
 */
package com.norvolin.wirelessmonitor.data;

import android.net.Uri;

import com.norvolin.wirelessmonitor.ArraysUtil;
import com.norvolin.wirelessmonitor.Consts;

public interface ConfigureDB {

	String TABLE_NAME = "configure";
    Uri URI_CONTENT_PROVIDER = Uri.withAppendedPath(Consts.URI_CONTENT_PROVIDER, TABLE_NAME);

    
    String COLUMN_enableTotal = "enableTotal";
    String COLUMN_enableWifi = "enableWifi";
    String COLUMN_enableMobile = "enableMobile";

    
    /**
     * Index-aligned with COLUMN_NAMES_APPEND; the booleans are stored as integers.
     */
    static final String[] COLUMN_TYPES_APPEND = {
        "integer",        // enableTotal
        "integer",        // enableWifi
        "integer"         // enableMobile
        };
    static final String[] COLUMN_NAMES_APPEND = {
        COLUMN_enableTotal,
        COLUMN_enableWifi,
        COLUMN_enableMobile
        };
    
    String[] COLUMN_TYPES = ArraysUtil.arrayMerge(new String[][] {DataObject.COLUMN_TYPES_NO_AUTOINCREMENT, COLUMN_TYPES_APPEND});
    
    String[] COLUMN_NAMES = ArraysUtil.arrayMerge(new String[][] {DataObject.COLUMN_NAMES, COLUMN_NAMES_APPEND});

	
}
