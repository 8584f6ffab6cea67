/*
 * Serves ReportNetwork items through Android's cursor interface from an in-memory list that
 * getLong reads at the current position. One constructor rolls a day-based part, monthly reports
 * and another day-based part into one month-interval sequence; the other merges several
 * collections by identical start and end and sorts the result. Only long columns are served, and
 * getString converts them to text.
 */
package com.norvolin.wirelessmonitor.data;

import android.database.AbstractCursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ReportNetworkCursor extends AbstractCursor {
	private static final String[] COLUMN_NAMES = {
			"start", "end", "rx", "tx"};
	
	private ArrayList<ReportNetwork> data = new ArrayList<ReportNetwork>();
	
	public ReportNetworkCursor(ReportNetworks query1, ReportNetworks query2, ReportNetworks query3) {
		if (query1.getIntervalType() != Report.IntervalType.Day || 
				query2.getIntervalType() != Report.IntervalType.Month || 
				query3.getIntervalType() != Report.IntervalType.Day) 
			throw new IllegalArgumentException("incorrcet interval type");
		
		// Each partial-month query becomes one month-interval item spanning that query's period
		// with its summed rx and tx; an empty query adds nothing, so the list may begin or end
		// with a full month.
		if (query1.size() > 0) {
			ReportNetwork rNetworkItem1 = new ReportNetwork(Report.IntervalType.Month);
			rNetworkItem1.setStartInMillis(query1.getPeriod()[0]);
			rNetworkItem1.setEndInMillis(query1.getPeriod()[1]);
			rNetworkItem1.setRx(query1.getTotalRx());
			rNetworkItem1.setTx(query1.getTotalTx());
			
			data.add(rNetworkItem1);
		}
		
		for (ReportNetwork rItem : query2)
			data.add(rItem);
		
		if (query3.size() > 0) {
			ReportNetwork rNetworkItem3 = new ReportNetwork(Report.IntervalType.Month);
			rNetworkItem3.setStartInMillis(query3.getPeriod()[0]);
			rNetworkItem3.setEndInMillis(query3.getPeriod()[1]);
			rNetworkItem3.setRx(query3.getTotalRx());
			rNetworkItem3.setTx(query3.getTotalTx());
			
			data.add(rNetworkItem3);
		}
		
	}
	
	public ReportNetworkCursor(List<ReportNetworks> dailyTotalNetworks, Comparator<ReportNetwork> comparator) {
		// use a map to merge reports which share the same period
		HashMap<String, ReportNetwork> mainData = new HashMap<String, ReportNetwork>();
		for(ReportNetworks rNetworks : dailyTotalNetworks) {
			for(ReportNetwork rNetwork : rNetworks) {
				// Start and end together form the key, e.g. start 100 and end 199 give "100_199",
				// so only reports with exactly the same bounds merge.
				String key = rNetwork.getStartInDT() + "_" +rNetwork.getEndInDT();
				if(mainData.containsKey(key)) {
					// same period, gather rx and tx info
					mainData.get(key).addRx(rNetwork.getRx());
					mainData.get(key).addTx(rNetwork.getTx());
				}
				else {
					// new period
					mainData.put(key, rNetwork);
				}
			}
		}
		// save all merged totals in an array
		ArrayList<ReportNetwork> dailyTotal = new ArrayList<ReportNetwork>();
		// HashMap values come out in no defined order, so the sort below is what fixes the row
		// order.
		dailyTotal.addAll(mainData.values());
		
		// sort them with the given comparator
		Collections.sort(dailyTotal, comparator);
		
		// save it to inner data list
		this.data = dailyTotal;
	}

	// ********************************* Implements the rest abstract methods from AbstractCursor ****************
	@Override
	public String[] getColumnNames() {
		return COLUMN_NAMES;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public double getDouble(int column) {
		throw new UnsupportedOperationException("unsupported data type");
	}

	@Override
	public float getFloat(int column) {
		throw new UnsupportedOperationException("unsupported data type");
	}

	@Override
	public int getInt(int column) {
		throw new UnsupportedOperationException("unsupported data type");
	}

	@Override
	public long getLong(int column) {
		// Column numbers follow COLUMN_NAMES: 0 start, 1 end, 2 rx, 3 tx.
		ReportNetwork rNetworkItem = data.get(this.getPosition());
		switch (column) {
			case 0:
				return rNetworkItem.getStartInDT();
			case 1:
				return rNetworkItem.getEndInDT();
			case 2:
				return rNetworkItem.getRx();
			case 3:
				return rNetworkItem.getTx();
			default:
				throw new IllegalArgumentException("column index is out of range");
		}
	}

	@Override
	public short getShort(int column) {
		throw new UnsupportedOperationException("unsupported data type");
	}

	@Override
	public String getString(int column) {
		return String.valueOf(this.getLong(column));		// convert it into string type, it covers all data type in data column
	}

	@Override
	public boolean isNull(int column) {
		return false;	// No data column will have null
	}

}
