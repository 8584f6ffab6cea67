/*
 * Diagnostic helpers that log to the "TEST" tag. showTariff prints the settings of the enabled
 * user tariff. seedSampleDayAndLogCosts writes fixed hourly traffic and connection records for a
 * future day, then runs the day, week, month and year cost reports over that day, timing each
 * query and logging every interval's cost and the running total. The seeding changes stored data:
 * it overwrites hourly traffic and deletes existing connections in the seeded range.
 */
package com.norvolin.wirelessmonitor.util;

import android.text.format.DateUtils;
import android.util.Log;

import com.norvolin.wirelessmonitor.data.NetworkConnection;
import com.norvolin.wirelessmonitor.data.NetworkConnections;
import com.norvolin.wirelessmonitor.data.NetworkInterface;
import com.norvolin.wirelessmonitor.data.ReportCost;
import com.norvolin.wirelessmonitor.data.ReportCosts;
import com.norvolin.wirelessmonitor.data.TrafficNetworkHour;
import com.norvolin.wirelessmonitor.data.tariff.Tariff;
import com.norvolin.wirelessmonitor.data.tariff.UserTariff;

import java.util.Arrays;
import java.util.Calendar;

public class CostTestUtil {

	public static void showTariff(){
		UserTariff userTariff = UserTariff.getEnabled();
		// With no enabled tariff, only a single line is logged.
		if(userTariff!=null){
			Tariff tariff = userTariff.getTariff();
			Log.i("TEST", "[tariff] name: " + tariff.getName());
			Log.i("TEST", "[tariff] is enabled? " + userTariff.isChecked());
			Log.i("TEST", "[tariff] Monthly payment: " + tariff.getFloatMonthlyPrice());
			Log.i("TEST", "[tariff] Inclusive data " + tariff.getIncl() + " bytes");
			Log.i("TEST", "[tariff] Additional price: " + tariff.getFloatAdditionalDataPrice());
			Log.i("TEST", "[tariff] Off pick additional price: " + tariff.getFloatOffPeakAdditionalDataPrice());
			Log.i("TEST", "[tariff] Data unit: " + tariff.getIntDataUnit());
			Log.i("TEST", "[tariff] Online price: " + tariff.getFloatOnlinePrice());
			Log.i("TEST", "[tariff] Off pick online price: " + tariff.getFloatOffPeakOnlinePrice());
			Log.i("TEST", "[tariff] Time unit: " + tariff.getIntTimeUnit());
			Log.i("TEST", "[tariff] Peek mask: " + Arrays.toString(tariff.getPeekmask()));
			Log.i("TEST", "[tariff] Day hour: " + tariff.getDayhour());
			Log.i("TEST", "[tariff] Night hour: " + tariff.getNighthour());
			Log.i("TEST", "[tariff] Data rounding: " + tariff.getHourlyrnd());
			Log.i("TEST", "[tariff] Data block: " + tariff.getDataBlockSize() + " bytes");
			Log.i("TEST", "[tariff] payment day: " + userTariff.getBillingDate());
		}else{
			Log.i("TEST", "UserTariff is null");
		}
	}

	/**
	 * 测试：写入两年后某天的小时流量，重建该时段的网络连接，再统计各周期费用
	 */
	public static void seedSampleDayAndLogCosts() {
		Calendar cal = Calendar.getInstance();

		// The target day lies two years after the current date. cal keeps the current time of day,
		// which matters for the connection loop below.
		cal.add(Calendar.YEAR, 2);

		long time = cal.getTimeInMillis();
		long[] day = DateTimeUtil.getDayInterval(time);
		TrafficNetworkHour hour;
		long tmp = day[0];

		// Visits each hour start from day[0] up to and including day[1] and sets 5,000,000 bytes
		// each way, so every hour record holds 10,000,000 bytes. TrafficNetworkHour.get is given
		// the hour start, and its values are set rather than added to.
		do {
			hour = TrafficNetworkHour.get(
					NetworkInterface.getMobileNetworkInterface(), tmp);
			hour.setRx(5000000);
			hour.setTx(5000000);
			hour.update();

			Log.i("TEST", "[init][traffic] "
					+ DateTimeUtil.formatDateForLogs(hour.getStartInMillis())
					+ " - "
					+ DateTimeUtil.formatDateForLogs(hour.getEndInMillis())
					+ " : " + (hour.getRx() + hour.getTx()) + " bytes");

			tmp += DateUtils.HOUR_IN_MILLIS;
		} while (tmp <= day[1]);

		// Steps back one day but keeps the time of day, so connections start at that time on the
		// previous day rather than at midnight.
		cal.add(Calendar.DAY_OF_MONTH, -1);

		// Existing connections from that point to two hours past the day's end are deleted first,
		// so earlier sessions in that window don't add to the seeded ones.
		NetworkConnections connections = NetworkConnections.listIn(
				cal.getTimeInMillis(), day[1] + (2 * DateUtils.HOUR_IN_MILLIS));

		for (NetworkConnection c : connections) {
			c.delete();
		}

		NetworkConnection connection;
		tmp = cal.getTimeInMillis();

		// A session starts every two hours and each ends one minute before the next one starts, so
		// none overlap; each carries 20,000,000 bytes. The last one starts no later than two hours
		// after day[1], so the sessions cover the whole day and spill over both its edges.
		do {
			connection = new NetworkConnection();
			connection
					.setNetworkInterface(NetworkInterface
							.getMobileNetworkInterface());
			connection.setCreatedInMillis(tmp);
			connection.setUpdatedInMillis(tmp + 2 * DateUtils.HOUR_IN_MILLIS - DateUtils.MINUTE_IN_MILLIS);
			connection.setRx(10000000);
			connection.setTx(10000000);
			connection.save();

			Log.i("TEST", "[init][session] "
					+ DateTimeUtil.formatDateForLogs(connection
							.getCreatedInMillis())
					+ " - "
					+ DateTimeUtil.formatDateForLogs(connection
							.getUpdatedInMillis())
					+ " : "
					+ (connection.getRx() + connection.getTx()) + " bytes");

			tmp += 2 * DateUtils.HOUR_IN_MILLIS;
		} while (tmp <= day[1] + (2 * DateUtils.HOUR_IN_MILLIS));

		float total = 0.0F;

		// Each report call is timed with wall-clock milliseconds. total is reset before each
		// report, so each logged total covers only that report's intervals.
		long start = System.currentTimeMillis();
		ReportCosts reportCostsByDay = ReportCosts
				.listInDayByHourInterval(day[0]);
		Log.i("TEST",
				"[report cost] listInDayByHourInterval: "
						+ (System.currentTimeMillis() - start) + "ms");

		for (ReportCost c : reportCostsByDay) {
			Log.i("TEST", "[report cost] "
					+ DateTimeUtil.formatDateForLogs(c.getStartInMillis())
					+ " - "
					+ DateTimeUtil.formatDateForLogs(c.getEndInMillis()) + " : "
					+ c.getCost());
			total += c.getCost();
		}

		Log.i("TEST", "[report cost] total cost of day: " + total);

		total = 0.0F;
		start = System.currentTimeMillis();
		ReportCosts reportCostsByWeek = ReportCosts
				.listInWeekByDayInterval(day[0]);
		Log.i("TEST",
				"[report cost] listInWeekByDayInterval: "
						+ (System.currentTimeMillis() - start) + "ms");

		for (ReportCost c : reportCostsByWeek) {
			Log.i("TEST", "[report cost] "
					+ DateTimeUtil.formatDateForLogs(c.getStartInMillis())
					+ " - "
					+ DateTimeUtil.formatDateForLogs(c.getEndInMillis()) + " : "
					+ c.getCost());
			total += c.getCost();
		}

		Log.i("TEST", "[report cost] total cost of week: " + total);

		total = 0.0F;
		start = System.currentTimeMillis();
		ReportCosts reportCostsByMonth = ReportCosts
				.listInMonthByDayInterval(day[0]);
		Log.i("TEST",
				"[report cost] listInMonthByDayInterval: "
						+ (System.currentTimeMillis() - start) + "ms");

		for (ReportCost c : reportCostsByMonth) {
			Log.i("TEST", "[report cost] "
					+ DateTimeUtil.formatDateForLogs(c.getStartInMillis())
					+ " - "
					+ DateTimeUtil.formatDateForLogs(c.getEndInMillis()) + " : "
					+ c.getCost());
			total += c.getCost();
		}

		Log.i("TEST", "[report cost] total cost of month: " + total);

		total = 0.0F;
		start = System.currentTimeMillis();
		// All four reports are anchored on day[0]; the year report groups its results by month.
		ReportCosts reportCostsByYear = ReportCosts
				.listInYearByMonthInterval(day[0]);
		Log.i("TEST",
				"[report cost] listInYearByMonthInterval: "
						+ (System.currentTimeMillis() - start) + "ms");

		for (ReportCost c : reportCostsByYear) {
			Log.i("TEST", "[report cost] "
					+ DateTimeUtil.formatDateForLogs(c.getStartInMillis())
					+ " - "
					+ DateTimeUtil.formatDateForLogs(c.getEndInMillis()) + " : "
					+ c.getCost());
			total += c.getCost();
		}

		Log.i("TEST", "[report cost] total cost of year: " + total);
	}
}
