/*
 * Holds a report's time span and interval type. Start and end are stored in database time and
 * converted to or from milliseconds by DateTimeUtil in the accessors. Both start out as -1 until
 * set, and the millisecond getters convert even that unset value.
 */
package com.norvolin.wirelessmonitor.data;

import com.norvolin.wirelessmonitor.util.DateTimeUtil;

public abstract class Report
{
    public enum IntervalType
    {
        Hour, Day, Week, Month, Year
    }
    
    public static final int CUSTOM_INTERVAL_MONTHLY_THRESHOLD = 31;
    
    private long startDT = -1;
    private long endDT = -1;
    private IntervalType intervalType;
    
    public Report(IntervalType intervalType)
    {
        this.intervalType = intervalType;
    }
    
    /**
     * In millis.
     */
    public long getStartInMillis()
    {
        return DateTimeUtil.toMillis(startDT);
    }
    
    public long getStartInDT()
    {
        return startDT;
    }
    
    public void setStartInMillis(long start)
    {
        // The value is converted from milliseconds on the way in, so getStartInDT returns it in
        // database units.
        startDT = DateTimeUtil.toDbTime(start);
    }
    
    public void setStartInDT(long start)
    {
        startDT = start;
    }
    
    public long getEndInMillis()
    {
        return DateTimeUtil.toMillis(endDT);
    }
    
    public long getEndInDT()
    {
        return endDT;
    }
    
    public void setEndInMillis(long end)
    {
        endDT = DateTimeUtil.toDbTime(end);
    }
    
    public void setEndInDT(long end)
    {
        endDT = end;
    }
    
    public IntervalType getIntervalType()
    {
        return this.intervalType;
    }
    
    public long getTimeFlagInMillis()
    {
        // The time flag is simply the start of the span, in milliseconds.
        return getStartInMillis();
    }
}
