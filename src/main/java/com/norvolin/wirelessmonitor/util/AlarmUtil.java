/*
 * Builds localized alarm text from an Alarm's fields, using the application's Resources. The two
 * public methods pick a traffic or cost label from the calculation type, build a threshold string,
 * and then fill a format resource. The private getString overloads map each enum value to its
 * string resource and throw IllegalArgumentException for any value that has no mapping.
 */
package com.norvolin.wirelessmonitor.util;

import android.content.res.Resources;

import com.norvolin.wirelessmonitor.R;
import com.norvolin.wirelessmonitor.WirelessMonitorApplication;
import com.norvolin.wirelessmonitor.data.Alarm;

public class AlarmUtil {
	/**
	 * Fills alarms_list_item_description with four arguments in this order: type, period, connect
	 * text, threshold. For a Flow alarm the threshold is the formatted value, a space, then the
	 * flow unit text. For any other type it is the currency symbol, a space, then the formatted
	 * value, so the unit sits on opposite sides of the number for the two types.
	 */
	public static String getListItemDescription(Alarm data) {
		Resources res = WirelessMonitorApplication.instance().getResources();
		String typeText = null, periodText = null, connectText = null, thresholdText = null;

		if (data.getCalType() == Alarm.CalType.Flow) {
			typeText = res.getString(R.string.report_type_traffic);
		} else {
			typeText = res.getString(R.string.report_type_cost);
		}

		periodText = getString(res, data.getPeriod());
		connectText = res.getString(R.string.alarms_add_connect);

		if (data.getCalType() == Alarm.CalType.Flow) {
			thresholdText = CostUtil.formatPrice(data.getValue()) + " "
					+ getString(res, data.getFlowUnit());
		} else {
			thresholdText = CurrencyUtil.getSymbol() + " "
					+ CostUtil.formatPrice(data.getValue());
		}

		return String.format(
				res.getString(R.string.alarms_list_item_description), typeText, periodText,
				connectText, thresholdText);
	}

	/**
	 * Uses the same type and threshold logic as getListItemDescription. The difference is that
	 * alarms_fired_description takes only two arguments, type then threshold, with no period or
	 * connect text.
	 */
	public static String getAlarmDescription(Alarm data) {
		Resources res = WirelessMonitorApplication.instance().getResources();
		String typeText = null, thresholdText = null;

		if (data.getCalType() == Alarm.CalType.Flow) {
			typeText = res.getString(R.string.report_type_traffic);
		} else {
			typeText = res.getString(R.string.report_type_cost);
		}

		if (data.getCalType() == Alarm.CalType.Flow) {
			thresholdText = CostUtil.formatPrice(data.getValue()) + " "
					+ getString(res, data.getFlowUnit());
		} else {
			thresholdText = CurrencyUtil.getSymbol() + " "
					+ CostUtil.formatPrice(data.getValue());
		}

		return String
				.format(res.getString(R.string.alarms_fired_description), typeText,
						thresholdText);
	}

	private static String getString(Resources res, Alarm.Period value) {
		String s = null;

		if (value == Alarm.Period.Daily) {
			s = res.getString(R.string.alarms_period_daily);
		} else if (value == Alarm.Period.Weekly) {
			s = res.getString(R.string.alarms_period_weekly);
		} else if (value == Alarm.Period.Monthly) {
			s = res.getString(R.string.alarms_period_monthly);
		} else {
			// A null value also reaches this branch, and value.name() then throws
			// NullPointerException instead of IllegalArgumentException.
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

	/**
	 * Percentage is handled as a flow unit alongside Kb, Mb and Gb, so a Flow threshold can read
	 * as a percentage instead of a byte size.
	 */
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
