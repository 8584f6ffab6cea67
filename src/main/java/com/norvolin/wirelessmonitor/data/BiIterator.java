/*
 * Cursor-style navigation in both directions, with ends and size.
 */
package com.norvolin.wirelessmonitor.data;

public interface BiIterator<T> {

	T first();
	
	T last();
	
	T next();

	T previous();
	
	boolean hasNext();

	boolean hasPrevious();
	
	int size();	
}
