package com.norvolin.wirelessmonitor.graphics;

public class PathItem {
	
	public int mStarX;
	public int mStarY;
	public int mEndX;
	public int mEndY;
	
	public PathItem(int starX, int starY, int endX, int endY) {
		this.mStarX = starX;
		this.mStarY = starY;
		this.mEndX = endX;
		this.mEndY = endY;
	}

}
