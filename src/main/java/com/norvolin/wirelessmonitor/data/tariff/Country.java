/*
 * Reads the countries section of a tariff catalogue and holds each country's id, name, MCC and
 * operators. Country.read consumes records up to the ";operators" marker and then passes the same
 * reader to Operator.read. The sections must therefore appear in the order countries, operators,
 * tariffs.
 */
package com.norvolin.wirelessmonitor.data.tariff;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class Country {

	private static final String PREF_CID = "CID:";
	private static final String PREF_NAME = "NAME:";
	private static final String PREF_MCC = "MCC:";
	private static final String PREF_EOR = "EOR:";
	private static final String PREF_OPERATORES = ";operators";

	private String cid;
	private String mcc;
	private String name;
	private ArrayList<Operator> operatorList = new ArrayList<Operator>();
	/**
	 * Keyed by operator id. A repeated id replaces the map entry, but the list keeps both
	 * operators.
	 */
	private HashMap<String, Operator> operatorMap = new HashMap<String, Operator>();

	/**
	 * Each record must open with a CID: line, which creates the country. NAME: and MCC: lines then
	 * fill it, and EOR: registers it with the plan. For example, "CID:xx" gives cid "xx". Lines
	 * with no known prefix are skipped. Operator.read runs even when the stream ends before the
	 * ";operators" marker.
	 */
	static void read(BufferedReader reader, Plan plan) throws IOException
	{
		Country country = null;
		String line;
		while ((line = reader.readLine()) != null) {

			if (line.startsWith(PREF_CID)) {
				country = new Country();
				country.cid = line.substring(PREF_CID.length());
			} else if (line.startsWith(PREF_NAME)) {
				country.name = line.substring(PREF_NAME.length());
			} else if (line.startsWith(PREF_MCC)) {
				country.mcc = line.substring(PREF_MCC.length());
			} else if (line.startsWith(PREF_EOR)) {
				plan.addCountry(country);
				country = null;
			} else if (line.startsWith(PREF_OPERATORES)) {
				break;
			}
		}
		Operator.read(reader, plan);
	}

	void addOperator(Operator operator)
	{
		operatorList.add(operator);
		operatorMap.put(operator.getOid(), operator);
	}

	@Override
	public String toString()
	{
		return name;
	}

	public String getCid()
	{
		return cid;
	}

	public String getName()
	{
		return name;
	}

	public String getMcc()
	{
		return mcc;
	}

	public ArrayList<Operator> getOperatorList()
	{
		return operatorList;
	}

}
