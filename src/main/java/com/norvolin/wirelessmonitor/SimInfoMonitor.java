/*
 * Copies the SIM serial number and operator code from TelephonyManager into the default shared
 * preferences after each boot, on a background thread. The paired getters let other code compare
 * the stored values with the live ones. A null from the system is stored as an empty string, and
 * reading a key that was never written also gives an empty string.
 */
package com.norvolin.wirelessmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

public class SimInfoMonitor extends BroadcastReceiver {

  private String mSubLogTag = "[SimInfoMonitor:" + this.getClass().getName() + "] ";
  /**
   * Preference keys shared by the save and read methods below; both pairs must use the same key.
   */
  private static final String SIM_SERIAL_NUMBER = "sim_serial_number";
  private static final String SIM_OPERATOR = "sim_operator";
    
  @Override
  public void onReceive(Context context, Intent intent) {
    
    final String action = intent.getAction();
    
    if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
      
      Thread t = new Thread() {
        @Override
        public void run() {
          
          String sim_serial_number = getSerialNumberFromSystem();
          String sim_operator = getOperatorFromSystem();
          saveSerialNumberToSharedPref(sim_serial_number);
          saveOperatorToSharedPref(sim_operator);
        }
      };
      t.start();

    }
    
  }
  
  public static String getSerialNumberFromSharedPref() {
    return PreferenceManager.getDefaultSharedPreferences(WirelessMonitorApplication.instance()).getString(SIM_SERIAL_NUMBER, "");
  }

  public static String getOperatorFromSharedPref() {
    return PreferenceManager.getDefaultSharedPreferences(WirelessMonitorApplication.instance()).getString(SIM_OPERATOR, "");
  }
  
  /**
   * Returns an empty string when TelephonyManager gives null, such as when no SIM is available, so
   * neither callers nor the stored preference ever hold null.
   */
  public static String getSerialNumberFromSystem() {
    TelephonyManager tm = (TelephonyManager) WirelessMonitorApplication.instance()
        .getSystemService(Context.TELEPHONY_SERVICE);
    
    String sim_serial_number = tm.getSimSerialNumber();
    if (sim_serial_number == null) {
      sim_serial_number = "";
    }
    
    return sim_serial_number;
  }

  public static String getOperatorFromSystem() {
    TelephonyManager tm = (TelephonyManager) WirelessMonitorApplication.instance()
        .getSystemService(Context.TELEPHONY_SERVICE);
    
    String sim_operator = tm.getSimOperator();
    if (sim_operator == null) {
      sim_operator = "";
    }

    return sim_operator;
  }
  
  public static void saveSerialNumberToSharedPref(String serialNumber) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WirelessMonitorApplication.instance());
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(SIM_SERIAL_NUMBER, serialNumber);
    editor.commit();
  }

  public static void saveOperatorToSharedPref(String operator) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WirelessMonitorApplication.instance());
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(SIM_OPERATOR, operator);
    editor.commit();
  }
  
  // operator string is MCC (first 3 digits) followed by MNC
  public static String parseMCC(String operator) {
    // Empty input gives an empty result; otherwise the first three characters are returned, so
    // 12345 gives 123.
    return (operator.length() > 0) ? operator.substring(0, 3) : "";
  }
  
  /**
   * Returns everything after the third character, so 12345 gives 45; empty input gives an empty
   * result.
   */
  public static String parseMNC(String operator) {
    return (operator.length() > 0) ? operator.substring(3) : "";
  }
}
