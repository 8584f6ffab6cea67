/*
 * Presents per-app traffic reports as a read-only Android cursor over an in-memory list that is
 * built once by a constructor. The constructors fill that list in one of three ways: they join
 * daily and monthly parts into consecutive rows, merge reports into one row per uid with rx and tx
 * summed, or take a ready-made list. Reads use the row position inherited from AbstractCursor.
 * getLong serves rx, tx, start and end, getInt serves uid and the system flag, and the other typed
 * getters throw.
 */
package com.norvolin.wirelessmonitor.data;

import android.database.AbstractCursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ReportAppCursor extends AbstractCursor {

	/**
	 * Column order matches the indices in getInt and getLong: 0 rx, 1 tx, 2 start, 3 end, 4 uid, 5
	 * systemApp.
	 */
	private static final String[] COLUMN_NAMES = new String[]{
			"rx", "tx", "start", "end", "uid", "systemApp"};

	/**
	 * Creates a cursor where each daily part is collapsed into a single row
	 * spanning that part's period, placed before and after the monthly rows.
	 * 
	 * @param dailyPart1 daily reports preceding the monthly part
	 * @param monthlyPart2 monthly reports, added row by row
	 * @param dailyPart3 daily reports following the monthly part
	 */
	public ReportAppCursor(ReportApps dailyPart1, ReportApps monthlyPart2, ReportApps dailyPart3) {
		data = new ArrayList<ReportApp>();

		if (dailyPart1.size() > 0) {
			// The first report becomes the accumulator, and its start and end are overwritten with
			// the whole part's period. For example, daily reports with rx 10, 20 and 30 yield one
			// row with rx 60, carrying the first report's uid.
			ReportApp report = dailyPart1.moveGet(0);
			report.setStartInMillis(dailyPart1.getPeriod()[0]);
			report.setEndInMillis(dailyPart1.getPeriod()[1]);
			for (int i = 1, total = dailyPart1.size(); i < total; i++) {
				ReportApp r = dailyPart1.moveGet(i);
				report.addRx(r.getRx());
				report.addTx(r.getTx());
			}
			data.add(report);
		}

		// Monthly reports stay as separate, unsorted rows between the two collapsed daily rows.
		for (ReportApp report : monthlyPart2) {
			data.add(report);
		}

		if (dailyPart3.size() > 0) {
			ReportApp report = dailyPart3.moveGet(0);
			report.setStartInMillis(dailyPart3.getPeriod()[0]);
			report.setEndInMillis(dailyPart3.getPeriod()[1]);
			for (int i = 1, total = dailyPart3.size(); i < total; i++) {
				ReportApp r = dailyPart3.moveGet(i);
				report.addRx(r.getRx());
				report.addTx(r.getTx());
			}
			data.add(report);
		}
	}

	public ReportAppCursor(ReportApps dailyPart1, ReportApps monthlyPart2,
			ReportApps dailyPart3, Comparator<ReportApp> comporator) {

		// The parts must be Day, Month and Day in that order, or construction fails before
		// anything is merged.
		if (dailyPart1.getIntervalType() != Report.IntervalType.Day
				|| monthlyPart2.getIntervalType() != Report.IntervalType.Month
				|| dailyPart3.getIntervalType() != Report.IntervalType.Day)
			throw new IllegalArgumentException("incorrcet interval type");

		// Each merged row spans from the start of the first daily part to the end of the last
		// daily part, whichever part the uid first appeared in.
		long[] ti = new long[] {dailyPart1.getPeriod()[0],
				dailyPart3.getPeriod()[1]};
		// The first report seen for a uid is stored and reused as the accumulator. For example,
		// uid 1000 with rx 5 in part one and rx 7 in part three ends with rx 12.
		HashMap<Integer, ReportApp> pool = new HashMap<Integer, ReportApp>();

		for (ReportApp reportApp : dailyPart1) {
			Integer key = reportApp.getUid();
			if (pool.containsKey(key)) {
				pool.get(key).addRx(reportApp.getRx());
				pool.get(key).addTx(reportApp.getTx());
			} else {
				pool.put(key, reportApp);
				pool.get(key).setStartInMillis(ti[0]);
				pool.get(key).setEndInMillis(ti[1]);
			}
		}

		for (ReportApp reportApp : monthlyPart2) {
			Integer key = reportApp.getUid();
			if (pool.containsKey(key)) {
				pool.get(key).addRx(reportApp.getRx());
				pool.get(key).addTx(reportApp.getTx());
			} else {
				pool.put(key, reportApp);
				pool.get(key).setStartInMillis(ti[0]);
				pool.get(key).setEndInMillis(ti[1]);
			}
		}

		for (ReportApp reportApp : dailyPart3) {
			Integer key = reportApp.getUid();
			if (pool.containsKey(key)) {
				pool.get(key).addRx(reportApp.getRx());
				pool.get(key).addTx(reportApp.getTx());
			} else {
				pool.put(key, reportApp);
				pool.get(key).setStartInMillis(ti[0]);
				pool.get(key).setEndInMillis(ti[1]);
			}
		}

		ArrayList<ReportApp> data = new ArrayList<ReportApp>();
		// HashMap values come out in no defined order, so the comparator alone fixes the row
		// order.
		data.addAll(pool.values());
		Collections.sort(data, comporator);
		this.data = data;
	}

	/**
	 * Unlike the three-part merge, each row's period widens to the earliest start and latest end
	 * of its reports, so 100–200 and 50–150 merge to 50–200.
	 */
	public ReportAppCursor(ReportApps reports,
			Comparator<ReportApp> comporator) {
		HashMap<Integer, ReportApp> pool = new HashMap<Integer, ReportApp>();
		for (ReportApp reportApp : reports) {
			Integer key = reportApp.getUid();
			if (pool.containsKey(key)) {
				if(reportApp.getStartInDT() < pool.get(key).getStartInDT())
					pool.get(key).setStartInDT(reportApp.getStartInDT());
				if(reportApp.getEndInDT() > pool.get(key).getEndInDT())
					pool.get(key).setEndInDT(reportApp.getEndInDT());
				
				pool.get(key).addRx(reportApp.getRx());
				pool.get(key).addTx(reportApp.getTx());
			} else {
				pool.put(key, reportApp);
			}
		}

		ArrayList<ReportApp> data = new ArrayList<ReportApp>();
		data.addAll(pool.values());
		Collections.sort(data, comporator);
		this.data = data;
	}

	public ReportAppCursor(ArrayList<ReportApp> data, 
			Comparator<ReportApp> comporator) {
		
		// The list is kept by reference, so a non-null comparator reorders the caller's own list
		// in place.
		this.data = data;
		
		if(comporator != null)
			Collections.sort(this.data, comporator);
	}

	/**
	 * Each row of the cursor is the element at the same index of this list.
	 */
	private ArrayList<ReportApp> data;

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

	@Override
	public float getFloat(int columnIdx) {
		throw new UnsupportedOperationException("unsupported data type");
	}

	@Override
	public int getInt(int columnIdx) {
		// The row comes from the cursor's current position; an out-of-range position makes
		// ArrayList.get throw.
		ReportApp data = this.data.get(getPosition());

		switch (columnIdx) {
		case 0:
			throw new UnsupportedOperationException("unsupported data type");
		case 1:
			throw new UnsupportedOperationException("unsupported data type");
		case 2:
			throw new UnsupportedOperationException("unsupported data type");
		case 3:
			throw new UnsupportedOperationException("unsupported data type");
		case 4:
			return data.getUid();
		case 5:
			// The system flag is returned as 1 for true and 0 for false.
			return data.isSystemApp() ? 1 : 0;
		default:
			throw new IllegalArgumentException("column index is out of range");
		}
	}

	@Override
	public long getLong(int columnIdx) {
		ReportApp data = this.data.get(getPosition());
		switch (columnIdx) {
		case 0:
			return data.getRx();
		case 1:
			return data.getTx();
		case 2:
			return data.getStartInDT();
		case 3:
			return data.getEndInDT();
		case 4:
			throw new UnsupportedOperationException("unsupported data type");
		case 5:
			throw new UnsupportedOperationException("unsupported data type");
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
		throw new UnsupportedOperationException("unsupported data type");
	}

	@Override
	public boolean isNull(int columnIdx) {
		// No column ever reports null, so callers must use the matching typed getter for each
		// column.
		return false;
	}

}
