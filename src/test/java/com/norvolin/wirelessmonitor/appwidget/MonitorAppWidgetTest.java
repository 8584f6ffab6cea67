/*
 * Checks the large and small home-screen widgets through Robolectric's AppWidgetManager shadow:
 * period buttons, refresh, the areas that open the main screen, and the Configure screen's
 * per-widget row choices. Traffic is written straight into the hour, day and month tables with
 * different figures, so each assertion shows which table a period reads. Widget views are read
 * back as text and as drawable resource names. A refresh is completed by running TrafficService by
 * hand through pass(), which waits until the service stops itself.
 */
package com.norvolin.wirelessmonitor.appwidget;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvolin.wirelessmonitor.MonitorMainActivity;
import com.norvolin.wirelessmonitor.R;
import com.norvolin.wirelessmonitor.TestScreens;
import com.norvolin.wirelessmonitor.data.Configure;
import com.norvolin.wirelessmonitor.data.Configures;
import com.norvolin.wirelessmonitor.data.NetworkInterface;
import com.norvolin.wirelessmonitor.service.TrafficService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowTrafficStats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonitorAppWidgetTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Creates and binds widget ids and gives the view each widget currently shows.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	@Test
	public void periodButtonsSwitchBothWidgets() throws Exception {
		long now = System.currentTimeMillis();
		// Mobile gets 1, 3 and 5 MB in its hour, day and month rows, Wi-Fi 2, 4 and 6 MB.
		put(NetworkInterface.getMobileNetworkInterface(), now, 1, 3, 5);
		put(NetworkInterface.getWifiNetworkInterface(), now, 2, 4, 6);
		int large = widgets.createWidget(MonitorAppWidgetProviderLarge.class, R.layout.monitor_widget_large);
		int small = widgets.createWidget(MonitorAppWidgetProviderSmall.class, R.layout.monitor_widget_small);
		for (int id : new int[] {large, small}) {
			// Today shows the hour rows, 1 and 2 MB with 3 MB total; This month shows the day rows
			// and This year the month rows, each total being mobile plus Wi-Fi.
			assertEquals("Today 1 MB 2 MB 3 MB daily_select monthly_unselect yearly_unselect", shown(id));
		}
		// A period button on one widget switches the other widget as well.
		widgets.getViewFor(large).findViewById(R.id.appwidget_monthly).performClick();
		TestScreens.settle();
		for (int id : new int[] {large, small}) {
			assertEquals("This month 3 MB 4 MB 7 MB daily_unselect monthly_select yearly_unselect", shown(id));
		}
		// The large widget's button background changes art along with the icon.
		assertEquals("appwidget_mbtn_select", art(large, R.id.appwidget_monthly_bg));
		widgets.getViewFor(small).findViewById(R.id.appwidget_yearly).performClick();
		TestScreens.settle();
		for (int id : new int[] {large, small}) {
			assertEquals("This year 5 MB 6 MB 11 MB daily_unselect monthly_unselect yearly_select", shown(id));
		}
		assertEquals("appwidget_lbtn_select", art(large, R.id.appwidget_yearly_bg));
	}

	@Test
	public void refreshStartsAPassThatRedrawsBothWidgets() throws Exception {
		int large = widgets.createWidget(MonitorAppWidgetProviderLarge.class, R.layout.monitor_widget_large);
		int small = widgets.createWidget(MonitorAppWidgetProviderSmall.class, R.layout.monitor_widget_small);
		ShadowTrafficStats.setMobileRxBytes(1 << 20);
		ShadowTrafficStats.setMobileTxBytes(0);
		pass(); // the first pass on a new database only takes the counters as its baseline
		widgets.getViewFor(small).findViewById(R.id.appwidget_refresh_btn).performClick();
		TestScreens.settle();
		// The refresh click shows Refreshing… on both widgets and the small widget's message area,
		// and starts TrafficService.
		assertEquals("Refreshing…", text(large, R.id.appwidget_update_time));
		assertEquals("Refreshing…", text(small, R.id.appwidget_msg));
		assertEquals(View.VISIBLE, widgets.getViewFor(small).findViewById(R.id.appwidget_msg_area).getVisibility());
		boolean started = false;
		// Drains every started service intent, so TrafficService is found wherever it sits in the
		// queue.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			started |= i.getComponent().getClassName().equals(TrafficService.class.getName());
		}
		assertTrue(started);

		ShadowTrafficStats.setMobileRxBytes(4 << 20);
		pass();
		// The counter grew from 1 MB to 4 MB since the baseline pass, so mobile shows 3 MB and the
		// message area is hidden again.
		assertEquals("Updated less than a minute ago", text(large, R.id.appwidget_update_time));
		assertEquals(View.GONE, widgets.getViewFor(small).findViewById(R.id.appwidget_msg_area).getVisibility());
		for (int id : new int[] {large, small}) {
			assertEquals("3 MB", text(id, R.id.appwidget_mobile_traffic));
		}
	}

	@Test
	public void titleAndBottomAreaOpenTheMainScreen() {
		int large = widgets.createWidget(MonitorAppWidgetProviderLarge.class, R.layout.monitor_widget_large);
		int small = widgets.createWidget(MonitorAppWidgetProviderSmall.class, R.layout.monitor_widget_small);
		widgets.getViewFor(large).findViewById(R.id.appwidget_title_activity).performClick();
		// The title of the large widget and the bottom area of the small one both start the main
		// screen.
		assertEquals(MonitorMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		widgets.getViewFor(small).findViewById(R.id.appwidget_bottom_area).performClick();
		assertEquals(MonitorMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void configureSavesTheChoicesForTheIdAndDeletingRemovesThem() {
		place(MonitorAppWidgetProviderLarge.class, 7);
		Activity screen = configure(7, R.id.wifi);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(7, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(screen.isFinishing());
		// rows() writes id, total, Wi-Fi and mobile: only Wi-Fi is off, as its box was unchecked.
		assertEquals("7 true false true", rows());
		// Saving in Configure also draws the widget, starting on Today.
		assertEquals("Today", text(7, R.id.appwidget_period));

		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.setComponent(new ComponentName(app, MonitorAppWidgetProviderLarge.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
		// Runs the deleted broadcast's receiver before the stored rows are checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("", rows());

		screen = Robolectric.buildActivity(MonitorAppWidgetConfigure.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).setup().get();
		// Without a widget id, Configure cancels and finishes.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void eachWidgetShowsOnlyTheRowsCheckedInItsConfigure() throws Exception {
		long now = System.currentTimeMillis();
		put(NetworkInterface.getMobileNetworkInterface(), now, 1, 3, 5);
		put(NetworkInterface.getWifiNetworkInterface(), now, 2, 4, 6);
		int large = place(MonitorAppWidgetProviderLarge.class, 7);
		int small = place(MonitorAppWidgetProviderSmall.class, 8);
		// Before Configure runs, all three rows show.
		assertEquals("Mobile 1 MB Wi-Fi 2 MB Total 3 MB", rowsShown(large));
		configure(large, R.id.wifi);
		configure(small, R.id.total, R.id.mobile);
		// Each widget hides only the rows unchecked for its own id; a period switch keeps those
		// choices.
		assertEquals("Mobile 1 MB Total 3 MB", rowsShown(large));
		assertEquals("Wi-Fi 2 MB", rowsShown(small));
		widgets.getViewFor(large).findViewById(R.id.appwidget_monthly).performClick();
		TestScreens.settle();
		assertEquals("Mobile 3 MB Total 7 MB", rowsShown(large));
		assertEquals("Wi-Fi 4 MB", rowsShown(small));
	}

	/** Binds the id to the provider and sends the update the host sends before it starts Configure. */
	private int place(Class<?> provider, int id) {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, provider);
		widgets.addInstalledProvider(info);
		widgets.bindAppWidgetId(id, info.provider);
		// The update is addressed to the provider, as a host sends it before starting Configure.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return id;
	}

	private Activity configure(int id, int... unchecked) {
		Activity screen = Robolectric.buildActivity(MonitorAppWidgetConfigure.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
						.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		// The boxes start checked, so each listed id is clicked once to uncheck it.
		for (int box : unchecked) {
			screen.findViewById(box).performClick();
		}
		ViewGroup form = (ViewGroup) screen.findViewById(R.id.wifi).getParent();
		// The last view in the form holding the boxes is clicked; that is what saves and finishes,
		// as the Configure test asserts.
		form.getChildAt(form.getChildCount() - 1).performClick();
		return screen;
	}

	private String rowsShown(int id) {
		StringBuilder s = new StringBuilder();
		for (int view : new int[] {R.id.appwidget_mobile_text, R.id.appwidget_mobile_traffic, R.id.appwidget_wifi_text,
				R.id.appwidget_wifi_traffic, R.id.appwidget_total_text, R.id.appwidget_total_traffic}) {
			// Only visible label and figure views are joined, so a hidden row leaves nothing in
			// the string.
			if (widgets.getViewFor(id).findViewById(view).getVisibility() == View.VISIBLE) {
				s.append(s.length() == 0 ? "" : " ").append(text(id, view));
			}
		}
		return s.toString();
	}

	private static String rows() {
		StringBuilder s = new StringBuilder();
		for (Configure c : Configures.listAll()) {
			// Rows are joined without a separator, which reads well only while at most one row
			// exists.
			s.append(c.getAppWidgetId() + " " + c.isEnableTotal() + " " + c.isEnableWifi() + " " + c.isEnableMobile());
		}
		return s.toString();
	}

	private static void pass() throws InterruptedException {
		// Waits up to 200 × 50 ms for the service to stop itself before letting posted work run.
		Service service = Robolectric.buildService(TrafficService.class).create().startCommand(0, 1).get();
		for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(50);
		}
		TestScreens.settle();
	}

	private static void put(NetworkInterface ni, long now, int hourMb, int dayMb, int monthMb) {
		// Shifting by 20 turns the MB figure into bytes, 1 << 20 being 1048576.
		TestScreens.hour(ni, now, hourMb << 20, 0);
		TestScreens.day(ni, now, dayMb << 20, 0);
		TestScreens.month(ni, now, monthMb << 20, 0);
	}

	private String shown(int id) {
		// The icon names lose their common prefix so the string reads as daily_select,
		// monthly_unselect and so on.
		return text(id, R.id.appwidget_period) + " " + text(id, R.id.appwidget_mobile_traffic) + " "
				+ text(id, R.id.appwidget_wifi_traffic) + " " + text(id, R.id.appwidget_total_traffic) + " "
				+ art(id, R.id.appwidget_daily).replace("appwidget_icon_", "") + " "
				+ art(id, R.id.appwidget_monthly).replace("appwidget_icon_", "") + " "
				+ art(id, R.id.appwidget_yearly).replace("appwidget_icon_", "");
	}

	private String text(int widget, int view) {
		return ((TextView) widgets.getViewFor(widget).findViewById(view)).getText().toString();
	}

	private String art(int widget, int view) {
		ImageView image = (ImageView) widgets.getViewFor(widget).findViewById(view);
		// Names the resource the drawable was made from, so art is compared by name.
		return app.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
