package com.norvolin.wirelessmonitor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norvolin.wirelessmonitor.data.NetworkInterface;
import com.norvolin.wirelessmonitor.data.TrafficAppDay;
import com.norvolin.wirelessmonitor.data.TrafficAppHour;
import com.norvolin.wirelessmonitor.data.TrafficAppMonth;
import com.norvolin.wirelessmonitor.data.TrafficAppYear;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Puts traffic into the tables as the service does (hour, day and month rows together) and reads
 * what the report screens show.
 */
public class ReportScreens {
	public static final long H = 3600000L;
	public static final long MB = 1048576L;

	/**
	 * Robolectric's TabActivity hands out a TabHost that was never set up, so the real clearAllTabs
	 * fails; here it empties the recorded tabs instead.
	 */
	@Implements(TabHost.class)
	public static class ClearableTabHost extends ShadowTabHost {
		@Implementation
		protected void clearAllTabs() {
			((List<?>) ReflectionHelpers.getField(this, "tabSpecs")).clear();
		}
	}

	public static void mobile(long time, long rx, long tx) {
		net(NetworkInterface.getMobileNetworkInterface(), time, rx, tx);
	}

	public static void net(NetworkInterface ni, long time, long rx, long tx) {
		TestScreens.hour(ni, time, rx, tx);
		TestScreens.day(ni, time, rx, tx);
		TestScreens.month(ni, time, rx, tx);
	}

	public static void app(int uid, long time, long rx, long tx) {
		TrafficAppHour h = TrafficAppHour.get(uid, time);
		h.addRx(rx); h.addTx(tx); h.update();
		TrafficAppDay d = TrafficAppDay.get(uid, time);
		d.addRx(rx); d.addTx(tx); d.update();
		TrafficAppMonth m = TrafficAppMonth.get(uid, time);
		m.addRx(rx); m.addTx(tx); m.update();
		TrafficAppYear y = TrafficAppYear.get(uid, time);
		y.addRx(rx); y.addTx(tx); y.update();
	}

	public static void install(String packageName, int uid) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.uid = uid;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The intent the tab activity gave its tab with this tag (Mobile, WiFi or Total). */
	public static Intent tab(MonitorReportTabActivity tabs, String tag) {
		TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getSpecByTag(tag);
		return spec == null ? null : shadowOf(spec).getContentAsIntent();
	}

	/** Starts a report screen and waits for its loader to post the figures. */
	public static MonitorReportActivity report(Intent intent) throws InterruptedException {
		MonitorReportActivity report = Robolectric.buildActivity(MonitorReportActivity.class, intent).setup().get();
		settle(report);
		return report;
	}

	public static void settle(MonitorReportActivity report) throws InterruptedException {
		do {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		} while (report.isReloading());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The visible texts of each list row, a row's texts joined by a space, rows by "|". */
	public static String rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.report_tab_list);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder row = new StringBuilder();
			collect(list.getAdapter().getView(i, null, list), row);
			out.append(i == 0 ? "" : "|").append(row.toString().trim());
		}
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append(' ');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps a report row and runs the curve screen it starts until its total is shown. */
	public static MonitorCurveActivity curve(MonitorReportActivity report, int row) throws InterruptedException {
		shadowOf((ListView) report.findViewById(R.id.report_tab_list)).performItemClick(row);
		Intent intent = shadowOf(report).getNextStartedActivity();
		MonitorCurveActivity curve = Robolectric.buildActivity(MonitorCurveActivity.class, intent).setup().get();
		for (int i = 0; i < 1000 && text(curve, R.id.curve_total_value).isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return curve;
	}

	/** The traffic of each bar the curve view holds. */
	public static long[] bars(MonitorCurveActivity curve) {
		List<MonitorCurveActivity.CurveData> data = ReflectionHelpers.getField(
				curve.findViewById(R.id.curve_paint_view), "mData");
		long[] bars = new long[data.size()];
		for (int i = 0; i < bars.length; i++) {
			bars[i] = data.get(i).mData;
		}
		return bars;
	}
}
