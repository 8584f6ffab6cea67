/*
 * Opens the application's SQLite database through SQLiteOpenHelper and, when the database is first
 * created, builds every table listed in a static table of name, column names and column types.
 * onCreate first drops each listed table. It then asks DBUtility for each CREATE statement and
 * runs it, skipping entries whose column and type arrays differ in length. Once the tables exist
 * it raises the traffic-statistics reset flag in MonitorUtil. onUpgrade is empty, so a higher
 * version number changes nothing in the existing schema.
 */
package com.norvolin.wirelessmonitor.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norvolin.wirelessmonitor.Consts;
import com.norvolin.wirelessmonitor.MonitorUtil;
import com.norvolin.wirelessmonitor.data.AlarmDB;
import com.norvolin.wirelessmonitor.data.ConfigureDB;
import com.norvolin.wirelessmonitor.data.NetworkConnectionDB;
import com.norvolin.wirelessmonitor.data.NetworkInterfaceDB;
import com.norvolin.wirelessmonitor.data.TrafficAppCommonDB;
import com.norvolin.wirelessmonitor.data.TrafficAppRawDB;
import com.norvolin.wirelessmonitor.data.TrafficNetworkCommonDB;
import com.norvolin.wirelessmonitor.data.TrafficNetworkRawDB;
import com.norvolin.wirelessmonitor.data.tariff.UserTariffDB;

public class DbHelper extends SQLiteOpenHelper {

	// Database create objects
	// database objects array [table name, columns array, type definition array]
	private static final Object DBObjects[][] = {
			{ 
				"network_interface", 
				NetworkInterfaceDB.COLUMN_NAMES, 
				NetworkInterfaceDB.COLUMN_TYPES 
			},
			{ 
				"configure", 
				ConfigureDB.COLUMN_NAMES, 
				ConfigureDB.COLUMN_TYPES 
			},
			{ 
				"alarm", 
				AlarmDB.COLUMN_NAMES,
				AlarmDB.COLUMN_TYPES 
			}, 
			{ 
				"traffic_app_raw", 
				TrafficAppRawDB.COLUMN_NAMES,
				TrafficAppRawDB.COLUMN_TYPES 
			}, 
			{ 
				"traffic_app_hour",
				TrafficAppCommonDB.COLUMN_NAMES,
				TrafficAppCommonDB.COLUMN_TYPES 
			}, 
			{ 
				"traffic_app_day",
				TrafficAppCommonDB.COLUMN_NAMES,
				TrafficAppCommonDB.COLUMN_TYPES 
			}, 
			{ 
				"traffic_app_month",
				TrafficAppCommonDB.COLUMN_NAMES,
				TrafficAppCommonDB.COLUMN_TYPES 
			}, 
			{ 
				"traffic_app_year",
				TrafficAppCommonDB.COLUMN_NAMES,
				TrafficAppCommonDB.COLUMN_TYPES 
			}, 
			{ 
				"traffic_network_raw",
				TrafficNetworkRawDB.COLUMN_NAMES,
				TrafficNetworkRawDB.COLUMN_TYPES 
			}, 
			{ 
				"traffic_network_hour",
				TrafficNetworkCommonDB.COLUMN_NAMES,
				TrafficNetworkCommonDB.COLUMN_TYPES 
			}, 
			{ 
				"traffic_network_day",
				TrafficNetworkCommonDB.COLUMN_NAMES,
				TrafficNetworkCommonDB.COLUMN_TYPES 
			}, 
			{ 
				"traffic_network_month",
				TrafficNetworkCommonDB.COLUMN_NAMES,
				TrafficNetworkCommonDB.COLUMN_TYPES 
			},
			{ 
				"user_tariff",
				UserTariffDB.COLUMN_NAMES,
				UserTariffDB.COLUMN_TYPES 
			},
			{ 
				"network_connection",
				NetworkConnectionDB.COLUMN_NAMES,
				NetworkConnectionDB.COLUMN_TYPES
			}
	};

	/**
	 * Constructor of DB Helper
	 * 
	 * @param context
	 *            The context of this application
	 * @param name
	 *            The database name
	 * @param factory
	 * @param version
	 *            The database version
	 */
	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// SQLiteOpenHelper opens the file lazily. onCreate below runs only when no database with
		// this name exists yet, on the first getReadableDatabase or getWritableDatabase call.
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A SQLException on any statement skips the remaining drops and creates and is only
		// logged. The reset flag then stays unset, and onCreate still returns normally.
		try {
			// delete tables first
			for (Object[] dbObject : DBObjects) {
				// Dropping first means the create loop starts from empty tables even if tables
				// with these names are already in the file.
				db.execSQL("DROP TABLE IF EXISTS " + dbObject[0]);
			}

			// create tables
			for (Object[] dbObject : DBObjects) {
				// Each entry must be ordered as name, column names, type definitions, or these
				// casts throw ClassCastException. The hour, day, month and year traffic tables
				// share one column layout.
				String sql = DBUtility.generateCreateTableSql((String)dbObject[0],(String[])dbObject[1], (String[])dbObject[2]);
				// A null statement means the entry's arrays differ in length. That table is
				// skipped while the others are still created.
				if (null == sql) {
					continue;
				} else {
					db.execSQL(sql);
				}
			}
			
			// set traffic statistics has been reseted
			MonitorUtil.setTrafficStatsResetFlag(true);

		} catch (SQLException e) {
			Log.w(Consts.LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Left empty, so raising the version keeps all existing tables and data and adds no new
	 * tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
