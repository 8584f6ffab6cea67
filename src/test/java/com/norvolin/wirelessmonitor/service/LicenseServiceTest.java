/*
 * Starts LicenseService, waits until it stops itself, and then checks what a refused licence check
 * leaves behind. The licence activity is enabled and is the only launcher entry, while the main
 * activity and both widget providers are disabled. The licence screen shows the failure text and a
 * purchase button that opens the store listing, and its exit button finishes it.
 */
package com.norvolin.wirelessmonitor.service;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.TextView;

import com.norvolin.wirelessmonitor.LicenseActivity;
import com.norvolin.wirelessmonitor.MonitorMainActivity;
import com.norvolin.wirelessmonitor.R;
import com.norvolin.wirelessmonitor.appwidget.MonitorAppWidgetProviderLarge;
import com.norvolin.wirelessmonitor.appwidget.MonitorAppWidgetProviderSmall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LicenseServiceTest {

	@Test
	public void aRefusedCheckLeavesOnlyTheLicenceScreenToLaunch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LicenseService service = Robolectric.buildService(LicenseService.class).create().get();
		// The check ends asynchronously, so the test polls every 10 ms for up to about 10 s and
		// stops as soon as the service has called stopSelf.
		for (int i = 0; i < 1000 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(10);
		}

		PackageManager pm = app.getPackageManager();
		// getComponentEnabledSetting reports DEFAULT for a component never changed, so ENABLED
		// here means the service set it explicitly.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(pm, LicenseActivity.class));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(pm, MonitorMainActivity.class));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(pm, MonitorAppWidgetProviderLarge.class));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(pm, MonitorAppWidgetProviderSmall.class));
		// A launcher query limited to this package returns only enabled activities, so exactly one
		// result shows that the disabled main activity no longer appears in the launcher.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		assertEquals(1, pm.queryIntentActivities(launcher, 0).size());
		assertEquals(LicenseActivity.class.getName(), pm.queryIntentActivities(launcher, 0).get(0).activityInfo.name);

		// Launched with the same launcher intent a home-screen tap would send.
		Activity screen = Robolectric.buildActivity(LicenseActivity.class, launcher).setup().get();
		assertEquals(app.getString(R.string.license_fail), ((TextView) screen.findViewById(R.id.license_text)).getText().toString());
		Button purchase = (Button) screen.findViewById(R.id.license_purchase);
		assertEquals(app.getString(R.string.purchase), purchase.getText().toString());
		purchase.performClick();
		// The purchase click is expected to start a VIEW intent on the store's details URI for
		// this package id, and getNextStartedActivity returns that intent.
		Intent market = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.norvolin.wirelessmonitor", market.getDataString());
		Button exit = (Button) screen.findViewById(R.id.license_exit);
		assertEquals(app.getString(R.string.exit), exit.getText().toString());
		exit.performClick();
		assertTrue(screen.isFinishing());
	}

	/**
	 * Builds the component name in this app's package from the class and returns its enabled
	 * state.
	 */
	private static int state(PackageManager pm, Class<?> component) {
		return pm.getComponentEnabledSetting(new ComponentName(RuntimeEnvironment.getApplication(), component));
	}
}
