/*
 * Checks the rules the tariff screens rest on: reading the bundled and the downloaded catalogue,
 * the decimal fields' round trip of prices, and CostUtil's pricing of mobile traffic. The cost
 * test writes hourly traffic and the matching session through traffic(). cost() then saves and
 * activates a fresh tariff for each case and reads the last item of the hourly or daily cost list.
 */
package com.norvolin.wirelessmonitor;

import android.widget.EditText;

import com.norvolin.wirelessmonitor.data.NetworkConnection;
import com.norvolin.wirelessmonitor.data.NetworkInterface;
import com.norvolin.wirelessmonitor.data.tariff.Country;
import com.norvolin.wirelessmonitor.data.tariff.Plan;
import com.norvolin.wirelessmonitor.data.tariff.Tariff;
import com.norvolin.wirelessmonitor.data.tariff.UserTariff;
import com.norvolin.wirelessmonitor.data.tariff.UserTariffs;
import com.norvolin.wirelessmonitor.util.CostUtil;
import com.norvolin.wirelessmonitor.util.EditTextUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.GregorianCalendar;

import android.text.InputFilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The rules the tariff jobs rest on: the catalogue, the editor's number fields and the cost. */
@RunWith(RobolectricTestRunner.class)
public class TariffRulesTest {

	/**
	 * 1048576 bytes kept as an int so Integer.toString can fill the tariff's byte fields; 9 * MB /
	 * 4 is 2359296, exact in int arithmetic.
	 */
	private static final int MB = 1048576;

	@Test
	public void readsTheCatalogueAndPrefersTheDownloadedCopy() throws Exception {
		Plan plan = Plan.loadLatestPlan();
		assertEquals("[Germany, United Kingdom, France]", plan.getCountryList().toString());
		Country uk = plan.getCountryList().get(1);
		assertEquals("234", uk.getMcc());
		assertEquals("[Thames Mobile, Pennine Wireless]", uk.getOperatorList().toString());
		assertEquals("23415", uk.getOperatorList().get(1).getMccmnc());
		Tariff flex = plan.getCountryList().get(0).getOperatorList().get(0).getTariffList().get(1);
		assertEquals("Surf Flex", flex.getName());
		assertArrayEquals(new boolean[] { true, false, false, false, false, false, true }, flex.getPeekmask());
		assertEquals(8, flex.getDayhour());
		assertEquals(20, flex.getNighthour());
		assertEquals(0.29f, flex.getFloatAdditionalDataPrice(), 0f);
		assertEquals(0.09f, flex.getFloatOffPeakAdditionalDataPrice(), 0f);
		assertEquals(0.1f, flex.getFloatOnlinePrice(), 0f);
		assertEquals("1", flex.getHourlyrnd());
		// fields a record leaves out keep the defaults
		Tariff surf = plan.getCountryList().get(0).getOperatorList().get(0).getTariffList().get(0);
		assertEquals("0", surf.getStrPeekmask());
		assertEquals(18, surf.getDayhour());
		assertEquals(6, surf.getNighthour());

		// A trfdb.dat in the app's files directory is preferred to the bundled catalogue;
		// Files.copy fails if the file already exists, so this relies on each test starting
		// without a cached copy.
		File cached = new File(WirelessMonitorApplication.instance().getFilesDir(), "trfdb.dat");
		Files.copy(Paths.get("stubs/tariffserver/trfdb"), cached.toPath());
		plan = Plan.loadLatestPlan();
		assertEquals(2027, plan.getYear());
		assertEquals("[Italy]", plan.getCountryList().toString());
		assertEquals("[Giga 10]", plan.getCountryList().get(0).getOperatorList().get(0).getTariffList().toString());
	}

	@Test
	public void numberFieldsGiveBackTheValueTheyShowAndRefuseOtherText() {
		EditText field = new EditText(WirelessMonitorApplication.instance());
		field.setFilters(new InputFilter[] { EditTextUtil.DECIMAL_FILTER });
		// Every value written as a price must read back unchanged, down to two decimals as in 0.01
		// and 1234.56.
		for (float value : new float[] { 0f, 0.01f, 0.29f, 9.99f, 15f, 12.5f, 2048f, 1234.56f }) {
			EditTextUtil.setPriceFromDBValue(field, value);
			assertEquals(value, EditTextUtil.textToDBFloatValue(field), 0f);
		}
		EditTextUtil.setPriceFromDBValue(field, 15f);
		assertEquals("15", field.getText().toString());
		// The filter refuses a letter, a minus sign and a second decimal point, so none of these
		// appends changes the "15".
		field.getText().append("x");
		field.getText().append("-");
		field.getText().append(".5.");
		assertEquals("15", field.getText().toString());
		// An empty field reads as 0 rather than failing.
		field.setText("");
		assertEquals(0f, EditTextUtil.textToDBFloatValue(field), 0f);
	}

	@Test
	public void costIsTheTrafficPastTheIncludedPricedByPeakAndRoundedToBlocks() {
		long wednesday = new GregorianCalendar(2025, Calendar.JANUARY, 8).getTimeInMillis();
		traffic(wednesday, 10, 9 * MB / 4, 30); // 2.25 MB at peak
		traffic(wednesday, 21, 5 * MB / 4, 30); // 1.25 MB off-peak (20:00 to 06:00 on Wednesdays)

		// 1 MB included, 1.00 per MB, 0.50 per MB off-peak
		assertEquals(1.25f + 1.25f * 0.5f, cost(wednesday, wednesday, true, 0, "0", false), 0f);
		// With no off-peak day in the mask the evening hour is priced as peak: 1.25 + 1.25 = 2.5.
		assertEquals(1.25f + 1.25f, cost(wednesday, wednesday, false, 0, "0", false), 0f);
		// 1 MB blocks: 2.25 MB is charged as 3 MB, 1.25 MB as 2 MB
		assertEquals(2f + 2f * 0.5f, cost(wednesday, wednesday, true, MB, "1", false), 0f);
		assertEquals(2f + 2f, cost(wednesday, wednesday, false, MB, "1", false), 0f);
		// the same by session, over the days since the bill day
		assertEquals(2f + 2f * 0.5f, cost(wednesday, wednesday, true, MB, "0", true), 0f);
		// a bill day two days earlier: its 3 MB use up the included 1 MB and cost 2.00
		long monday = wednesday - 2 * 24 * 3600000L;
		traffic(monday, 10, 3 * MB, 30);
		assertEquals(2f + 2.25f + 1.25f * 0.5f, cost(monday, wednesday, true, 0, "0", false), 0f);
	}

	/** One hour of mobile traffic and the session that carried it, ended at the given minute. */
	private static void traffic(long day, int hour, long bytes, int endMinute) {
		// The hour of traffic starts hour hours after the given day's start.
		long start = day + hour * 3600000L;
		TestScreens.hour(NetworkInterface.getMobileNetworkInterface(), start, bytes, 0);
		NetworkConnection session = new NetworkConnection();
		session.setNetworkInterface(NetworkInterface.getMobileNetworkInterface());
		session.setCreatedInMillis(start);
		session.setUpdatedInMillis(start + endMinute * 60000L);
		session.setRx(bytes);
		session.setTx(0);
		session.save();
	}

	/** The cost of the day under the active tariff, as the cost report asks CostUtil for it. */
	private static float cost(long billDay, long day, boolean offPeak, int block, String rounding, boolean byDay) {
		// Each call saves and activates a new tariff, so the active one is always the case being
		// priced.
		Tariff tariff = Tariff.getDefaultValues();
		tariff.setIncl(Integer.toString(MB));
		tariff.setDataUnit(Integer.toString(MB));
		tariff.setAdditionalDataPrice("100");
		tariff.setOffPeakAdditionalDataPrice("50");
		tariff.setPeekmask(new boolean[] { false, false, false, offPeak, false, false, false });
		tariff.setDayhour(20);
		tariff.setNighthour(6);
		tariff.setDataBlockSize(block);
		tariff.setHourlyrnd(rounding);
		UserTariff userTariff = UserTariff.getDefaultValues();
		userTariff.setTariff(tariff);
		userTariff.saveOrUpdate();
		UserTariffs.setChecked(userTariff.getId());

		UserTariff active = UserTariff.getEnabled();
		CostUtil.OffPeakRef peaks = new CostUtil.OffPeakRef(active.getTariff());
		// The end is the last millisecond of the day, so the range covers only that day's hours.
		long end = day + 24 * 3600000L - 1;
		CostUtil.CostItems items = byDay ? CostUtil.getMobileCostByDay(billDay, day, end, active, peaks)
				: CostUtil.getMobileCostByHour(billDay, day, end, active, peaks);
		// Only the last item is read, the one that carries the total up to the day's end.
		return items.items.get(items.items.size() - 1).cost;
	}
}
