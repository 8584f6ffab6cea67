/*
 * Holds the column-name constants start, end and cost.
 */
package com.norvolin.wirelessmonitor.data;

public class VirtualDB {

	public static final String COST_COLUMN_start = "start";
	public static final String COST_COLUMN_end = "end";
	public static final String COST_COLUMN_cost = "cost";
}
