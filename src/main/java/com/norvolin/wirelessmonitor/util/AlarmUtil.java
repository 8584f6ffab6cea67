package com.norvolin.wirelessmonitor.util;

import android.content.res.Resources;

import com.norvolin.wirelessmonitor.R;
import com.norvolin.wirelessmonitor.WirelessMonitorApplication;
import com.norvolin.wirelessmonitor.data.Alarm;

public class AlarmUtil {
	/**
	 * Builds the list row from four arguments in this order: report type, period, the connect
	 * label and the threshold. The alarms_list_item_description resource must take them in that
	 * order.
	 */
	public static String getListItemDescription(Alarm data) {
		Resources res = WirelessMonitorApplication.instance().getResources();
		String t1 = null, t2 = null, t3 = null, t4 = null;

		if (data.getCalType() == Alarm.CalType.Flow) {
			t1 = res.getString(R.string.report_type_traffic);
		} else {
			t1 = res.getString(R.string.report_type_cost);
		}

		t2 = getString(res, data.getPeriod());
		t3 = res.getString(R.string.alarms_add_connect);

		if (data.getCalType() == Alarm.CalType.Flow) {
			// Traffic thresholds put the unit after the number, while cost thresholds put the
			// currency symbol before it.
			t4 = CostUtil.formatPrice(data.getValue()) + " "
					+ getString(res, data.getFlowUnit());
		} else {
			t4 = CurrencyUtil.getSymbol() + " "
					+ CostUtil.formatPrice(data.getValue());
		}

		return String.format(
				res.getString(R.string.alarms_list_item_description), t1, t2,
				t3, t4);
	}

	/**
	 * Uses the same type and threshold text as the list row, without the period, for the
	 * fired-alarm message.
	 */
	public static String getAlarmDescription(Alarm data) {
		Resources res = WirelessMonitorApplication.instance().getResources();
		String t1 = null, t2 = null;

		if (data.getCalType() == Alarm.CalType.Flow) {
			t1 = res.getString(R.string.report_type_traffic);
		} else {
			t1 = res.getString(R.string.report_type_cost);
		}

		if (data.getCalType() == Alarm.CalType.Flow) {
			t2 = CostUtil.formatPrice(data.getValue()) + " "
					+ getString(res, data.getFlowUnit());
		} else {
			t2 = CurrencyUtil.getSymbol() + " "
					+ CostUtil.formatPrice(data.getValue());
		}

		return String
				.format(res.getString(R.string.alarms_fired_description), t1,
						t2);
	}

	/**
	 * Each overload maps an enum value to its string resource. A value with no branch throws
	 * IllegalArgumentException, and null throws NullPointerException from value.name().
	 */
	private static String getString(Resources res, Alarm.Period value) {
		String s = null;

		if (value == Alarm.Period.Daily) {
			s = res.getString(R.string.alarms_period_daily);
		} else if (value == Alarm.Period.Weekly) {
			s = res.getString(R.string.alarms_period_weekly);
		} else if (value == Alarm.Period.Monthly) {
			s = res.getString(R.string.alarms_period_monthly);
		} else {
			throw new IllegalArgumentException(
					"can't find the resource for Alarm.Period." + value.name());
		}

		return s;
	}

	private static String getString(Resources res, Alarm.CalType value) {
		String s = null;

		if (value == Alarm.CalType.Flow) {
			s = res.getString(R.string.alarms_cal_type_flow);
		} else if (value == Alarm.CalType.Cost) {
			s = res.getString(R.string.alarms_cal_type_cost);
		} else {
			throw new IllegalArgumentException(
					"can't find the resource for Alarm.CalType." + value.name());
		}

		return s;
	}

	@SuppressWarnings("unused")
	private static String getString(Resources res, Alarm.Connection value) {
		String s = null;

		if (value == Alarm.Connection.WiFi) {
			s = res.getString(R.string.alarms_connection_wifi);
		} else if (value == Alarm.Connection.Mobile) {
			s = res.getString(R.string.alarms_connection_mobile);
		} else {
			throw new IllegalArgumentException(
					"can't find the resource for Alarm.Connection."
							+ value.name());
		}

		return s;
	}

	private static String getString(Resources res, Alarm.FlowUnit value) {
		String s = null;

		if (value == Alarm.FlowUnit.Kb) {
			s = res.getString(R.string.alarms_flow_unit_kb);
		} else if (value == Alarm.FlowUnit.Mb) {
			s = res.getString(R.string.alarms_flow_unit_mb);
		} else if (value == Alarm.FlowUnit.Gb) {
			s = res.getString(R.string.alarms_flow_unit_gb);
		} else if (value == Alarm.FlowUnit.Percentage) {
			s = res.getString(R.string.alarms_flow_unit_percentage);
		} else {
			throw new IllegalArgumentException(
					"can't find the resource for Alarm.FlowUnit."
							+ value.name());
		}

		return s;
	}
}
