/*
 * Holds the start and end coordinates of one segment as public, mutable ints, with no behaviour of
 * its own.
 */
package com.norvolin.wirelessmonitor.graphics;

public class PathItem {
	
	public int mStartX;
	public int mStartY;
	public int mEndX;
	public int mEndY;
	
	public PathItem(int startX, int startY, int endX, int endY) {
		this.mStartX = startX;
		this.mStartY = startY;
		this.mEndX = endX;
		this.mEndY = endY;
	}

}
