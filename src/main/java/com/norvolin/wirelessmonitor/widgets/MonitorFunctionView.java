/*
 * Animates a LinearLayout in and out of view. A fade-in makes the view visible, then grows it from
 * zero while fading it in; a fade-out shrinks and fades it, and its end hides the view with GONE.
 * Both scales grow from or shrink toward the point (mPivotX, 0) on the view's top edge. Only the
 * fade-out set carries this view as its listener.
 */
package com.norvolin.wirelessmonitor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

public class MonitorFunctionView extends LinearLayout implements Animation.AnimationListener {


	private int mDuration = 300;
	private float mPivotX = 450.0f;
	
	public MonitorFunctionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setPivotX(float x){
		mPivotX = x;
	}
	
	public void startFadIn(){
		// The view is made visible first, because a GONE view draws no animation. A fade-out that
		// is still running loses its listener first, so its end cannot hide the view again.
		if(getAnimation() != null) getAnimation().setAnimationListener(null);
		setVisibility(View.VISIBLE);
		clearAnimation();
		startAnimation(createFadIn());
	}
	
	public void startFadOut(){
		// A new fade-out is skipped while the attached animation has already started, so repeated
		// calls during a running animation do not restart it.
		if(getAnimation()==null || !getAnimation().hasStarted()){
			clearAnimation();
			startAnimation(createFadOut());
		}
	}
	
	private AnimationSet createFadIn(){
    	// With false, the alpha and scale children each keep their own interpolator, and both
    	// share mDuration, so they finish together.
    	AnimationSet set = new AnimationSet(false);
		Animation fadIn = new AlphaAnimation(0.0f, 1.0f);
		fadIn.setDuration(mDuration);
        
		Animation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				mPivotX, 0);
		scale.setDuration(mDuration);
		
        set.addAnimation(fadIn);
        set.addAnimation(scale);

    	return set;
    }
    
    private AnimationSet createFadOut(){
    	AnimationSet set = new AnimationSet(false);
    	Animation fadOut = new AlphaAnimation(1.0f, 0.0f);
		fadOut.setDuration(mDuration);
        
		Animation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				mPivotX, 0);
		scale.setDuration(mDuration);
		
		// Fill-before applies the starting values of 1.0 to the view until the set begins.
		set.setFillBefore(true);
        set.addAnimation(fadOut);
        set.addAnimation(scale);
        // The listener goes only on the fade-out set, so onAnimationEnd fires only when a fade-out
        // finishes.
        set.setAnimationListener(this);
        return set;
    }

	
    @Override
	public void onAnimationEnd(Animation animation) {
    	// Checking visibility first means the end of a fade-out switches the view to GONE only
    	// while it is still VISIBLE.
    	if(getVisibility() == View.VISIBLE)
    		setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
}
