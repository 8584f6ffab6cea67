/*
 * Spinner subclass offering only the constructor that layout inflation calls with XML attributes.
 */
package com.norvolin.wirelessmonitor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner inflated from layout XML.
 */
public class MonitorSpinner extends Spinner {

	public MonitorSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
