/*
 * Shows a date bar with previous, next and centre areas inflated from R.layout.date_choose, and
 * forwards their clicks to one registered listener. The displayed text comes from a MonitorTime
 * that starts at the current time; setTime and setTimeType only change that object, and
 * refreshDate writes its date string into the label.
 */
package com.norvolin.wirelessmonitor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvolin.wirelessmonitor.R;

public class MonitorDateChooseView extends RelativeLayout implements View.OnClickListener
{
    public interface onMonitorDateChooseClick
    {
	abstract void onLeftClick();

	abstract void onRightClick();

	abstract void onMiddleClick();
    }

    private Context mContext;
    private onMonitorDateChooseClick mListener;
    private TextView mText;
    private MonitorTime mTime;
    private int mTimeType = 0;

    public MonitorDateChooseView(Context context, AttributeSet attrs)
    {
	super(context, attrs);
	mContext = context.getApplicationContext();
	init();
    }

    private void init()
    {
	// Inflated without a parent, so the match-parent size is given explicitly when the view is
	// added.
	View layout = LayoutInflater.from(mContext).inflate(
		R.layout.date_choose, null);
	// If inflation yields null, no click listeners are attached and mText stays null.
	if (layout != null)
	{
	    RelativeLayout.LayoutParams lpParams = new RelativeLayout.LayoutParams(
		    RelativeLayout.LayoutParams.MATCH_PARENT,
		    RelativeLayout.LayoutParams.MATCH_PARENT);
	    this.addView(layout, lpParams);
	    this.findViewById(R.id.date_last).setOnClickListener(this);
	    this.findViewById(R.id.date_next).setOnClickListener(this);
	    this.findViewById(R.id.date_text_background).setOnClickListener(this);
	    mText = (TextView) this.findViewById(R.id.date_text);
	}
	mTime = new MonitorTime(System.currentTimeMillis());
    }

    public void setTime(long time)
    {
	mTime.setTime(time);
    }

    public void setTimeType(int type)
    {
	mTimeType = type;
	mTime.setTimeType(mTimeType);
    }

    public void refreshDate()
    {
	setText(mTime.getDateString());
    }

    public void setText(String text)
    {
	mText.setText(text);
    }

    public void setMonitorDateChooseClickListtener(
	    onMonitorDateChooseClick listener)
    {
	mListener = listener;
    }

    @Override
    public void onClick(View v)
    {
	// Clicks are dropped while no listener is set; the previous, next and centre areas map to the
	// left, right and middle callbacks.
	if (mListener != null)
	{
	    switch (v.getId())
	    {
	    case R.id.date_last:
		mListener.onLeftClick();
		break;
	    case R.id.date_next:
		mListener.onRightClick();
		break;
	    case R.id.date_text_background:
		mListener.onMiddleClick();
		break;
	    }
	}
    }

}
