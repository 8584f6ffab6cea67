/*
 * Serves a list of ReportCost objects as a read-only Cursor with the columns start, end and cost,
 * reading the row at getPosition on each access. It is built either from a list, optionally
 * sorted, or from three daily ReportCosts rolled up into month rows: the first part as one row,
 * the middle part summed per calendar month, and the last part as one row. Start and end are read
 * with getLong in database time, cost with getFloat.
 */
package com.norvolin.wirelessmonitor.data;

import android.database.AbstractCursor;

import com.norvolin.wirelessmonitor.data.Report.IntervalType;
import com.norvolin.wirelessmonitor.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class ReportCostCursor extends AbstractCursor {
    private static final String[] COLUMN_NAMES = new String[] {
        "start", "end", "cost"
    };
	
	private ArrayList<ReportCost> data = new ArrayList<ReportCost>();
	
	public ReportCostCursor(ReportCosts inMonthDailyPart1, ReportCosts inSeveralMonthDailyPart2, ReportCosts inMonthDailyPart3) {
		// All three parts must hold day rows; any other interval type throws before anything is
		// added.
		if(inMonthDailyPart1.getIntervalType() != IntervalType.Day ||
				inSeveralMonthDailyPart2.getIntervalType() != IntervalType.Day ||
				inMonthDailyPart3.getIntervalType() != IntervalType.Day) {
			throw new IllegalArgumentException("incorrcet interval type");
		}
		
		if(inMonthDailyPart1.size() > 0) {
			// The whole first part becomes one Month row spanning its period and carrying its
			// total cost.
			ReportCost report = new ReportCost(IntervalType.Month);
			report.setStartInMillis(inMonthDailyPart1.getPeriod()[0]);
			report.setEndInMillis(inMonthDailyPart1.getPeriod()[1]);
			report.setCost(inMonthDailyPart1.getCost());
			data.add(report);
		}
		
		// Daily costs of the middle part are summed up per calendar month
		if(inSeveralMonthDailyPart2.size() > 0) {
			// -1 marks that no month has been seen yet, so the first row starts the first group.
			long lastTimeFlag = -1;
			float totalCost = 0;
			
			Iterator<ReportCost> iter2 = inSeveralMonthDailyPart2.iterator();
			while(iter2.hasNext()) {
				ReportCost r = iter2.next();
				
				// The month start of each row is its grouping key.
				long timeFlag = DateTimeUtil.getMonthInterval(r.getStartInMillis())[0];
				if(lastTimeFlag == -1) {
					lastTimeFlag = timeFlag;
				}
				
				// Groups only consecutive rows, so the rows must come in start order or a month
				// would be emitted twice; e.g. Apr 3 (2.0), Apr 9 (1.5), May 1 (4.0) flush an
				// April row of 3.5 when May is reached.
				if(lastTimeFlag == timeFlag) {
					totalCost += r.getCost();
				} else {
					ReportCost report = new ReportCost(IntervalType.Month);
					long[] ti = DateTimeUtil.getMonthInterval(lastTimeFlag);
					report.setStartInMillis(ti[0]);
					report.setEndInMillis(ti[1]);
					report.setCost(totalCost);
					data.add(report);
					
					totalCost = r.getCost();
					lastTimeFlag = timeFlag;
				}
			}
			
			// Flushes the last open group, such as the May row of 4.0 above, since the loop writes
			// a group only when the month changes.
			ReportCost report = new ReportCost(IntervalType.Month);
			long[] ti = DateTimeUtil.getMonthInterval(lastTimeFlag);
			report.setStartInMillis(ti[0]);
			report.setEndInMillis(ti[1]);
			report.setCost(totalCost);
			data.add(report);
		}
		
		if(inMonthDailyPart3.size() > 0) {
			ReportCost report = new ReportCost(IntervalType.Month);
			report.setStartInMillis(inMonthDailyPart3.getPeriod()[0]);
			report.setEndInMillis(inMonthDailyPart3.getPeriod()[1]);
			report.setCost(inMonthDailyPart3.getCost());
			data.add(report);
		}
	}
	
	public ReportCostCursor(ArrayList<ReportCost> reports, Comparator<ReportCost> comparator) {
		// Keeps the caller's list itself, so sorting reorders that same list in place.
		data = reports;
		if(comparator != null) {
			Collections.sort(data, comparator);
		}
	}
	
	public ReportCostCursor(ArrayList<ReportCost> reports) {
		this(reports, null);
	}
	
	@Override
	public String[] getColumnNames() {
		return COLUMN_NAMES;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public double getDouble(int columnIdx) {
		throw new UnsupportedOperationException("unsupported data type");
	}

	/**
	 * Only the cost column is a float; start and end throw here and must be read with getLong.
	 */
	@Override
	public float getFloat(int columnIdx) {
		ReportCost data = this.data.get(getPosition());
		switch(columnIdx) {
		case 0:
		case 1:
			throw new UnsupportedOperationException("unsupported data type for column index: " + columnIdx);
		case 2:
			return data.getCost();
		default:
			throw new IllegalArgumentException("column index is out of range");
		}
	}

	@Override
	public int getInt(int columnIdx) {
		throw new UnsupportedOperationException("unsupported data type");
	}

	@Override
	public long getLong(int columnIdx) {
		// Returns start and end in database time as stored by ReportCost, not milliseconds.
		ReportCost data = this.data.get(getPosition());
		switch(columnIdx) {
		case 0:
			return data.getStartInDT();
		case 1:
			return data.getEndInDT();
		case 2:
			throw new UnsupportedOperationException("unsupported data type for column index: " + columnIdx);
		default:
			throw new IllegalArgumentException("column index is out of range");
		}
	}

	@Override
	public short getShort(int columnIdx) {
		throw new UnsupportedOperationException("unsupported data type");
	}

	@Override
	public String getString(int columnIdx) {
		// Formats getLong, so asking for the cost column as a string throws.
		return String.valueOf(getLong(columnIdx));
	}

	@Override
	public boolean isNull(int columnIdx) {
		// Every column is always reported as non-null.
		return false;
	}	
}
