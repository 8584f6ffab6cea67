/*
 * Tracks mobile data sessions from connectivity broadcasts. When a mobile network connects, it
 * saves a new NetworkConnection whose base counters are the current raw mobile totals and whose
 * own rx and tx start at zero. When a mobile network disconnects, it brings the latest session's
 * counts up to date through updateMobileSessionStats. Each broadcast is handled on a new thread,
 * so counter reads and saves happen off the receiver call, and two broadcasts can be processed at
 * the same time.
 */
package com.norvolin.wirelessmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norvolin.wirelessmonitor.core.TrafficStatsManager;
import com.norvolin.wirelessmonitor.data.NetworkConnection;
import com.norvolin.wirelessmonitor.data.NetworkInterface;
import com.norvolin.wirelessmonitor.data.TrafficNetworkRaw;

public class NetworkConnectionMonitor extends BroadcastReceiver {

  private String mSubLogTag = "[NetworkConnectionMonitor:" + this.getClass().getName() + "] ";
  
  
  
  @Override
  public void onReceive(Context context, Intent intent) {
    
    final String action = intent.getAction();
    
    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {       
      
        // Declared final so the worker thread below can read it after onReceive returns.
        final NetworkInfo networkInfo = intent.getExtras().getParcelable(ConnectivityManager.EXTRA_NETWORK_INFO);
        
        Thread t = new Thread() {

   
          @Override
          public void run() {
              int type = networkInfo.getType();
              NetworkInfo.State state = networkInfo.getState();
            // Any of the five mobile types counts as mobile. Other network types, and states other
            // than CONNECTED or DISCONNECTED, do nothing.
            if (type == ConnectivityManager.TYPE_MOBILE || 
                type == ConnectivityManager.TYPE_MOBILE_DUN ||
                type == ConnectivityManager.TYPE_MOBILE_HIPRI ||
                type == ConnectivityManager.TYPE_MOBILE_MMS ||
                type == ConnectivityManager.TYPE_MOBILE_SUPL) {
              
              if (state == NetworkInfo.State.CONNECTED) {
                
                // start a new session based on the current raw counters
                TrafficNetworkRaw raw = TrafficStatsManager.instance().getMobileRawTraffic();
                NetworkInterface nwi = NetworkInterface.getMobileNetworkInterface();
                
                NetworkConnection nc = new NetworkConnection();
                nc.setNetworkInterface(nwi);
                nc.setCreatedInMillis(raw.getEndInMillis());
                nc.setBaseRx(raw.getRx());
                nc.setBaseTx(raw.getTx());
                nc.setRx(0);
                nc.setTx(0);
                nc.save();
                
              } else if (state == NetworkInfo.State.DISCONNECTED) {
                
                updateMobileSessionStats();
                
              }
            }            
          };

        };
        t.start();
    }
    
  }        
    
  /**
   * Sets the last mobile session's rx and tx to the raw totals minus its base counters and stamps
   * the raw end time. For example, base rx 1000 and raw rx 4500 give rx 3500. It returns without a
   * change when no mobile session exists.
   */
  public static void updateMobileSessionStats() {

    NetworkConnection nc = NetworkConnection.getLastMobile();

    if (nc == null) {
      return;
    }

    // Base plus counted equals the last raw value already applied, so raw values below it cannot
    // be compared with this session.
    long currentBaseRx = nc.getBaseRx() + nc.getRx();
    long currentBaseTx = nc.getBaseTx() + nc.getTx();
    long currentCreated = nc.getCreatedInMillis();
    long currentUpdated = nc.getUpdatedInMillis();

    TrafficNetworkRaw raw = TrafficStatsManager.instance().getMobileRawTraffic();
    
    long statsRx = raw.getRx();
    long statsTx = raw.getTx();
    long statsTimeInMillis = raw.getEndInMillis();

    // skip when the counters or times went backwards (e.g. after a reset)
    if (statsRx < currentBaseRx || statsTx < currentBaseTx || statsTimeInMillis < currentCreated || statsTimeInMillis < currentUpdated) {

      return;

    } else {

      nc.setRx(statsRx - nc.getBaseRx());
      nc.setTx(statsTx - nc.getBaseTx());
      nc.setUpdatedInMillis(raw.getEndInMillis());
      nc.update();
    }
  }
  
}
