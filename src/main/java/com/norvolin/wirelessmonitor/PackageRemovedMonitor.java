/*
 * Deletes an app's stored traffic when its package is removed for good. Removals that are part of
 * a replacement are skipped. The deletion runs on a background thread and only for a uid that the
 * package filter no longer passes. It clears that uid from the hour, day, month, year and raw
 * tables in turn.
 */
package com.norvolin.wirelessmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvolin.wirelessmonitor.data.TrafficAppDay;
import com.norvolin.wirelessmonitor.data.TrafficAppHour;
import com.norvolin.wirelessmonitor.data.TrafficAppMonth;
import com.norvolin.wirelessmonitor.data.TrafficAppRaw;
import com.norvolin.wirelessmonitor.data.TrafficAppYear;
import com.norvolin.wirelessmonitor.util.ApplicationUtil;

public class PackageRemovedMonitor extends BroadcastReceiver {

  private String mSubLogTag = "[PackageRemovedMonitor:" + this.getClass().getName() + "]";
  
  @Override
  public void onReceive(Context context, Intent intent) {
    
    final String action = intent.getAction();

    if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
      // Falls back to -1 when the broadcast carries no uid.
      final int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
      boolean dataRemoved = intent.getBooleanExtra(Intent.EXTRA_DATA_REMOVED, false);
      boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

      // EXTRA_REPLACING is true when the package is removed as part of an update, so the stored
      // history is kept for the reinstalled app.
      if (!replacing) {

        Thread t = new Thread() {

          @Override
          public void run() {

            ApplicationUtil.PackageFilter pf = new ApplicationUtil.PackageFilter();

            // only drop data for uids no longer passing the filter
            if (!pf.isPass(uid)) {
              removeAppTrafficData(uid);
            }

          }

        };
        t.start();

      }
    }
    
  }
        
  /**
   * Public and static, so other code can clear one uid's stored traffic across all five tables
   * without a broadcast.
   */
  public static void removeAppTrafficData(int uid) {

    TrafficAppHour.remove(uid);
    TrafficAppDay.remove(uid);
    TrafficAppMonth.remove(uid);
    TrafficAppYear.remove(uid);
    TrafficAppRaw.remove(uid);
  }
  
}
