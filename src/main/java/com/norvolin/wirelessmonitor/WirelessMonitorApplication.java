/*
 * Keeps the single application object in a static field for global access and starts
 * LicenseService when the process is created.
 */
package com.norvolin.wirelessmonitor;

import android.app.Application;
import android.content.Intent;

import com.norvolin.wirelessmonitor.service.LicenseService;

public class WirelessMonitorApplication extends Application {

  private static WirelessMonitorApplication sInstance = null;  
  
  @Override
  public void onCreate() {
    // Assigned first in onCreate so instance() is non-null for everything that runs afterwards; it
    // returns null before this point.
    sInstance = this;
    super.onCreate();
    
    startService(new Intent(this, LicenseService.class));
  }
  
  public static WirelessMonitorApplication instance() {
    return sInstance;
  }
  
}
