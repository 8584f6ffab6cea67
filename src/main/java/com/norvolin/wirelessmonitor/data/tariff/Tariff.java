/*
 * Holds one connection plan's pricing settings as strings and converts them to numbers only when a
 * typed getter is called. Records are parsed from a line-based text stream: a TID: line opens a
 * record seeded from getDefaultValues, each known prefix overwrites one field with the rest of its
 * line, and an EOR: line hands the finished record to the Operator found by its OID. Price getters
 * whose names contain Float divide the stored value by 100, and the data-price getters also
 * rescale for data units other than 1024, 1024² and 1024³. The peak mask is kept as a decimal
 * integer whose bit i maps to array index i. Instances are Serializable so UserTariff can store
 * them whole in a blob column.
 */
package com.norvolin.wirelessmonitor.data.tariff;

import android.util.Log;

import com.norvolin.wirelessmonitor.Consts;
import com.norvolin.wirelessmonitor.MonitorUtil;
import com.norvolin.wirelessmonitor.R;
import com.norvolin.wirelessmonitor.StringUtil;
import com.norvolin.wirelessmonitor.WirelessMonitorApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

public class Tariff implements Serializable {
	/**
	 * Changing this value makes Tariff blobs already stored by UserTariff fail to deserialize, and
	 * UserTariff.prepareGet then only logs the error.
	 */
	private static final long serialVersionUID = 1L;

	private static final String PREF_TID = "TID:";
	private static final String PREF_OID = "OID:";
	private static final String PREF_NAME = "NAME:";
	private static final String PREF_DATABLOCK = "DATABLOCK:";
	private static final String PREF_INCL = "INCL:";
	private static final String PREF_HOURLYRND = "HOURLYRND:";
	private static final String PREF_DATAPRC = "DATAPRC:";
	private static final String PREF_OFFPICKDATAPRC = "OFFPICKDATAPRC:";
	private static final String PREF_DATAUNIT = "DATAUNIT:";
	private static final String PREF_TIMEUNIT = "TIMEUNIT:";
	private static final String PREF_TIMEPRC = "TIMEPRC:";
	private static final String PREF_OFFPICKTIMEPRC = "OFFPICKTIMEPRC:";
	private static final String PREF_DAYHOUR = "DAYHOUR:";
	private static final String PREF_NIGHTHOUR = "NIGHTHOUR:";
	private static final String PREF_PEEKMASK = "PEEKMASK:";
	private static final String PREF_MONTHLYPRC = "MONTHLYPRC:";
	private static final String PREF_EOR = "EOR:";

	private String tid;
	private String oid;
	private String name;
	private String monthlyprc;
	private String incl;
	private String dataunit;
	private String timeunit;
	private String dataprc;
	private String timeprc;
	private String offpickdataprc;
	private String offpicktimeprc;
	private String peekmask;
	private String dayhour;
	private String nighthour;
	private String datablock;
	private String hourlyrnd;
	/**
	 * Starts at "0" so getFloatMaxDailyOnlinePrice returns 0 even for a Tariff built with the bare
	 * constructor; no prefix in the reader ever sets it.
	 */
	private String maxDailyOnlinePrice = "0";

	@Override
	public String toString() {
		// Returns the plan name, which stays null for a Tariff made with the bare constructor and
		// never named.
		return name;
	}

	public static Tariff getDefaultValues() {
		Tariff tariff = new Tariff();
		tariff.name = WirelessMonitorApplication.instance().getResources().getString(R.string.connection_plan_name);
		tariff.monthlyprc = "0";
		tariff.incl = "0";
		tariff.dataunit = "1024";
		tariff.timeunit = "0";
		tariff.dataprc = "0";
		tariff.timeprc = "0";
		tariff.offpickdataprc = "0";
		tariff.offpicktimeprc = "0";
		tariff.peekmask = "";
		// Replaces the empty string just set with "0", because seven false entries build an
		// integer mask of 0.
		tariff.setPeekmask(new boolean[] { false, false, false, false, false, false, false });
		tariff.dayhour = "18";
		tariff.nighthour = "6";
		tariff.datablock = "0";
		tariff.hourlyrnd = "0";
		tariff.maxDailyOnlinePrice = "0";

		return tariff;
	}

	/**
	 * Any exception from readInternal ends parsing quietly: records already closed by EOR: stay
	 * attached to their operators, while the open record and every later line are dropped.
	 */
	static void read(BufferedReader reader, Plan plan, HashMap<String, Operator> allOperatorMap) throws IOException {
		try {
			readInternal(reader, plan, allOperatorMap);
		} catch (Exception e) {
			// skip tariff
		}
	}

	static void readInternal(BufferedReader reader, Plan plan, HashMap<String, Operator> allOperatorMap)
			throws IOException {
		Tariff tariff = null;
		String line = null;

		// A record still open when the stream ends never reaches an operator and is discarded.
		while ((line = reader.readLine()) != null) {
			// TID: opens a record only when none is open; a TID: line inside an open record
			// matches no branch below and is ignored.
			if (tariff == null && line.startsWith(PREF_TID)) {
				tariff = getDefaultValues();
				tariff.tid = line.substring(PREF_TID.length());
			} else if (tariff != null) {
				if (line.startsWith(PREF_OID)) {
					tariff.oid = line.substring(PREF_OID.length());
				} else if (line.startsWith(PREF_NAME)) {
					tariff.name = line.substring(PREF_NAME.length());
				} else if (line.startsWith(PREF_DATABLOCK)) {
					tariff.datablock = line.substring(PREF_DATABLOCK.length());
				} else if (line.startsWith(PREF_INCL)) {
					tariff.incl = line.substring(PREF_INCL.length());
				} else if (line.startsWith(PREF_HOURLYRND)) {
					tariff.hourlyrnd = line.substring(PREF_HOURLYRND.length());
				} else if (line.startsWith(PREF_DATAPRC)) {
					tariff.dataprc = line.substring(PREF_DATAPRC.length());
				} else if (line.startsWith(PREF_OFFPICKDATAPRC)) {
					tariff.offpickdataprc = line.substring(PREF_OFFPICKDATAPRC.length());
				} else if (line.startsWith(PREF_DATAUNIT)) {
					tariff.dataunit = line.substring(PREF_DATAUNIT.length());
				} else if (line.startsWith(PREF_TIMEUNIT)) {
					tariff.timeunit = line.substring(PREF_TIMEUNIT.length());
				} else if (line.startsWith(PREF_TIMEPRC)) {
					tariff.timeprc = line.substring(PREF_TIMEPRC.length());
				} else if (line.startsWith(PREF_OFFPICKTIMEPRC)) {
					tariff.offpicktimeprc = line.substring(PREF_OFFPICKTIMEPRC.length());
				} else if (line.startsWith(PREF_DAYHOUR)) {
					tariff.dayhour = line.substring(PREF_DAYHOUR.length());
				} else if (line.startsWith(PREF_NIGHTHOUR)) {
					tariff.nighthour = line.substring(PREF_NIGHTHOUR.length());
				} else if (line.startsWith(PREF_PEEKMASK)) {
					tariff.peekmask = line.substring(PREF_PEEKMASK.length());
				} else if (line.startsWith(PREF_MONTHLYPRC)) {
					tariff.monthlyprc = line.substring(PREF_MONTHLYPRC.length());
				} else if (line.startsWith(PREF_EOR)) {
					// If the OID is missing or unknown, get returns null and addTariff throws a
					// NullPointerException, which read() catches.
					Operator operator = allOperatorMap.get(tariff.oid);
					operator.addTariff(tariff);
					// Clearing the reference lets the next TID: line start a new record.
					tariff = null;
				}
			} else {
				Log.e(Consts.LOG_TAG, "non-parsed line : " + line);
			}
		}
	}

	public String getTid() {
		return tid;
	}

	public String getOid() {
		return oid;
	}

	public String getName() {
		return name;
	}

	public String getIncl() {
		return incl;
	}

	public long getLongIncl() {
		// Treats incl as a byte count and converts it to units of 1024*1024. For example,
		// "2097152" gives 2.0, so the result is 2 × MonitorUtil.getMB(), truncated by the cast; a
		// null or non-numeric incl throws.
		float originalInMB = (Float.parseFloat(incl) / (1024 * 1024));
		return (long) (MonitorUtil.getMB() * originalInMB);
	}

	public String getHourlyrnd() {
		return hourlyrnd;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIncl(String incl) {
		this.incl = incl;
	}

	public void setHourlyrnd(String hourlyrnd) {
		this.hourlyrnd = hourlyrnd;
	}

	public String getStrPeekmask() {
		return peekmask;
	}

	/**
	 * Reads the lowest bit into index 0 and moves upward, so "5" (binary 101) gives true, false,
	 * true, false, false, false, false. Bits above the seventh are ignored, and a null or empty
	 * mask gives all false.
	 */
	public boolean[] getPeekmask() {
		boolean[] masks = new boolean[7];
		Arrays.fill(masks, false);

		if (!StringUtil.isEmpty(peekmask)) {
			int intMask = Integer.parseInt(peekmask);
			for (int i = 0; i < masks.length; i++) {
				if (intMask % 2 == 1) {
					masks[i] = true;
				}
				intMask >>= 1;
			}
		}

		return masks;
	}

	public void setPeekmask(boolean[] peekmasks) {
		if (peekmasks == null || peekmasks.length == 0) {
			// A null mask reads back from getPeekmask as all false.
			peekmask = null;
			return;
		}

		int intMask = 0;

		// Walks from the last index down, shifting after every entry except index 0, so entry i
		// ends on bit i. For example, {true, false, true}: i=2 gives 1, then shift to 2; i=1
		// shifts to 4; i=0 adds 1, giving 5.
		for (int i = peekmasks.length - 1; i >= 0; i--) {
			if (peekmasks[i]) {
				intMask++;
			}
			if (i > 0) {
				intMask <<= 1;
			}
		}

		peekmask = Integer.toString(intMask);
	}

	public String getStrDayhour() {
		return dayhour;
	}

	public int getDayhour() {
		// -1 stands for an unset hour; setDayhour with a negative value stores null, so the round
		// trip returns -1. The range is not checked.
		return StringUtil.isEmpty(dayhour) ? -1 : Integer.parseInt(dayhour);
	}

	public void setDayhour(int intDayhour) {
		if (intDayhour < 0) {
			dayhour = null;
		} else {
			dayhour = Integer.toString(intDayhour);
		}
	}

	public String getStrNighthour() {
		return nighthour;
	}

	public int getNighthour() {
		return StringUtil.isEmpty(nighthour) ? -1 : Integer.parseInt(nighthour);
	}

	public void setNighthour(int intNighthour) {
		if (intNighthour < 0) {
			nighthour = null;
		} else {
			nighthour = Integer.toString(intNighthour);
		}
	}

	public String getStrDataBlockSize() {
		return datablock;
	}

	public int getDataBlockSize() {
		// Throws when datablock is null or not numeric, and hasDataRounding passes that exception
		// on.
		return Integer.parseInt(datablock);
	}

	public void setDataBlockSize(int size) {
		datablock = Integer.toString(size);
	}

	public boolean hasDataRounding() {
		return getDataBlockSize() > 0;
	}

	public void setDataUnit(String dataUnit) {
		this.dataunit = dataUnit;
	}

	public String getDataUnit() {
		return dataunit;
	}

	public int getDataUnitForPos() {
		int du = Integer.parseInt(getDataUnit());
		// Any unit other than 1024, 1024² or 1024³ falls back to 1024; for example, "1000" returns
		// 1024.
		if (du != 1024 && du != 1024 * 1024 && du != 1024 * 1024 * 1024) {
			return 1024;
		}
		return du;
	}

	public int getIntDataUnit() {
		int du = Integer.parseInt(getDataUnit());
		// Maps the three standard units to MonitorUtil's KB, MB and GB values, and anything else
		// to getKB().
		return du == 1024 ? MonitorUtil.getKB() : du == 1024 * 1024 ? MonitorUtil.getMB() : du == 1024 * 1024 * 1024
				? MonitorUtil.getGB() : MonitorUtil.getKB();
	}

	public void setTimeUnit(String timeUnit) {
		this.timeunit = timeUnit;
	}

	public String getTimeUnit() {
		return timeunit;
	}

	public int getIntTimeUnit() {
		return Integer.parseInt(getTimeUnit());
	}

	public void setAdditionalDataPrice(String price) {
		dataprc = price;
	}

	public String getAdditionalDataPrice() {
		return dataprc;
	}

	public float getFloatAdditionalDataPrice() {
		int du = Integer.parseInt(getDataUnit());
		float p;
		// For a nonstandard unit, the price in hundredths is divided by the unit measured in
		// getKB() blocks, times 100. For example, if getKB() is 1024, dataunit "2048" and price
		// "500" give 500 / (2 × 100) = 2.5. A dataunit of "0" makes the float divisor zero, giving
		// an infinite result, or NaN for a zero price.
		if (du != 1024 && du != 1024 * 1024 && du != 1024 * 1024 * 1024) {
			p = Float.parseFloat(getDataUnit()) / MonitorUtil.getKB();
			p = Float.parseFloat(getAdditionalDataPrice()) / (p * 100);
		} else {
			p = Float.parseFloat(getAdditionalDataPrice()) / 100;
		}
		return p;
	}

	public void setOffPeakAdditionalDataPrice(String price) {
		offpickdataprc = price;
	}

	public String getOffPeakAdditionalDataPrice() {
		return offpickdataprc;
	}

	public float getFloatOffPeakAdditionalDataPrice() {
		int du = Integer.parseInt(getDataUnit());
		float p;
		// Uses the same unit rescaling as getFloatAdditionalDataPrice, but applied to the off-peak
		// price.
		if (du != 1024 && du != 1024 * 1024 && du != 1024 * 1024 * 1024) {
			p = Float.parseFloat(getDataUnit()) / MonitorUtil.getKB();
			p = Float.parseFloat(getOffPeakAdditionalDataPrice()) / (p * 100);
		} else {
			p = Float.parseFloat(getOffPeakAdditionalDataPrice()) / 100;
		}
		return p;
	}

	public void setOnlinePrice(String price) {
		timeprc = price;
	}

	public String getOnlinePrice() {
		return timeprc;
	}

	public float getFloatOnlinePrice() {
		// The stored value is in hundredths, so "150" becomes 1.5.
		return Float.parseFloat(getOnlinePrice()) / 100;
	}

	public void setOffPeakOnlinePrice(String price) {
		offpicktimeprc = price;
	}

	public String getOffPeakOnlinePrice() {
		return offpicktimeprc;
	}

	public float getFloatOffPeakOnlinePrice() {
		return Float.parseFloat(getOffPeakOnlinePrice()) / 100;
	}

	public void setMonthlyPrice(String price) {
		monthlyprc = price;
	}

	public String getMonthlyPrice() {
		return monthlyprc;
	}

	public float getFloatMonthlyPrice() {
		return Float.parseFloat(getMonthlyPrice()) / 100;
	}

	public void setMaxDailyOnlinePrice(String price) {
		this.maxDailyOnlinePrice = price;
	}

	public String getMaxDailyOnlinePrice() {
		return maxDailyOnlinePrice;
	}

	public float getFloatMaxDailyOnlinePrice() {
		// This is the only price getter that catches a parse failure: a null or non-numeric value
		// is logged and returns 0.
		float p = 0;
		try {
			p = Float.parseFloat(getMaxDailyOnlinePrice()) / 100;
		} catch (Exception e) {
			Log.e(Consts.LOG_TAG, "max daily online price is incorrect: " + getMaxDailyOnlinePrice());
		}
		return p;
	}

}
