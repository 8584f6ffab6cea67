/*
 * Adapts a database cursor into a two-way iterator and a Java Iterable at once. Subclasses only
 * supply cursorToObject, which turns the current row into an object. Movement methods return null
 * instead of throwing when the cursor cannot move. The cursor position is the only iteration
 * state, so every access path shares and moves it.
 */
package com.norvolin.wirelessmonitor.data;

import android.database.Cursor;

import java.util.Iterator;

public abstract class CursorBiIterator<T> implements BiIterator<T>, Iterable<T>, Iterator<T> {

	protected Cursor mCursor;
	
	public CursorBiIterator(Cursor cursor) {
		mCursor = cursor;
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			if (mCursor != null) mCursor.close();
		} finally {
			super.finalize();
		}
	}

	@Override
	public T first() {
		// Each move method returns null when the move fails, for example on an empty cursor.
		return mCursor.moveToFirst() ? cursorToObject() : null;
	}
	
	@Override
	public T last() {
		return mCursor.moveToLast() ? cursorToObject() : null;
	}
	
	@Override
	public T next() {
		return mCursor.moveToNext() ? cursorToObject() : null;
	}

	@Override
	public T previous() {
		return mCursor.moveToPrevious() ? cursorToObject() : null;
	}
	
	@Override
	public boolean hasNext() {
		boolean result;
		
		// Probes by stepping forward, then goes back to where it was.
		int position = mCursor.getPosition();
		result = mCursor.moveToNext();
		mCursor.moveToPosition(position);
		
		return result;
	}

	@Override
	public boolean hasPrevious() {
		boolean result;
		
		int position = mCursor.getPosition();
		result = mCursor.moveToPrevious();
		mCursor.moveToPosition(position);
		
		return result;
	}
	
	@Override
	public int size() {
		return mCursor.getCount();
	}
	

	@Override
	public void remove() {
	}
	

	@Override
	public Iterator<T> iterator() {
		// Rewinds to before the first row so a for-each loop starts at row 0. It returns this same
		// object, so two loops running at once share one position.
		moveTo(-1);
		return this;
	}
	

	public void closeCursor() {
		if (mCursor != null) mCursor.close();
	}
	
	
	public boolean moveTo(int position) {
		// A null cursor, from a query that returned none, reads as no row rather than throwing.
		return (mCursor != null) ? mCursor.moveToPosition(position) : false;
	}
	
	public T moveGet(int position) {
		return moveTo(position) ? cursorToObject() : null;
	}

	public abstract T cursorToObject();

	public Cursor getCursor() {
		return mCursor;
	}
	
	public boolean requery() {
		return mCursor.requery();
	}
}
