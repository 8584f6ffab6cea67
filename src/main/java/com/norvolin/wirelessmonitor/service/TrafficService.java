package com.norvolin.wirelessmonitor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs one traffic statistics pass on a TrafficStatsThread, which stops this service when done.
 */
public class TrafficService extends Service {

	private TrafficStatsThread mThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start that arrives while a pass is running is dropped.
		if (mThread == null || !mThread.isAlive()) {
			mThread = new TrafficStatsThread(this);
			mThread.start();
		}
		return START_NOT_STICKY;
	}
}
