/*
 * Sends connectivity and package-removal broadcasts to the app's receivers and checks the rows
 * they leave in the database. send() waits for any threads the receivers start, so the assertions
 * read the database only after that work ends. The traffic counters the session uses come from
 * ShadowTrafficStats, set before each broadcast.
 */
package com.norvolin.wirelessmonitor;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.norvolin.wirelessmonitor.data.NetworkConnection;
import com.norvolin.wirelessmonitor.data.TrafficAppDay;
import com.norvolin.wirelessmonitor.data.TrafficAppHour;
import com.norvolin.wirelessmonitor.data.TrafficAppMonth;
import com.norvolin.wirelessmonitor.data.TrafficAppRaw;
import com.norvolin.wirelessmonitor.data.TrafficAppYear;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrafficMonitorsTest {

	@Test
	public void mobileConnectOpensASessionAndDisconnectClosesIt() throws Exception {
		ShadowTrafficStats.setMobileRxBytes(1000);
		ShadowTrafficStats.setMobileTxBytes(100);
		connectivity(NetworkInfo.State.CONNECTED);
		NetworkConnection session = NetworkConnection.getLastMobile();
		// At connect the session takes the current counter as its base, so 1000 received becomes
		// the base and rx starts at 0.
		assertEquals(1000, session.getBaseRx());
		assertEquals(0, session.getRx());

		ShadowTrafficStats.setMobileRxBytes(4000);
		ShadowTrafficStats.setMobileTxBytes(300);
		// The pause makes the session's update time later than its creation time.
		Thread.sleep(1000);
		connectivity(NetworkInfo.State.DISCONNECTED);
		session = NetworkConnection.getLastMobile();
		// At disconnect the session holds only the growth since connect: 4000 − 1000 = 3000
		// received, 300 − 100 = 200 sent.
		assertEquals(3000, session.getRx());
		assertEquals(200, session.getTx());
		assertTrue(session.getUpdatedInMillis() > session.getCreatedInMillis());
	}

	@Test
	public void aRemovedPackagesRowsAreGoneButAReplacedOnesStay() throws Exception {
		int uid = 10999;
		long now = System.currentTimeMillis();
		ReportScreens.app(uid, now, 10, 0);
		TrafficAppRaw raw = new TrafficAppRaw();
		raw.setUid(uid);
		raw.save();

		// Robolectric registers manifest receivers by action alone, so the intent carries no package: data.
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED).putExtra(Intent.EXTRA_UID, uid);
		// With EXTRA_REPLACING true the uid's hour row and raw row stay.
		send(new Intent(removed).putExtra(Intent.EXTRA_REPLACING, true));
		assertEquals(10, TrafficAppHour.get(uid, now).getRx());
		assertNotNull(TrafficAppRaw.get(uid));

		send(removed);
		// Without it the hour, day, month and year rows and the raw row are removed; each get then
		// returns a row whose rx reads -1.
		assertEquals(-1, TrafficAppHour.get(uid, now).getRx());
		assertEquals(-1, TrafficAppDay.get(uid, now).getRx());
		assertEquals(-1, TrafficAppMonth.get(uid, now).getRx());
		assertEquals(-1, TrafficAppYear.get(uid, now).getRx());
		assertNull(TrafficAppRaw.get(uid));
	}

	private static void connectivity(NetworkInfo.State state) throws InterruptedException {
		// DetailedState.valueOf takes the State's name, so only states named the same in both
		// enums work; CONNECTED and DISCONNECTED are.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
				ConnectivityManager.TYPE_MOBILE, 0, true, state);
		send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
	}

	/** Sends the broadcast and waits for the threads the receivers start. */
	private static void send(Intent intent) throws InterruptedException {
		// Threads alive after the broadcast that were not in this snapshot are joined for up to 10
		// seconds each.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread)) {
				thread.join(10000);
			}
		}
	}
}
