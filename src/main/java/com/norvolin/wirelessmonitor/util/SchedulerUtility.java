package com.norvolin.wirelessmonitor.util;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.norvolin.wirelessmonitor.AbstractCounterActivity;
import com.norvolin.wirelessmonitor.service.SchedulerConsts;
import com.norvolin.wirelessmonitor.service.SchedulerReceiver;

public class SchedulerUtility implements SchedulerConsts{
    /**
     * 60*60*1000 = 3,600,000 ms.
     */
    private static final long SLOW_FREQUENCY = (60*60*1000); //once per hour
    /**
     * 30*1000 = 30,000 ms.
     */
    private static final long FAST_FREQUENCY = (30*1000); //once per 30 sec

    /**
     * Last activity count acted on. -1 lets the first call broadcast for any non-negative count.
     */
    private static int sPreviousCounter = -1;

    public static  void updateInterval(Context context){
        // Broadcasts only when the running-activity count changed since the last call here or in
        // getInterval.
        if ( sPreviousCounter == AbstractCounterActivity.sRunningActivityCounter ){
            return;
        }
        sPreviousCounter = AbstractCounterActivity.sRunningActivityCounter;

         Intent intent = new Intent(context, SchedulerReceiver.class);

         if ( isEnableTrafficStatistics(context) ) {
             // schedule_type 1 when traffic statistics are enabled, 2 otherwise.
             intent.putExtra("schedule_type", 1);
         } else {
             intent.putExtra("schedule_type", 2);
         }

         context.sendBroadcast(intent);
    }

    public static long getInterval(Context context){
        // Records the count so a following updateInterval with the same count sends nothing.
        sPreviousCounter = AbstractCounterActivity.sRunningActivityCounter;
        // The preference holds milliseconds as a string; a non-numeric value throws
        // NumberFormatException.
        return (AbstractCounterActivity.sRunningActivityCounter > 0) ? FAST_FREQUENCY : Long.parseLong(getSlowFrequenct(context));
    }

    public static String getSlowFrequenct(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SettingsUtil.PREF_SETTINGS_SERVICE_INTERVAL, String.valueOf(SLOW_FREQUENCY) );
    }

    public static boolean isEnableTrafficStatistics(Context context){
        // Enabled unless the preference is explicitly false.
        return  PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ENABLE_TRFFIC_STATISTICS", true);
    }
}
