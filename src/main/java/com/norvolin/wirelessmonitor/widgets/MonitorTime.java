/*
 * Holds one instant in a Calendar and formats it as a date string at day, month or year detail.
 * mTimeType picks the pattern that getDateString uses, while the other getters fix it.
 */
package com.norvolin.wirelessmonitor.widgets;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MonitorTime {
	
	public int mTimeType = 0;
	
	private long mTime;
	private Calendar mCal;
	
	public MonitorTime(long time) {
		super();
		this.mTime = time;
		this.mCal = Calendar.getInstance();
		mCal.setTimeInMillis(time);
	}
	
	public void setTimeType(int type){
		mTimeType = type;
	}
	
	public void setTime(long time){
		mCal.setTimeInMillis(time);
	}
	
	public void setTime(int y, int m, int d){
		// Calendar months are zero-based, so m = 0 is printed as "01" by the MM pattern. Hour,
		// minute and second keep their earlier values.
		mCal.set(y, m, d);
	}
	
	public String getDateString(){
		return getDateName(mTimeType, mCal.getTimeInMillis());
	}
	
	public String getTimeWithDay(){
		return getDateName(0, mCal.getTimeInMillis());
	}
	
	public String getTimeWithMonth(){
		return getDateName(2, mCal.getTimeInMillis());
	}
	
	public String getTimeWithYear(){
		return getDateName(3, mCal.getTimeInMillis());
	}

	// flag: 0 = day, 2 = month, 3 = year; any other value uses the default pattern
	private String getDateName(int flag, long millis){
        Date date = new Date(millis);
		// With flag 1 or any value not matched below, no pattern is applied, and the formatter
		// keeps the default locale's short date-and-time pattern.
		SimpleDateFormat sdf = new SimpleDateFormat();
        switch(flag){
        case 0:
        	sdf.applyPattern("yyyy/MM/dd");
        	break;
        case 2:
        	sdf.applyPattern("yyyy/MM");
        	break;
        case 3:
        	sdf.applyPattern("yyyy");
        	break;
        }
        return sdf.format(date);
    }

}
