/*
 * Base for report lists: holds a cursor iterator together with the granularity of its rows and the
 * two-element start and end period it was queried for.
 */
package com.norvolin.wirelessmonitor.data;

import android.database.Cursor;

public abstract class Reports<T extends Report> extends CursorBiIterator<T> {
	public enum CustomPeriodOption { AUTO_INTERVAL, FORCE_TO_USE_DAY_INTERVAL }
	
	protected Report.IntervalType intervalType;
	protected long[] period;
	
	public Reports(Cursor cursor, Report.IntervalType intervalType,
			long[] period) {
		super(cursor);
		this.intervalType = intervalType;
		this.period = period;
	}
	
	public Report.IntervalType getIntervalType() {
		return intervalType;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public long[] getPeriod() {
		return period;
	}
}
