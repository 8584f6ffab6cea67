/*
 * Builds a CREATE TABLE IF NOT EXISTS statement from parallel arrays of column names and type
 * definitions, logging a warning and returning null when their lengths differ.
 */
package com.norvolin.wirelessmonitor.provider;

import android.util.Log;

import com.norvolin.wirelessmonitor.Consts;

public class DBUtility {

	public static String generateCreateTableSql(String tableName, String[] columns, String[] columnTypeDefinitions) {
		String sql = "";
		String separate = ", ";
		
		if(columns.length != columnTypeDefinitions.length) {
			String message = ("The number of column and type definition for table '"+tableName+"' is not equal.");
			Log.w(Consts.LOG_TAG, message);
			sql = null;
		} else {
			int index = 0;
			for(String column : columns) {
				sql += column + " " + columnTypeDefinitions[index] + separate;
				index++;
			}
			// Every pair was appended with a trailing ", ", so the last separator is cut off. For
			// example, columns {a,b} with types {T1,T2} give "a T1, b T2". An empty column array
			// makes the end index -2 and throws.
			sql = "CREATE TABLE IF NOT EXISTS " +tableName + " ("+sql.substring(0, sql.length()-separate.length())+")";
		}
		
		return sql;
	}
}
