/*
 * Holds one cost row, its interval bounds plus a float cost, filled by prepareGet from the start,
 * end and cost columns of a cursor.
 */
package com.norvolin.wirelessmonitor.data;

import android.database.Cursor;

public class ReportCost extends Report {
	private float cost = 0;
	
	public ReportCost(IntervalType intervalType) {
		super(intervalType);
	}
	
	protected void prepareGet(Cursor cursor) {
		setStartInDT(cursor.getLong(cursor.getColumnIndex("start")));
		setEndInDT(cursor.getLong(cursor.getColumnIndex("end")));
		setCost(cursor.getFloat(cursor.getColumnIndex("cost")));
	}

	public float getCost() {
		return cost;
	}
	
	public void setCost(float cost) {
		this.cost = cost;
	}
}
