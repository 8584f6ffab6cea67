package com.norvolin.wirelessmonitor.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;

import com.norvolin.wirelessmonitor.WirelessMonitorApplication;

import java.util.List;

public class SDKUtil {
    public static int getCurrentApiVersion(){
        return Build.VERSION.SDK_INT;
    }

    /**
     * True only on exactly API 7, not on lower levels.
     */
    public static boolean isApi7(){
        return getCurrentApiVersion() == 7;
    }

    /**
     * TrafficStats returns UNSUPPORTED (-1) when per-uid counts are unsupported. Returns at the
     * first app with any count; with no installed apps it returns false.
     */
    public static boolean hasApplicationTrafficStats(){
        // Per-app stats are available if any installed app reports a value other than UNSUPPORTED
        final List<ApplicationInfo> applications = WirelessMonitorApplication.instance().getPackageManager()
                .getInstalledApplications(PackageManager.GET_META_DATA);
        for ( ApplicationInfo applicationInfo : applications ) {
            final int uid = applicationInfo.uid;
            if ( TrafficStats.getUidRxBytes(uid) != TrafficStats.UNSUPPORTED || TrafficStats.getUidTxBytes(uid) != TrafficStats.UNSUPPORTED ) {
                return true;
            }
        }
        return false;
    }

}
