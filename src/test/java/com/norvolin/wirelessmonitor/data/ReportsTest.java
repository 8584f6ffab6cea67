/*
 * Seeds mobile traffic rows at fixed local times in 2025, then lists network and cost reports and
 * compares a one-line text rendering of each list. at builds the timestamps, describe flattens a
 * report list into its interval type followed by each row's start..end and value, and activate and
 * save put a tariff in place for the cost reports to price against. save edits the tariff reached
 * through UserTariff.getEnabled(), so each test calls it only after activate has stored a user
 * tariff and marked it checked.
 */
package com.norvolin.wirelessmonitor.data;

import com.norvolin.wirelessmonitor.ReportScreens;
import com.norvolin.wirelessmonitor.data.tariff.Tariff;
import com.norvolin.wirelessmonitor.data.tariff.UserTariff;
import com.norvolin.wirelessmonitor.data.tariff.UserTariffs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static com.norvolin.wirelessmonitor.ReportScreens.MB;
import static java.util.Calendar.JULY;
import static java.util.Calendar.JUNE;
import static java.util.Calendar.MAY;
import static org.junit.Assert.assertEquals;

/** The rules the traffic and cost reports rest on, on fixed dates of 2025. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	/**
	 * Clearing the calendar first zeroes the seconds and milliseconds, so every timestamp falls
	 * exactly on the hour in the default time zone; month is the zero-based Calendar constant.
	 */
	private static long at(int month, int day, int hour) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2025, month, day, hour, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * Starts from the default user tariff with the given bill day, stores it so it gets an id, and
	 * marks that id checked. The returned Tariff is then changed by the caller and written back
	 * with save.
	 */
	private static Tariff activate(int billingDate) {
		UserTariff userTariff = UserTariff.getDefaultValues();
		userTariff.setBillingDate(billingDate);
		userTariff.save();
		UserTariffs.setChecked(userTariff.getId());
		return userTariff.getTariff();
	}

	private static void save(Tariff tariff) {
		UserTariff userTariff = UserTariff.getEnabled();
		userTariff.setTariff(tariff);
		userTariff.update();
	}

	/**
	 * Each row gives its start and end as date and time, "%<t" reusing the same argument. A cost
	 * row prints its float cost, and a network row prints its total divided by MB in whole
	 * numbers: a 4 MB row prints "4", so any remainder below a megabyte is dropped.
	 */
	private static String describe(Reports<? extends Report> reports) {
		StringBuilder out = new StringBuilder(reports.getIntervalType().name());
		for (Report r : reports) {
			out.append(String.format(" %tF %<tT..%tF %<tT ", r.getStartInMillis(), r.getEndInMillis()));
			out.append(r instanceof ReportCost ? "" + ((ReportCost) r).getCost() : "" + ((ReportNetwork) r).getTotal() / MB);
		}
		return out.toString();
	}

	/**
	 * The date range decides the row size: a range within one day lists hours, a few days lists
	 * days, and a range across months lists one row per month, with partial head and tail months.
	 */
	@Test
	public void customPeriodIsListedByHourDayOrDayHeadMonthsDayTail() {
		// rows on both sides of each edge of 20 May 08:00 .. 10 July 08:00
		long[][] rows = { { MAY, 19, 12, 1 }, { MAY, 31, 23, 2 }, { JUNE, 1, 0, 4 }, { JUNE, 30, 12, 8 },
				{ JULY, 1, 0, 16 }, { JULY, 10, 23, 32 }, { JULY, 11, 1, 64 } };
		for (long[] row : rows) {
			// Each row is month, day, hour and a count of MB, passed as the second argument of
			// mobile with 0 as the third.
			ReportScreens.mobile(at((int) row[0], (int) row[1], (int) row[2]), row[3] * MB, 0);
		}
		Reports.CustomPeriodOption auto = Reports.CustomPeriodOption.AUTO_INTERVAL;
		// The 08:00..09:00 range on 1 June still yields the 00:00 hour row with 4 MB, the only
		// seeded row on that day.
		assertEquals("Hour 2025-06-01 00:00:00..2025-06-01 00:59:59 4",
				describe(ReportNetworks.listMobile(at(JUNE, 1, 8), at(JUNE, 1, 9), auto, 0)));
		// Only days that hold traffic appear: 28..30 May have no rows, so the list starts at 31
		// May.
		assertEquals("Day 2025-05-31 00:00:00..2025-05-31 23:59:59 2 2025-06-01 00:00:00..2025-06-01 23:59:59 4",
				describe(ReportNetworks.listMobile(at(MAY, 28, 8), at(JUNE, 1, 8), auto, 0)));
		// Each "%s" follows a value and "%<s" repeats the same suffix, so one pattern serves both
		// the network rows ("") and the float cost rows (".0"). June sums 4 + 8 = 12, and July
		// runs to 10 July 23:59:59 and so takes 16 + 32 = 48, though the range ends at 08:00. The
		// 19 May and 11 July rows fall outside and are left out.
		String months = " 2025-05-20 00:00:00..2025-05-31 23:59:59 2%s 2025-06-01 00:00:00..2025-06-30 23:59:59 12%<s"
				+ " 2025-07-01 00:00:00..2025-07-10 23:59:59 48%<s";
		assertEquals("Month" + String.format(months, ""),
				describe(ReportNetworks.listMobile(at(MAY, 20, 8), at(JULY, 10, 8), auto, 0)));

		// at 1.00 per MB the cost rows keep the same month rows and dates
		Tariff tariff = activate(1);
		// With the data unit set to one MB and the additional price of "100" read as 1.00 per
		// unit, each month's cost equals its MB count.
		tariff.setDataUnit(Long.toString(MB));
		tariff.setAdditionalDataPrice("100");
		save(tariff);
		assertEquals("Month" + String.format(months, ".0"),
				describe(ReportCosts.list(at(MAY, 20, 8), at(JULY, 10, 8), auto)));
	}

	/**
	 * Wednesday 11 June 2025, bill day 11: the monthly price falls on the cycle's first hour; the
	 * off-peak window 22:00..2:00 marked on Tuesday runs on into Wednesday 0:00 and 1:00; hourly
	 * rounding rounds each hour up to whole blocks; a session adds its price.
	 */
	@Test
	public void hourCostsFollowTheTariffRules() {
		// 1000 and 500 bytes in the 1:00 hour give the 1500 bytes that the existing worked comment
		// rounds up to 2048.
		ReportScreens.mobile(at(JUNE, 11, 1), 1000, 500);
		ReportScreens.mobile(at(JUNE, 11, 2), 2, 0);
		ReportScreens.mobile(at(JUNE, 11, 5), 2048, 0);
		// The mobile session runs from 5:10 to 5:20, so the online price lands in the 5:00 hour.
		NetworkConnection session = new NetworkConnection();
		session.setNetworkInterface(NetworkInterface.getMobileNetworkInterface());
		session.setCreatedInMillis(at(JUNE, 11, 5) + 600000);
		session.setUpdatedInMillis(at(JUNE, 11, 5) + 1200000);
		session.save();
		Tariff tariff = activate(11);
		// "1000" is the 10.00 that shows in the 00:00 row, the first hour of the cycle that starts
		// on bill day 11.
		tariff.setMonthlyPrice("1000");
		tariff.setDataUnit("1024");
		tariff.setAdditionalDataPrice("100");
		tariff.setOffPeakAdditionalDataPrice("50");
		tariff.setPeekmask(new boolean[] { false, false, true, false, false, false, false });
		tariff.setDayhour(22);
		tariff.setNighthour(2);
		// A 1024-byte block with hourly rounding on bills every hour in whole blocks: 2048 bytes
		// at 5:00 is two blocks, 2.00, plus the 0.25 session price.
		tariff.setDataBlockSize(1024);
		tariff.setHourlyrnd("1");
		tariff.setOnlinePrice("25");
		save(tariff);

		// 1:00 off-peak: 1500 bytes round up to 2048, * 0.50 / 1024; 2:00: 4 bytes round up to 1024,
		// * 1.00 / 1024; 5:00: 2048 * 1.00 / 1024 + 0.25
		assertEquals("Hour 2025-06-11 00:00:00..2025-06-11 00:59:59 10.0"
				+ " 2025-06-11 01:00:00..2025-06-11 01:59:59 1.0"
				+ " 2025-06-11 02:00:00..2025-06-11 02:59:59 1.0"
				+ " 2025-06-11 05:00:00..2025-06-11 05:59:59 2.25",
				describe(ReportCosts.listInDayByHourInterval(at(JUNE, 11, 12))));
	}
}
