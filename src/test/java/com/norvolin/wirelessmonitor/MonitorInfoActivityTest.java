/*
 * Opens the main screen under Robolectric, builds its options menu into a RoboMenu and selects the
 * item titled with the main_about string. The started intent is captured rather than run, checked
 * to name MonitorInfoActivity, and then used to build that screen, whose version label must read
 * the manifest version text.
 */
package com.norvolin.wirelessmonitor;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonitorInfoActivityTest {

	@Test
	public void theAboutMenuItemOpensAboutWithTheManifestVersion() throws Exception {
		MonitorMainActivity main = Robolectric.buildActivity(MonitorMainActivity.class).setup().get();
		TestScreens.settle();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findMenuItem(main.getString(R.string.main_about)));
		Intent about = shadowOf(main).getNextStartedActivity();
		assertEquals(MonitorInfoActivity.class.getName(), about.getComponent().getClassName());

		// Building from the captured intent gives the info screen the same extras the menu handler
		// put on it.
		MonitorInfoActivity info = Robolectric.buildActivity(MonitorInfoActivity.class, about).setup().get();
		assertEquals("Version 1.0", ((TextView) info.findViewById(R.id.about_version)).getText().toString());
	}
}
