package com.norvolin.wirelessmonitor;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Lets the app's background threads finish and runs what they posted to the main thread.
 */
public class TestScreens {

	public static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
