/*
 * Runs a license check once per service start and, if it does not pass, swaps which of the app's
 * components are enabled. A daemon thread builds a LicenseChecker with a ServerManagedPolicy and
 * starts the check. The callback sends every outcome to finishLicenseCheck. A failed or errored
 * check enables the license activity and disables the main activity and both widget providers.
 * Either way the service then stops itself, and onDestroy releases the checker.
 */
package com.norvolin.wirelessmonitor.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.norvolin.wirelessmonitor.LicenseActivity;
import com.norvolin.wirelessmonitor.MonitorMainActivity;
import com.norvolin.wirelessmonitor.appwidget.MonitorAppWidgetProviderLarge;
import com.norvolin.wirelessmonitor.appwidget.MonitorAppWidgetProviderSmall;

public class LicenseService extends Service {
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0,
	    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	
	/**
	 * Both fields are assigned on the worker thread, so onDestroy can find mChecker still null if
	 * the service stops before that thread runs.
	 */
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private LicenseChecker mChecker;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Building the checker and starting the check happen off the main thread; daemon status
		// keeps this thread from holding the process open.
		Thread t = new Thread() {
			@Override
			public void run() {
				mLicenseCheckerCallback = new MyLicenseCheckerCallback();
				String deviceId = Settings.Secure.ANDROID_ID;
				// Construct the LicenseChecker with a policy.
				mChecker = new LicenseChecker(LicenseService.this,
				        new ServerManagedPolicy(LicenseService.this,
				        		new AESObfuscator(SALT, getPackageName(), deviceId)),
				        BASE64_PUBLIC_KEY);
				// Must follow the constructor call because doCheck dereferences mChecker.
				doCheck();
			}
		};
		t.setDaemon(true);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mChecker != null){
			mChecker.onDestroy();
		}
	}
	
	private void doCheck() {
		mChecker.checkAccess(mLicenseCheckerCallback);
	}

	/**
	 * Component states change with DONT_KILL_APP, so the running process is not killed when entry
	 * points are switched.
	 */
	private void finishLicenseCheck(boolean passed) {
		if(!passed) {
			PackageManager pm = getPackageManager();
			//enable license page
			pm.setComponentEnabledSetting(new ComponentName(this, LicenseActivity.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			//disable main page and widgets
			pm.setComponentEnabledSetting(new ComponentName(this, MonitorMainActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			pm.setComponentEnabledSetting(new ComponentName(this, MonitorAppWidgetProviderLarge.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			pm.setComponentEnabledSetting(new ComponentName(this, MonitorAppWidgetProviderSmall.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			pm.setComponentEnabledSetting(new ComponentName(this, LicenseService.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		}
		// Reached on pass and on failure, so the service lives only for one check; stopping it
		// triggers onDestroy, which releases the checker.
		stopSelf();
	}
	
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		
		@Override
		public void allow() {
			finishLicenseCheck(true);
		}

		@Override
		public void dontAllow() {
			finishLicenseCheck(false);
		}

		/**
		 * Any licensing error, including the not-market-managed code, is logged and then handled
		 * the same way as a denied license.
		 */
		@Override
		public void applicationError( final ApplicationErrorCode errorCode) {
			Log.d("WIRELESS_MONITOR", "Licensing : applicationError - " + errorCode);
			
			if (ApplicationErrorCode.NOT_MARKET_MANAGED.equals(errorCode)){
				finishLicenseCheck(false);
			} else {
				finishLicenseCheck(false);
			}
		}
	}
	
}
