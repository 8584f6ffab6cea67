/*
 * Launches the app's launcher activity under Robolectric, prints the text of the main grid and
 * traffic summary rows, and renders the whole window to a PNG. The launcher activity is found by
 * resolving a MAIN/LAUNCHER intent limited to the app's package. It is then built through its full
 * lifecycle with that intent. Rows are printed by asking each adapter for new row views and
 * joining their TextViews depth first, each padded to 14 columns.
 */
package com.norvolin.wirelessmonitor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app as the launcher would and prints its main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		// Takes the first match; if the package declares no launcher activity, get(0) throws
		// IndexOutOfBoundsException.
		String name = found.get(0).activityInfo.name;
		System.out.println("launcher activity: " + name);
		// setup() runs create, start, post-create, resume and visible, so the screen is in the
		// state the user first sees.
		Activity activity = Robolectric.buildActivity(
				Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
		TestScreens.settle();

		System.out.println("grid:");
		print(((GridView) activity.findViewById(R.id.main_grid)).getAdapter());
		System.out.println("summary:");
		print(((ListView) activity.findViewById(R.id.main_traffic_list)).getAdapter());

		View root = activity.getWindow().getDecorView();
		// The window must be measured and laid out at an exact 480x800 before draw; an unmeasured
		// view has zero size and draws nothing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, so a missing target folder
		// makes this throw FileNotFoundException.
		FileOutputStream out = new FileOutputStream("target/main-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen written to target/main-screen.png");
	}

	private static void print(ListAdapter adapter) {
		for (int i = 0; i < adapter.getCount(); i++) {
			// Null convertView and parent make the adapter build a new row each time rather than
			// reuse one.
			View row = adapter.getView(i, null, null);
			StringBuilder line = new StringBuilder("  ");
			collect(row, line);
			System.out.println(line);
		}
	}

	private static void collect(View view, StringBuilder line) {
		if (view instanceof TextView) {
			// %-14s left-aligns each text in at least 14 characters; longer texts are not cut, so
			// columns can drift.
			line.append(String.format("%-14s", ((TextView) view).getText()));
		} else if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), line);
			}
		}
	}
}
