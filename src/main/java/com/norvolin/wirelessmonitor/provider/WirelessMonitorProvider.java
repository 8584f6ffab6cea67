package com.norvolin.wirelessmonitor.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.norvolin.wirelessmonitor.Consts;

/**
 * Content provider of WirelessMonitor
 * 
 * <br/>
 * When the target table is not found, <br/>
 * URI Matcher would call overrideable method doSpecialXXXX(...), <br/>
 * in order to subclass can do special things for overrided provider. <br/>
 */
public class WirelessMonitorProvider extends ContentProvider {

	private static final String DATABASE_NAME = "wireless_monitor.db";

	private static final int DB_VERSION = 1;

	private static final UriMatcher URL_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	public static final int URI_MATCH_CODE_TABLE = 1;

	/**
	 * Query parameter of the content uri. If it is set to anything other than
	 * true, the provider won't send a notify information after database
	 * modification.
	 * <br/>
	 * Default value is true.
	 */
	public static final String PARAMETER_NOTIFY = "notify";

	private SQLiteOpenHelper dbOpenHelper;

	/**
	 * Table operation arguments class. Then associated {@link Uri} of matched
	 * data.
	 */
	static class TableArguments {
		public final String table;
		public final String[] args;
		public final String where;

		TableArguments(Uri url) {
			if (url.getPathSegments().size() > 0) {
				String temp = url.getPathSegments().get(0);
				if (temp.contains("?")) {
					temp = temp.substring(0, temp.indexOf("?"));
				}

				table = temp;
				args = url.getPathSegments().toArray(new String[0]);
			} else {
				throw new UnsupportedOperationException("no table found: "
						+ url);
			}

			if (url.getPathSegments().size() == 2) {
				where = "_id=" + ContentUris.parseId(url);
			} else {
				where = null;
			}
		}
	}

	@Override
	public boolean onCreate() {
		try {
			dbOpenHelper = new DbHelper(this.getContext(), DATABASE_NAME, null,
					DB_VERSION);

			return true;
		} catch (Exception e) {
			Log.w(Consts.LOG_TAG, e.getMessage(), e);
			return false;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		TableArguments tableArgum = macthTable(uri);
		if (tableArgum == null) {
			// null means no table is found now.
			return doSpecialInsert(uri, values);
		}

		SQLiteDatabase writableDB = dbOpenHelper.getWritableDatabase();

		Uri rst = null;
		long lastId = writableDB.insert(tableArgum.table, "", values);
		if (lastId > 0) {
			rst = ContentUris.withAppendedId(uri, lastId);

			// Notify any watchers of the change
			this.sendNotify(uri);
		}

		return rst;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		TableArguments tableArgum = macthTable(uri);
		if (null == tableArgum) {
			return doSpecialDelete(uri, selection, selectionArgs);
		}

		SQLiteDatabase writableDB = dbOpenHelper.getWritableDatabase();

		int rst;
		if (tableArgum.where != null) {

			rst = writableDB.delete(tableArgum.table, tableArgum.where, null);
		} else {
			rst = writableDB.delete(tableArgum.table, selection, selectionArgs);
		}

		// Notify any watchers of the change, if someone be delete.
		if (rst > 0) {
			this.sendNotify(uri);
		}

		return rst;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		TableArguments tableArgum = macthTable(uri);
		if (null == tableArgum) {
			return null;
		}

		SQLiteDatabase readableDB = dbOpenHelper.getReadableDatabase();

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(tableArgum.table);

		Cursor c;
		if (tableArgum.where != null) {
			c = qb.query(readableDB, projection, tableArgum.where, null, null,
					null, null);
		} else {
			c = qb.query(readableDB, projection, selection, selectionArgs,
					null, null, sortOrder);
		}

		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		TableArguments tableArgum = macthTable(uri);
		if (null == tableArgum) {
			return doSpecialUpdate(uri, values, selection, selectionArgs);
		}

		SQLiteDatabase writableDB = dbOpenHelper.getWritableDatabase();

		int rst = 0;
		if (tableArgum.where != null) {
			rst = writableDB.update(tableArgum.table, values, tableArgum.where,
					null);
		} else {
			rst = writableDB.update(tableArgum.table, values, selection,
					selectionArgs);
		}

		// Notify any watchers of the change, if modify one or more rows
		if (rst > 0) {
			this.sendNotify(uri);
		}

		return rst;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Check if the uri addresses a plain table. Subclass can reset the override
	 * logic, or provide some special logic for other content request.
	 * 
	 * @param uri
	 *            Original content {@link Uri}.
	 * @return If it's a normal content request. <code>null</code> means there
	 *         is no table, the doSpecialXXXX methods handle the request.
	 */
	public TableArguments macthTable(Uri uri) {

		if (URL_MATCHER.match(uri) == UriMatcher.NO_MATCH) {
			return new TableArguments(uri);
		}

		return null;
	}

	/**
	 * Content insert method, which content uri is not a table.
	 * 
	 * @param uri
	 *            Original content {@link Uri}.
	 * @return
	 */
	public Uri doSpecialInsert(Uri uri, ContentValues values) {
		URL_MATCHER.match(uri);
		return null;
	}

	/**
	 * @see #doSpecialInsert(Uri, ContentValues)
	 * @return -1 by default.
	 */
	public int doSpecialDelete(Uri uri, String selection,
			String[] selectionArgs) {
		URL_MATCHER.match(uri);
		return -1;
	}

	/**
	 * @see #doSpecialInsert(Uri, ContentValues)
	 * @return -1 by default.
	 */
	public int doSpecialUpdate(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		URL_MATCHER.match(uri);
		return -1;
	}

	/**
	 * If a query string ?notify=false was added to the Uri, don't send a
	 * notification to listeners.
	 * 
	 * @param uri
	 *            {@link Uri} the operate target
	 */
	private void sendNotify(Uri uri) {
		String notify = uri.getQueryParameter(PARAMETER_NOTIFY);
		if (notify == null || "true".equals(notify)) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
	}

}
