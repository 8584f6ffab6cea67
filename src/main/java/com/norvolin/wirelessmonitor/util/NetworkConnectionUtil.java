/*
 * Reports whether the device's mobile or Wi-Fi network is available, as told by the platform
 * ConnectivityManager reached through the application instance.
 */
package com.norvolin.wirelessmonitor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norvolin.wirelessmonitor.WirelessMonitorApplication;

public class NetworkConnectionUtil {
    public static boolean isMobileAvailable(){
        ConnectivityManager connectivityManager = (ConnectivityManager) WirelessMonitorApplication.instance().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // getNetworkInfo gives null when the device has no network of that type, which counts as
        // unavailable. Available does not mean a connection is currently up.
        if (mobileInfo != null){
            return mobileInfo.isAvailable();
        }

        return false;
    }

    public static boolean isWiFiAvailable(){
        ConnectivityManager connectivityManager = (ConnectivityManager) WirelessMonitorApplication.instance().
        getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null){
            return wifiInfo.isAvailable();
        }

        return false;
    }
}
