/*
 * Holds the shared id column name and its two SQLite type forms, autoincrement or plain primary
 * key. Each table merges these in front of its own columns.
 */
package com.norvolin.wirelessmonitor.data;

public interface DataObjectDB {

    String COLUMN_id = "_id";

    // sqlite common
    
    static final String[] COLUMN_TYPES = {
    	"integer primary key autoincrement"         // id
    };
    
    static final String[] COLUMN_TYPES_NO_AUTOINCREMENT = {
    	"integer primary key"         // id
    };
    
    static final String[] COLUMN_NAMES = { 
    	COLUMN_id
       };
    
    //end sqlite common
}
