/*
 * Parses the operators section of the tariff catalogue. Each operator is attached to its country
 * by country id. The reader, together with an id-to-operator map, is then passed to Tariff.read
 * for the tariffs section. An Operator holds its id, name, MCCMNC, country id and the tariffs
 * added to it.
 */
package com.norvolin.wirelessmonitor.data.tariff;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class Operator {

	private static final String PREF_OID = "OID:";
	private static final String PREF_CID = "CID:";
	private static final String PREF_NAME = "NAME:";
	private static final String PREF_MCCMNC = "MCCMNC:";
	private static final String PREF_EOR = "EOR:";
	private static final String PREF_TARIFFS = ";tariffs";

	private String oid;
	private String name;
	private String mccmnc;
	private String cid;
	private ArrayList<Tariff> tariffList = new ArrayList<Tariff>();

	/**
	 * Records open with OID:, which creates the operator, and close with EOR:. At EOR: the country
	 * is looked up in the plan by its CID. That country must already have been read, otherwise
	 * getCountry returns null and addOperator throws. Lines with no known prefix are skipped.
	 */
	static void read(BufferedReader reader, Plan plan) throws IOException
	{
		// One map covers the operators of every country, so Tariff.read can find an operator by
		// its id without knowing its country.
		HashMap<String, Operator> allOperatorMap = new HashMap<String, Operator>();
		Operator operator = null;
		String line;
		while ((line = reader.readLine()) != null) {

			if (line.startsWith(PREF_OID)) {
				operator = new Operator();
				operator.oid = line.substring(PREF_OID.length());
			} else if (line.startsWith(PREF_CID)) {
				operator.cid = line.substring(PREF_CID.length());
			} else if (line.startsWith(PREF_NAME)) {
				operator.name = line.substring(PREF_NAME.length());
			} else if (line.startsWith(PREF_MCCMNC)) {
				operator.mccmnc = line.substring(PREF_MCCMNC.length());
			} else if (line.startsWith(PREF_EOR)) {

				Country country = plan.getCountry(operator.cid);
				country.addOperator(operator);
				// A repeated operator id replaces the earlier entry in this map.
				allOperatorMap.put(operator.getOid(), operator);

				operator = null;
			} else if (line.startsWith(PREF_TARIFFS)) {
				break;
			}
		}

		Tariff.read(reader, plan, allOperatorMap);
	}

	void addTariff(Tariff tariff)
	{
		// Tariffs are appended in call order, with no check for duplicates.
		tariffList.add(tariff);
	}

	@Override
	public String toString()
	{
		return name;
	}

	public String getOid()
	{
		return oid;
	}

	public String getName()
	{
		return name;
	}

	public String getMccmnc()
	{
		return mccmnc;
	}

	public String getCid()
	{
		return cid;
	}

	public ArrayList<Tariff> getTariffList()
	{
		return tariffList;
	}
}
