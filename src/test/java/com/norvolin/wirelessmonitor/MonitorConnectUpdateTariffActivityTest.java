package com.norvolin.wirelessmonitor;

import android.app.Dialog;
import android.widget.Spinner;

import com.norvolin.wirelessmonitor.data.tariff.Plan;
import com.norvolin.wirelessmonitor.tariffserver.TariffServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The country/operator screen, with the tariff server's stand-in on 127.0.0.1:80. */
@RunWith(RobolectricTestRunner.class)
public class MonitorConnectUpdateTariffActivityTest {

	@Test
	public void updateFromServerListsTheServersCountriesAndAFailedDownloadKeepsThem() throws Exception {
		MonitorConnectUpdateTariffActivity screen = Robolectric.buildActivity(MonitorConnectUpdateTariffActivity.class).setup().get();
		// Before any download, the first country listed is Germany.
		assertEquals("Germany", spinner(screen, R.id.spinner_country).getItemAtPosition(0).toString());
		TariffServer server = new TariffServer();
		try {
			update(screen);
		} finally {
			// Stopped in finally so that a failed update does not leave port 80 bound for the rest
			// of the test.
			server.stop();
		}
		// The downloaded catalogue must be written unchanged as trfdb.dat in the app's files
		// directory.
		File cached = new File(screen.getFilesDir(), "trfdb.dat");
		byte[] served = Files.readAllBytes(Paths.get("stubs/tariffserver/trfdb"));
		assertArrayEquals(served, Files.readAllBytes(cached.toPath()));
		assertEquals(1, spinner(screen, R.id.spinner_country).getCount());
		assertEquals("Italy", spinner(screen, R.id.spinner_country).getSelectedItem().toString());
		assertEquals("Giga 10", spinner(screen, R.id.spinner_tariff).getSelectedItem().toString());

		// With the server now stopped, a second update keeps the served list and the cached file,
		// and downloadPlan reports false.
		update(screen);
		assertEquals("Italy", spinner(screen, R.id.spinner_country).getItemAtPosition(0).toString());
		assertArrayEquals(served, Files.readAllBytes(cached.toPath()));
		assertFalse(Plan.downloadPlan());

		// a server that answers with an error page leaves the cached catalogue as it was
		HttpServer errors = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		// This HttpServer has no contexts, so the JDK server answers every request with 404, and
		// downloadPlan must treat that as a failure.
		errors.start();
		try {
			assertFalse(Plan.downloadPlan());
		} finally {
			errors.stop(0);
		}
		assertArrayEquals(served, Files.readAllBytes(cached.toPath()));
	}

	@Test
	public void preselectsTheSimsCountryAndOperator() throws Exception {
		// Saved before the activity is built, so the screen sees this operator during setup.
		SimInfoMonitor.saveOperatorToSharedPref("23415");
		MonitorConnectUpdateTariffActivity screen = Robolectric.buildActivity(MonitorConnectUpdateTariffActivity.class).setup().get();
		TestScreens.settle();
		assertEquals("United Kingdom", spinner(screen, R.id.spinner_country).getSelectedItem().toString());
		assertEquals("Pennine Wireless", spinner(screen, R.id.spinner_operator).getSelectedItem().toString());
		// the operator's tariffs, then the default one
		assertEquals(2, spinner(screen, R.id.spinner_tariff).getCount());
	}

	/** Taps the update button and waits until the progress dialog is gone. */
	private static void update(MonitorConnectUpdateTariffActivity screen) throws Exception {
		// The progress dialog is taken as the latest dialog right after the click. Up to 40 settle
		// rounds are allowed for it to close, and the assertion fails if it is still showing.
		screen.findViewById(R.id.btn_update_from_server).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 40 && progress.isShowing(); i++) {
			TestScreens.settle();
		}
		assertFalse(progress.isShowing());
		TestScreens.settle();
	}

	private static Spinner spinner(MonitorConnectUpdateTariffActivity screen, int id) {
		return (Spinner) screen.findViewById(id);
	}
}
