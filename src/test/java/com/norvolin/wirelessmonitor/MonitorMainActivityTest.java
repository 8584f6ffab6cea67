/*
 * Seeds one hourly and one daily mobile traffic record at the current time, opens the main screen
 * and reads its grid and its traffic summary list. Summary rows are rendered straight from the
 * list adapter, so the test checks the texts the screen would draw without laying out or scrolling
 * the list.
 */
package com.norvolin.wirelessmonitor;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvolin.wirelessmonitor.data.NetworkInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MonitorMainActivityTest {

	@Test
	public void showsEntriesAndTodaysTrafficFromTheDatabase() throws Exception {
		NetworkInterface mobile = NetworkInterface.getMobileNetworkInterface();
		// The hourly record's two counts, 2 MB and 1 MB, add up to the 3 MB expected in the Today
		// row.
		TestScreens.hour(mobile, System.currentTimeMillis(), 2 * 1024 * 1024, 1024 * 1024);
		TestScreens.day(mobile, System.currentTimeMillis(), 4 * 1024 * 1024, 0);

		MonitorMainActivity activity = Robolectric.buildActivity(MonitorMainActivity.class).setup().get();
		TestScreens.settle();

		GridView grid = (GridView) activity.findViewById(R.id.main_grid);
		assertEquals(5, grid.getAdapter().getCount());
		View row = ((ListView) activity.findViewById(R.id.main_traffic_list)).getAdapter().getView(1, null, null);
		assertEquals("Today", text(row, R.id.main_traffic_item1));
		assertEquals("3 MB", text(row, R.id.main_traffic_item2));
		assertEquals("0 KB", text(row, R.id.main_traffic_item3));
		assertEquals("3 MB", text(row, R.id.main_traffic_item4));
		// Row 2 reads the daily record: the This week line shows its 4 MB, not the hourly 3 MB.
		row = ((ListView) activity.findViewById(R.id.main_traffic_list)).getAdapter().getView(2, null, null);
		assertEquals("This week", text(row, R.id.main_traffic_item1));
		assertEquals("4 MB", text(row, R.id.main_traffic_item2));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
