/*
 * Base activity that checks screen orientation on create and resume, and refreshes the scheduler
 * interval on each resume.
 */
package com.norvolin.wirelessmonitor;

import android.app.Activity;
import android.os.Bundle;

import com.norvolin.wirelessmonitor.util.SchedulerUtility;

public class AbstractCounterActivity extends Activity {

	/**
	 * Shared by all subclasses; onResume adds one and onPause removes one.
	 */
	public static int sRunningActivityCounter = 0;// 正在运行的ACTIVITY数目
	@Override
	protected void onPause() {
		super.onPause();
		sRunningActivityCounter--;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MonitorUtil.checkScreenOrientation(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sRunningActivityCounter++;
		MonitorUtil.checkScreenOrientation(this);
		SchedulerUtility.updateInterval(this);
	}
	
	

}
