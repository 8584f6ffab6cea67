/*
 * Draws a stroked circle at a fixed centre that grows by a fixed step on each draw call and fades
 * as it grows. Callers draw it every frame and drop it once isLive reports false.
 */
package com.norvolin.wirelessmonitor.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;

public class FireFlower {

	private int mSpeed = 5;
	private int mRadius = 0;
	private int mStartX = 0;
	private int mStartY = 0;
	private int mR = 255;
	private int mG = 0;
	private int mB = 0;
	private Paint mPaint;
	
	private static final int MAX_RADIUS = 200;
	
	public FireFlower(int x, int y) {
		mStartX = x;
		mStartY = y;
		mRadius = 30;
		
		mPaint = new Paint();
    	mPaint.setFilterBitmap(true);
    	mPaint.setDither(true);
    	mPaint.setAntiAlias(true);
    	mPaint.setStrokeCap(Paint.Cap.ROUND);
    	mPaint.setStyle(Paint.Style.STROKE);
    	mPaint.setStrokeWidth(10);

	}
	
	// Draws the expanding circle, fading out as the radius grows.
    public void draw(Canvas canvas) {
    	
    	if(mRadius < MAX_RADIUS) {
    		
	    	// Alpha falls linearly with radius. At the starting radius 30 it is 255 -
	    	// (int)(255*30/200.0) = 255 - 38 = 217. At 195 it is 255 - 248 = 7.
	    	int a = 255 - (int)((float)255*mRadius/MAX_RADIUS);
	    	mPaint.setARGB(a, mR, mG, mB);
	        canvas.drawCircle(mStartX, mStartY, mRadius, mPaint);
	
	        // Growth happens only inside the guard, so the radius stops at 200. Starting from 30
	        // in steps of 5, the circle is drawn 34 times (30 to 195) before isLive turns false.
	        mRadius += mSpeed;
    	}
    	
    }
    
    public boolean isLive() {
    	return mRadius < MAX_RADIUS;
    }
}
