/*
 * Responds to supplicant connection changes by deleting the stored latest raw traffic record for
 * the wifi interface, on a background thread. A connect and a disconnect are handled the same way.
 */
package com.norvolin.wirelessmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.norvolin.wirelessmonitor.data.NetworkInterface;
import com.norvolin.wirelessmonitor.data.TrafficNetworkRaw;

public class WifiDisconnectMonitor extends BroadcastReceiver {

  private String mSubLogTag = "[WifiDisconnectMonitor:" + this.getClass().getName() + "]";
  
  @Override
  public void onReceive(Context context, Intent intent) {
    
    final String action = intent.getAction(); 
    
    if (WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(action)) {
          
      boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false); // If now connected

      Thread t = new Thread() { 
        @Override
        public void run() {
          
          // drop the last raw wifi record on any supplicant connection change
          NetworkInterface nwi = NetworkInterface.getWifiNetworkInterface();
          TrafficNetworkRaw last_network_raw = TrafficNetworkRaw.get(nwi);
          // When no raw record is stored for wifi there is nothing to delete.
          if (last_network_raw != null) {
            last_network_raw.delete();
          }
          
        }
      };
      t.start();
    }
    
  }
  
}
