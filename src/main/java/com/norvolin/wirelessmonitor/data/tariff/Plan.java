/*
 * Loads the tariff catalogue. The catalogue has a dated header and then countries, operators and
 * tariffs sections, parsed by the chain Plan.read, Country.read, Operator.read, Tariff.read on one
 * shared reader. downloadPlan stores the server copy in the app's files directory. loadLatestPlan
 * prefers that cached file and falls back to the bundled raw resource. The parse outcome is
 * reported through resultCode rather than thrown.
 */
package com.norvolin.wirelessmonitor.data.tariff;

import android.content.Context;
import android.util.Log;

import com.norvolin.wirelessmonitor.Consts;
import com.norvolin.wirelessmonitor.R;
import com.norvolin.wirelessmonitor.WirelessMonitorApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Plan {

	/**
	 * resultCode is INIT until the constructor finishes, OK after a full parse, and ERROR (3)
	 * after an IOException.
	 */
	public static final int RESULT_CODE_INIT = 1;
	public static final int RESULT_CODE_OK = 2;
	public static final int RESULT_CODE_ERROR = RESULT_CODE_INIT + 2;

	private static final String PREF_COUNTRIES = ";countries";
	private static final String PREF_YEAR = "YEAR:";
	private static final String PREF_MONTH = "MONTH:";
	private static final String PREF_DAY = "DAY:";
	private static final String URL_TARIFF_SERVER_FILE = "http://tariffs.example/ext/wrlmon/tariffs/";
	private static final String TARIFF_DB_FILE = "trfdb.dat";

	private int resultCode = RESULT_CODE_INIT;
	private int year;
	private int month;
	private int day;
	private ArrayList<Country> countryList = new ArrayList<Country>(250);
	private HashMap<String, Country> countryMap = new HashMap<String, Country>(250);

	/**
	 * Returns true only when a 200 response body has been written to the cache file. Any
	 * exception, including a non-200 answer, is logged and gives false. The connection timeout is
	 * 1 s and the socket read timeout is 60 s.
	 */
	public static boolean downloadPlan()
	{
		boolean success;

		try {
			HttpGet get = new HttpGet(URL_TARIFF_SERVER_FILE);

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 1*1000);
			HttpConnectionParams.setSoTimeout(httpParams, 60*1000);
			HttpResponse resp = httpClient.execute(get);
			// An error page is no catalogue, so only a 200 answer replaces the cached file.
			if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("tariff server answered " + resp.getStatusLine());
			}

			// The body is decoded to a String and written back with the platform default charset.
			String result = EntityUtils.toString(resp.getEntity());

			Context context = WirelessMonitorApplication.instance();
			File file = new File(context.getFilesDir(), TARIFF_DB_FILE);
			FileOutputStream out = new FileOutputStream(file);
			out.write(result.getBytes());
			out.close();

			success = true;
		} catch (Exception e) {
			Log.w(Consts.LOG_TAG, e.getMessage(), e);

			success = false;
		}

		return success;
	}

	/**
	 * A cached file that fails with an IOException still yields a Plan whose resultCode is ERROR,
	 * so no fallback happens then. The bundled copy is used only when the file is missing or
	 * another exception is thrown. Callers should check getResultCode.
	 */
	public static Plan loadLatestPlan()
	{
		Plan plan = loadCachedPlan();
		if (plan == null) {
			plan = loadDefaultPlan();
		}

		return plan;
	}

	public static Plan loadCachedPlan()
	{
		Context context = WirelessMonitorApplication.instance();
		File file = new File(context.getFilesDir(), TARIFF_DB_FILE);
		if (file.exists()) {
			try {
				FileInputStream in = new FileInputStream(file);
				return new Plan(in);
			} catch (Exception e) {
				Log.e(Consts.LOG_TAG, e.getMessage(), e);
			}
		}

		return null;
	}

	public static Plan loadDefaultPlan()
	{
		Context context = WirelessMonitorApplication.instance();
		InputStream in = context.getResources().openRawResource(R.raw.trfdb);
		return new Plan(in);
	}

	/**
	 * Parsing happens during construction. An IOException sets ERROR, while runtime exceptions
	 * such as NumberFormatException propagate out of the constructor.
	 */
	Plan(InputStream in)
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		try {
			read(reader);
			in.close();
			resultCode = RESULT_CODE_OK;
		} catch (IOException e) {
			resultCode = RESULT_CODE_ERROR;
			Log.e(Consts.LOG_TAG, e.getMessage(), e);
		}
	}

	void addCountry(Country counrty)
	{
		countryList.add(counrty);
		// Keyed by country id, which is what Operator.read uses to find a country. A repeated id
		// replaces the map entry, but the list keeps both.
		countryMap.put(counrty.getCid(), counrty);
	}

	Country getCountry(String cid)
	{
		return countryMap.get(cid);
	}

	/**
	 * Reads header lines until the ";countries" marker. For example, "MONTH:3" sets month to 3. A
	 * non-numeric value throws NumberFormatException. Lines with no known prefix are skipped.
	 * Country.read is called even when the stream has already ended.
	 */
	private void read(BufferedReader reader) throws IOException
	{
		String temp;
		while ((temp = reader.readLine()) != null) {

			if (temp.startsWith(PREF_YEAR)) {
				year = Integer.parseInt(temp.substring(PREF_YEAR.length()));
			} else if (temp.startsWith(PREF_MONTH)) {
				month = Integer.parseInt(temp.substring(PREF_MONTH.length()));
			} else if (temp.startsWith(PREF_DAY)) {
				day = Integer.parseInt(temp.substring(PREF_DAY.length()));
			} else if (temp.startsWith(PREF_COUNTRIES)) {
				break;
			}
		}

		Country.read(reader, this);
	}

	public int getYear()
	{
		return year;
	}

	public void setYear(int year)
	{
		this.year = year;
	}

	public int getMonth()
	{
		return month;
	}

	public void setMonth(int month)
	{
		this.month = month;
	}

	public int getDay()
	{
		return day;
	}

	public void setDay(int day)
	{
		this.day = day;
	}

	public int getResultCode()
	{
		return resultCode;
	}

	public ArrayList<Country> getCountryList()
	{
		return countryList;
	}
}
