package com.norvolin.wirelessmonitor.data;

import android.database.Cursor;

import com.norvolin.wirelessmonitor.data.tariff.UserTariff;
import com.norvolin.wirelessmonitor.util.CostUtil;
import com.norvolin.wirelessmonitor.util.DateTimeUtil;

import java.util.ArrayList;

public class ReportCosts extends Reports<ReportCost> {
	
	// ****************** Constructor *****************************
	public ReportCosts(Cursor cursor, Report.IntervalType intervalType, long[] period) {
		super(cursor, intervalType, period);
	}
	
	public ReportCosts(Cursor cursor, Report.IntervalType intervalType, long periodStart, long periodEnd) {
		// Wraps the two bounds into the period array expected by the main constructor.
		this(cursor, intervalType, new long[]{periodStart, periodEnd});
	}
	
	@Override
	public ReportCost cursorToObject() {
		ReportCost report = new ReportCost(intervalType);
		report.prepareGet(mCursor);
		
		return report;
	}
	
	
	// ************************* Static Factory Method ****************************
	public static ReportCosts listInDayByHourInterval(long dateTime) {
		ArrayList<ReportCost> rCostItems = new ArrayList<ReportCost>();
		
		long[] period = DateTimeUtil.getDayInterval(dateTime);
		UserTariff userTariff = UserTariff.getEnabled();
		// With no enabled tariff the result is an empty report that still spans the whole day.
		if(userTariff != null) {
			long billDT = CostUtil.getLastBillDay(userTariff.getBillingDate(), dateTime);
			
			ArrayList<CostUtil.CostItem> hourTotalCost = CostUtil.getMobileCostByHour(billDT, period[0], period[1], userTariff, new CostUtil.OffPeakRef(userTariff.getTariff())).items;
    		
    		// Cost items are treated as running totals, so each hour's cost is the difference
    		// between neighbours. n items give n-1 rows, and zero or one item gives none.
    		for(int i=0; i<hourTotalCost.size()-1; i++) {
    			CostUtil.CostItem first = hourTotalCost.get(i);
    			CostUtil.CostItem second = hourTotalCost.get(i+1);
    			long beginHour = first.timeFlag;
    			// Ends one millisecond before the next item starts, so adjacent rows never
    			// overlap.
    			long endHour = second.timeFlag - 1l;
    			
    			float hourCost = second.cost - first.cost;
    			if (beginHour == billDT) {	// add the monthly price into the cost of the first hour of the bill cycle
    				hourCost += userTariff.getTariff().getFloatMonthlyPrice();
    			}
    			
    			// Differences below 0.005 are dropped. For example, 0.004 produces no row, and
    			// negative differences are dropped too.
    			if(hourCost >= 0.005) {
    				ReportCost rCostItem = new ReportCost(Report.IntervalType.Hour);
    				rCostItem.setStartInMillis(beginHour);
    				rCostItem.setEndInMillis(endHour);
    				rCostItem.setCost(hourCost);
    				
    				rCostItems.add(rCostItem);
    			}
    		}
		}
		
		return new ReportCosts(new ReportCostCursor(rCostItems), Report.IntervalType.Hour, period);
	}
	
	public static ReportCosts listInWeekByDayInterval(long dateTime) {
		long[] period = DateTimeUtil.getWeekInterval(dateTime);
		
		return listByDay(period[0], period[1]);
	}
	
	public static ReportCosts listInMonthByDayInterval(long dateTime) {
		long[] period = DateTimeUtil.getMonthInterval(dateTime);
		
		return listByDay(period[0], period[1]);
	}
	
	public static ReportCosts listInYearByMonthInterval(long dateTime) {
		long[] yearPeriod = DateTimeUtil.getYearInterval(dateTime);
		
		// query by days
		ReportCosts rCostItemsDaily = listByDay(yearPeriod[0], yearPeriod[1]);
		
		// repackage query result into monthly form
		ReportCosts emptyMonthItemsDaily = new ReportCosts(new ReportCostCursor(new ArrayList<ReportCost>()), Report.IntervalType.Day, -1l, -1l);
		
		// The empty Day report fills the first and last slots of the three-part cursor, so only
		// the daily year results are carried into it.
		return new ReportCosts(new ReportCostCursor(
				emptyMonthItemsDaily, rCostItemsDaily, emptyMonthItemsDaily), 
				Report.IntervalType.Month, yearPeriod[0], yearPeriod[1]);
	}
	
	public static ReportCosts list(long startDT, long endDT, CustomPeriodOption option) {
		ReportCosts rCostItems = null;
		// Exactly 1 day gives hourly rows, and up to 31 gives daily rows. That also covers 0 or
		// negative counts from getDays. Longer periods are split into months.
		int durationDays = DateTimeUtil.getDays(startDT, endDT);
		
		// The forced option widens both ends to whole days and ignores the duration.
		if(option == CustomPeriodOption.FORCE_TO_USE_DAY_INTERVAL) {
			long[] sDayPeriod = DateTimeUtil.getDayInterval(startDT);	// day start ~ day end
			long[] eDayPeriod = DateTimeUtil.getDayInterval(endDT);
			long[] period = new long[] {sDayPeriod[0], eDayPeriod[1]};
			
			rCostItems = listByDay(period[0], period[1]);	// query by days
		}
		else {
    		if (durationDays == 1) {   // duration of a single day
    			rCostItems = listInDayByHourInterval(startDT);
    		}
    		else if (durationDays <= Report.CUSTOM_INTERVAL_MONTHLY_THRESHOLD) {	// duration of 2~31 days
    			
    			long[] sDayPeriod = DateTimeUtil.getDayInterval(startDT);	// day start ~ day end
    			long[] eDayPeriod = DateTimeUtil.getDayInterval(endDT);
    			long[] period = new long[] {sDayPeriod[0], eDayPeriod[1]};
    			
    			rCostItems = listByDay(period[0], period[1]);	// query by days
    		}
    		
    		else {	// duration longer than 31 days
    			
    			// part1: start DateTime ~ end of the month
    			long[] sMonthP = DateTimeUtil.getMonthInterval(startDT, DateTimeUtil.Option.FROM_SPECIFIC_DAY);
    			
    			// part4: end DateTime ~ start of the month
    			long[] eMonthP = DateTimeUtil.getMonthInterval(endDT, DateTimeUtil.Option.TO_SPECIFIC_DAY);
    			
    			// part3: full month period in between of part1 and part4
    			long[] monthsP = new long[] {sMonthP[1] + 1l, eMonthP[0] - 1l};
    			
    			// daily cost
    			ReportCosts partialMonthItems1 = listByDay(sMonthP[0], sMonthP[1]);	// start DateTime ~ end of the month
    			ReportCosts severalMonthItems3 = listByDay(monthsP[0], monthsP[1]);	// full month period in between
    			ReportCosts partialMonthItems4 = listByDay(eMonthP[0], eMonthP[1]);	// start of the month ~ end DateTime
    			
    			// The combined report runs from the start of part1 to the end of part4.
    			rCostItems = new ReportCosts(new ReportCostCursor(partialMonthItems1, severalMonthItems3, partialMonthItems4),  // combine them together
        			Report.IntervalType.Month, sMonthP[0], eMonthP[1]);
	        }
		}
		
		return rCostItems;
	}

	/**
	 * Splits the range at bill days because each getMobileCostByDay call is given one bill day.
	 * Returns an empty report when there is no enabled tariff or when startDT is not before endDT.
	 */
	private static ReportCosts listByDay(long startDT, long endDT) {
		ArrayList<ReportCost> rCostItems = new ArrayList<ReportCost>();
		UserTariff userTariff = UserTariff.getEnabled();
		if(userTariff != null) {
			long dateTime = startDT;
			// One off-peak reference is shared by every bill-cycle chunk of this range.
			CostUtil.OffPeakRef offPeakRef = new CostUtil.OffPeakRef(userTariff.getTariff());
			while(dateTime < endDT) {
				ArrayList<CostUtil.CostItem> dayCostItemsInBillCycle = new ArrayList<CostUtil.CostItem>();
				long billDay = CostUtil.getLastBillDay(userTariff.getBillingDate(), dateTime);	// find out last bill day which contains this dateTime
				long nextBillDay = CostUtil.getNextBillDay(userTariff.getBillingDate(), dateTime);	// next bill day
				// This is the last chunk: query up to endDT, then push dateTime past it so the
				// loop ends.
				if(endDT <= nextBillDay) {	// all coming days are within this bill cycle
					dayCostItemsInBillCycle = CostUtil.getMobileCostByDay(billDay, dateTime, endDT, userTariff, offPeakRef).items;
					dateTime = endDT+1l;	// move dateTime to end of period, make while stop
				}
				else {	// some days are within next bill cycle
					// Stop 1 ms before the next bill day. The next pass starts exactly on it with
					// its own billDay.
					dayCostItemsInBillCycle = CostUtil.getMobileCostByDay(billDay, dateTime, nextBillDay-1l, userTariff, offPeakRef).items;
					dateTime = nextBillDay;	// move dateTime to start of next billcycle, make while continue for the next bill cycle
				}
			
        		
        		// Same consecutive-difference rule as the hourly list: n items give n-1 day rows.
        		for (int i=0; i<dayCostItemsInBillCycle.size()-1; i++) {
        			CostUtil.CostItem first = dayCostItemsInBillCycle.get(i);
        			CostUtil.CostItem second = dayCostItemsInBillCycle.get(i+1);
        			long beginDay = first.timeFlag;
        			
        			long endDay = second.timeFlag - 1l;
        			
        			float dayCost = second.cost - first.cost;
        			if (beginDay == billDay) {	// the bill day carries the monthly price
        				dayCost += userTariff.getTariff().getFloatMonthlyPrice();
        			}
        			
        			// Days under 0.005, including zero or negative differences, are left out.
        			if (dayCost >= 0.005) {
        				ReportCost rCostItem = new ReportCost(Report.IntervalType.Day);
        				rCostItem.setStartInMillis(beginDay);
        				// end at the last millisecond before the next item starts
        				rCostItem.setEndInMillis(endDay);
        				rCostItem.setCost(dayCost);
        				
        				rCostItems.add(rCostItem);
        			}
        		}
			}
		}
		
		return new ReportCosts(new ReportCostCursor(rCostItems), Report.IntervalType.Day, startDT, endDT);
	}
	
	// ************************* Convenient Method ******************************
	public float getCost() {
		float totalCost = 0f;
		
		Cursor cursor = this.getCursor();
		
		int rows = cursor.getCount();
		for (int row = 0; row < rows; row++) {
			ReportCost rCostItem = this.moveGet(row);	// move cursor and get current value, so don't have to directly operate the cursor
			totalCost += rCostItem.getCost();
		}
		
		return totalCost;
	}
	
}
