/*
 * Iterates every saved widget configuration as Configure objects, using one cursor over the whole
 * configure table in the provider's default order.
 */
package com.norvolin.wirelessmonitor.data;

import android.content.ContentResolver;
import android.database.Cursor;

public class Configures extends CursorBiIterator<Configure> {
	
	public Configures(Cursor cursor) {
		super(cursor);
	}

	@Override
	public Configure cursorToObject() {
		Configure configure = new Configure();
		configure.prepareGet(mCursor);
		return configure;
	}

	public static Configures listAll() {
		ContentResolver cr = DataObject.getContentResolver();
		
		Cursor cursor = cr.query(ConfigureDB.URI_CONTENT_PROVIDER,
								null,
								null,
								null,
								null);
		
		return new Configures(cursor);
	}

}
