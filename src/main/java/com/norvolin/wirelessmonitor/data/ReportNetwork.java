/*
 * Holds the received and transmitted byte counts for one report interval, filled from a cursor row
 * through prepareGet or through the setters and add methods when reports are merged, then read
 * back through getTraffic.
 */
package com.norvolin.wirelessmonitor.data;

import android.database.Cursor;

import com.norvolin.wirelessmonitor.Consts;

public class ReportNetwork extends Report {
	private long rx = 0;
	private long tx = 0;
	
	// ****************************** Constructor *******************************
	public ReportNetwork(IntervalType intervalType) {
		super(intervalType);
	}
	
	
	// ************************* Cursor Operation *******************************
	protected void prepareGet(Cursor cursor) {
		// Columns are looked up by name, so any cursor passed in must expose "rx", "tx", "start"
		// and "end", as ReportNetworkCursor does.
		int iRx = cursor.getColumnIndex("rx");
		this.setRx(cursor.getLong(iRx));
		
		int iTx = cursor.getColumnIndex("tx");
		this.setTx(cursor.getLong(iTx));
		
		int iStart = cursor.getColumnIndex("start");
		this.setStartInDT(cursor.getLong(iStart));
		
		int iEnd =cursor.getColumnIndex("end");
		this.setEndInDT(cursor.getLong(iEnd));
	}
	
	
	// ************************** Getter, Setter ******************************
	public long getRx() {
		return rx;
	}
	
	public void setRx(long rx) {
		this.rx = rx;
	}
	
	public long getTx() {
		return tx;
	}

	public void setTx(long tx) {
		this.tx = tx;
	}	

 	/**
 	 * Adds to the current value instead of replacing it, so merging two reports for the same
 	 * period sums their traffic.
 	 */
 	public void addRx(long rx) {
 		this.rx = this.rx + rx;
 	}
 	
 	public void addTx(long tx) {
 		this.tx = this.tx + tx;
 	}
	
	
	// **************************** Convenient Method *****************************
	public long getTotal() {
		return this.rx + this.tx;
	}
	
	/**
	 * Get traffic of the flow type specified by flowType
	 * @param flowType: 0 = total, 1 = receive, 2 = transmit
	 * @return long
	 */
	public long getTraffic(int flowType) {
		switch (flowType) {
		case Consts.OPTIONS_RX_TX:
			return this.getTotal();		
		case Consts.OPTIONS_RX:
			return this.getRx();
		case Consts.OPTIONS_TX:
			return this.getTx();

		default:
			// Any flow type other than the three constants is rejected rather than given a default
			// value.
			throw new IllegalArgumentException("incorrect option to get traffic: " + flowType);
		}
	}

}
