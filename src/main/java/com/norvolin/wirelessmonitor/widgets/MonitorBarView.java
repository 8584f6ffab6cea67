/*
 * Draws a progress bar as a View, filling a share of its width equal to mProgress divided by mMax
 * and optionally writing right-aligned text inside the filled part. Drawable bounds are not stored
 * from the setters; onDraw recomputes them from the current progress on every frame, so the
 * setters only store a value and invalidate. Touches are turned into a progress value, clamped in
 * setProgress, and passed on to the listener. In two-value mode, the filled length is split by
 * mPercentage into two drawables drawn side by side.
 */
package com.norvolin.wirelessmonitor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norvolin.wirelessmonitor.R;

public class MonitorBarView extends View
{

    private boolean mNoInvalidate;

    private Drawable mProgressBackground;
    
    private Drawable mProgressBackground_r;
    
    private Drawable mProgressBackground_t;

    private Drawable mbackground;
    private String mText = null;
    private int mPaddingLeft = 0;
    private int mPaddingRight = 0;
    /**
     * Top and bottom padding of 5 keep every drawable inset from the view's vertical edges.
     */
    private int mPaddingTop = 5;
    private int mPaddingBottom = 5;
    /**
     * Gap in pixels between the end of the text and the right edge of the filled bar.
     */
    private int mPaddingTextRight = 10;

    private Paint mTextPaint;

    private int mMax;

    private int mProgress;

    private OnZoomBarChangeListener mOnZoomBarChangeListener;
    private static final int MODE_HORIZONTAL = 0x10;
    private static final int MODE_VERTICAL = 0x11;
    private int mMode = MODE_HORIZONTAL;
    public final static int MODE_SINGLE_VALUE = 0x1000;
    public final static int MODE_TWO_VALUE = 0x1001;
    private int mPreviewMode = MODE_SINGLE_VALUE;
    /**
     * Share of the filled length that the _r drawable covers in two-value mode; the _t drawable
     * covers the rest.
     */
    private float mPercentage = 0.3f;

    public interface OnZoomBarChangeListener
    {
        /**
         * progress is the raw clamped value from 0 to getMax(), not a fraction.
         */
        void onProgressChanged(MonitorBarView bar, float progress);
        void onStartTrackingTouch(MonitorBarView bar);
        void onStopTrackingTouch(MonitorBarView bar);
    }

    public MonitorBarView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initZoomBar(context);
    }

    public MonitorBarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initZoomBar(context);
    }

    public MonitorBarView(Context context)
    {
        super(context);
        initZoomBar(context);
    }

    private void initZoomBar(Context context)
    {
    	// While this flag is true, postInvalidate is a no-op, so redraws are held back until setup
    	// is done.
    	mNoInvalidate = true;
    	mProgressBackground = context.getResources().getDrawable(R.drawable.bar);
    	mProgressBackground_r = context.getResources().getDrawable(R.drawable.bar_r);
    	mProgressBackground_t = context.getResources().getDrawable(R.drawable.bar_t);
    	mTextPaint = new Paint();
    	mTextPaint.setAntiAlias(true);

            mTextPaint.setTextSize(25);
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));        	
            
            mMax = 100;
            mProgress = 0;
            mNoInvalidate = false;
        
    }
    /**
     * Values other than the two public mode constants are ignored, so the previous mode stays.
     */
    public void setPreviewMode(int mode) {
    	switch(mode) {
    	case MODE_SINGLE_VALUE:
    	case MODE_TWO_VALUE:
    		mPreviewMode = mode;
    		break;
    	}
    }
    public void setPercentage(float per) {
    	mPercentage = per;
    }
    public void setProgressBackground(Drawable drawable)
    {
    	synchronized( mProgressBackground ) {
        	mProgressBackground = drawable;
		}
    }
    public void setText(String str) {
    	mText = str;
    }
    public void setOnSeekBarChangeListener(OnZoomBarChangeListener l)
    {
        mOnZoomBarChangeListener = l;
    }

    /**
     * The fraction is taken from mProgress and mMax, and a zero max gives an empty bar instead of
     * a division by zero.
     */
    private void setPointPosition(int progress)
    {
        if (mMax != 0)
            setPointPosition((float) mProgress / (float) mMax);
        else
            setPointPosition(0.0f);
    }

    /**
     * Horizontal example: a width of 200 with zero side padding and progress 0.5 gives a fill of
     * 100; with mPercentage 0.3, _r covers 0 to 30 and _t covers 30 to 100.
     */
    private void setPointPosition(float progress)
    {
        switch (mMode) {
        case MODE_HORIZONTAL:
            int width = (int) ((getWidth() - mPaddingLeft - mPaddingRight) * progress);
            int height = getHeight() / 2;
            if( mProgressBackground != null)
            {
	            mProgressBackground.setBounds(mPaddingLeft, mPaddingTop, mPaddingLeft + width, getHeight() - mPaddingBottom);
            }
            if( mProgressBackground_r != null && mProgressBackground_t != null) {
            	int width2 = (int)(width*mPercentage);
	            mProgressBackground_r.setBounds(mPaddingLeft, mPaddingTop, mPaddingLeft + width2, getHeight() - mPaddingBottom);
	            mProgressBackground_t.setBounds(mPaddingLeft + width2, mPaddingTop, mPaddingLeft + width, getHeight() - mPaddingBottom);
            }
            break;

        case MODE_VERTICAL:
            width = getWidth() / 2;
            height = (int) (getHeight() * progress);
            if( mProgressBackground != null)
            {
	            mProgressBackground.setBounds(mPaddingLeft, mPaddingTop + height, getWidth() - mPaddingRight,
	                    getHeight() - mPaddingBottom);
            }
            if( mProgressBackground_r != null && mProgressBackground_t != null) {
            	// Vertically, _r spans from height2 down to the bottom padding, and _t sits
            	// between height and height2.
            	int height2 = (int)(height*mPercentage);
	            mProgressBackground_r.setBounds(mPaddingLeft, mPaddingTop + height2, getWidth() - mPaddingRight,
	                    getHeight() - mPaddingBottom);
	            mProgressBackground_t.setBounds(mPaddingLeft, mPaddingTop + height, getWidth() - mPaddingRight,
	                    mPaddingTop + height2);
            }
            break;
        }
    }

    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight)
    {
        super.onSizeChanged(width, height, oldwidth, oldheight);
        // Re-fits the bar drawables to the new size, using the current progress.
        setPointPosition(0);

        if (mbackground != null)
            mbackground.setBounds(mPaddingLeft, mPaddingTop, width - mPaddingRight, height
                    - mPaddingBottom);

    }

    /**
     * Being synchronized, this shares the lock with setProgress and setMax, so a frame never runs
     * in the middle of a progress update.
     */
    protected synchronized void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        if (mbackground != null)
            mbackground.draw(canvas);
        // Bounds must be set before drawing, because the bar's size depends on both the current
        // view size and the progress.
        setPointPosition(mProgress);
        
	if(mPreviewMode == MODE_SINGLE_VALUE) {
	        if( mProgressBackground != null )
	        {
	            mProgressBackground.draw(canvas);
	            if( mText != null ) {
	        		Rect barBounds = mProgressBackground.getBounds();
	        		Rect textBounds = new Rect();
	
	        		mTextPaint.getTextBounds(mText,0,mText.length(),textBounds);
	        		int w = textBounds.right-textBounds.left;
	        		int h = textBounds.bottom - textBounds.top;
	        		// textBounds.top is negative (its distance above the baseline), so subtracting it
	        		// turns a centred box into a baseline. For example, a height of 60 with text
	        		// 20 tall and top -18 gives a baseline of 38.
	        		int posY = (getHeight()-h)/2-textBounds.top;
	        		// Example: a bar from 0 to 100 with text 40 wide, a left bearing of 2 and a
	        		// gap of 10 gives posX 48, so the text ends about 10 pixels short of the bar's
	        		// end.
	        		int posX = barBounds.right - barBounds.left - w - textBounds.left - mPaddingTextRight;
	
	        		// Text is drawn only when it and its gap fit inside the filled length, so
	        		// short bars show no label.
	        		if( (w+mPaddingTextRight) < (barBounds.right-barBounds.left)  ) 
	        		{
	        			canvas.drawText(mText, posX, posY, mTextPaint);
	        		}
	        	}
	        }
	} else if(mPreviewMode == MODE_TWO_VALUE) {
		if( mProgressBackground_r != null && mProgressBackground_t != null ) { 
			mProgressBackground_r.draw(canvas);
			mProgressBackground_t.draw(canvas);
			if( mText != null ) {
	    		// The label is positioned against the single-value bar's bounds, which
	    		// setPointPosition sets to the full filled length.
	    		Rect barBounds = mProgressBackground.getBounds();
	    		Rect textBounds = new Rect();
	
	    		mTextPaint.getTextBounds(mText,0,mText.length(),textBounds);
	    		int w = textBounds.right-textBounds.left;
	    		int h = textBounds.bottom - textBounds.top;
	    		int posY = (getHeight()-h)/2-textBounds.top;
	    		int posX = barBounds.right - barBounds.left - w - textBounds.left - mPaddingTextRight;
	
	    		if( (w+mPaddingTextRight) < (barBounds.right-barBounds.left)  ) 
	    		{
	    			canvas.drawText(mText, posX, posY, mTextPaint);
	    		}
			}
		}
	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	// Any action is consumed while enabled so that later MOVE and UP events keep arriving, and
    	// a disabled view returns false and lets them pass on.
    	boolean handled = false;

        if( !isEnabled() )
        {
        	handled = false;
        } else {
		    switch (event.getAction()) {
		    
			    case MotionEvent.ACTION_DOWN:
			        setPressed(true);
			        onStartTrackingTouch();
			        trackTouchEvent(event);
			        break;
			        
			    case MotionEvent.ACTION_MOVE:
			        trackTouchEvent(event);
			        break;
			        
			    case MotionEvent.ACTION_UP:
			        trackTouchEvent(event);
			        onStopTrackingTouch();
			        setPressed(false);
			        invalidate();
			        break;
			        
			    // On cancel the pointer position is not tracked, so the last value set stays.
			    case MotionEvent.ACTION_CANCEL:
			        onStopTrackingTouch();
			        setPressed(false);
			        invalidate();
			        break;
		    }
    		handled = true;
    	}
    	
    	return handled;
    }

    /**
     * Maps the pointer to a share of the padded length, clamped to 0 or 1 outside the padding.
     * Example: width 200, zero padding and x 50 give 0.25, which with a max of 100 becomes
     * progress 25.
     */
    private void trackTouchEvent(MotionEvent event)
    {
        int width = getWidth();
        int height = getHeight();

        int available = 0;
        int x = (int) event.getX();
        int y = (int) event.getY();
        float scale = 0;
        float progress = 0;

        if (mMode == MODE_HORIZONTAL)
        {
            available = width - mPaddingLeft - mPaddingRight;
            if (x < mPaddingLeft)
            {
                scale = 0.0f;
            }
            else if (x > width - mPaddingRight)
            {
                scale = 1.0f;
            }
            else
            {
                scale = (float) (x - mPaddingLeft) / (float) available;
            }
        }
        else
        {
            available = height - mPaddingTop - mPaddingBottom;
            if (y < mPaddingTop)
            {
                scale = 0.0f;
            }
            else if (y > height - mPaddingBottom)
            {
                scale = 1.0f;
            }
            else
            {
                scale = (float) (y - mPaddingBottom) / (float) available;
            }
        }

        final int max = getMax();
        // The float is truncated to an int by setProgress, so any fractional step is dropped.
        progress += scale * max;

        setProgress((int) progress, true);
    }


    public synchronized void setProgress(int progress)
    {
        setProgress(progress, false);
    }
    /**
     * Clamps to the range 0 to mMax. The listener and a redraw fire only when the value really
     * changes, so repeating the same value is silent.
     */
    synchronized void setProgress(int progress,boolean fromUser)
    {
        if (progress < 0)
        {
            progress = 0;
        }
        if (progress > mMax)
        {
            progress = mMax;
        }
        if( progress != mProgress ) {
	        mProgress = progress;
	        onProgressRefresh((float)mProgress);
	        invalidate();
		}
    }

    public synchronized int getProgress()
    {
        return mProgress;
    }

    /**
     * A negative max becomes 0. Lowering the max pulls mProgress down to it without telling the
     * listener, and the redraw is posted so it can be called off the UI thread.
     */
    public synchronized void setMax(int max)
    {
        if (max < 0)
            max = 0;
        if( max != mMax )
        {
	        mMax = max;
	        if( mProgress>max )
	        	mProgress = max;
	        postInvalidate();
		}
    }

    public synchronized int getMax()
    {
        return mMax;
    }

    @Override
    public void postInvalidate()
    {
        if (!mNoInvalidate)
            super.postInvalidate();
    }

    void onProgressRefresh(float progress)
    {
        if (mOnZoomBarChangeListener != null)
            mOnZoomBarChangeListener.onProgressChanged(this, progress);
    }

    void onStartTrackingTouch()
    {
        if (mOnZoomBarChangeListener != null)
            mOnZoomBarChangeListener.onStartTrackingTouch(this);
    }

    void onStopTrackingTouch()
    {
        if (mOnZoomBarChangeListener != null)
            mOnZoomBarChangeListener.onStopTrackingTouch(this);
    }
}
