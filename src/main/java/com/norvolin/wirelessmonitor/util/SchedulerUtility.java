/*
 * Tells SchedulerReceiver by broadcast whether to reschedule or cancel the periodic job, and
 * supplies the interval: 30 seconds while counted activities run, otherwise the stored service
 * interval, default one hour. sPreviousCounter holds the activity count last seen by
 * updateInterval or getInterval.
 */
package com.norvolin.wirelessmonitor.util;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.norvolin.wirelessmonitor.AbstractCounterActivity;
import com.norvolin.wirelessmonitor.Consts;
import com.norvolin.wirelessmonitor.service.SchedulerConsts;
import com.norvolin.wirelessmonitor.service.SchedulerReceiver;

public class SchedulerUtility implements SchedulerConsts{
    private static final long SLOW_FREQUENCY = (60*60*1000); //once per hour
    private static final long FAST_FREQUENCY = (30*1000); //once per 30 sec

    private static int sPreviousCounter = -1;

    public static  void updateInterval(Context context){
        // Sends nothing when the activity count is unchanged since the last call here or to
        // getInterval.
        if ( sPreviousCounter == AbstractCounterActivity.sRunningActivityCounter ){
            return;
        }
        sPreviousCounter = AbstractCounterActivity.sRunningActivityCounter;

         Intent intent = new Intent(context, SchedulerReceiver.class);

         if ( isEnableTrafficStatistics(context) ) {
             // Update the interval when traffic statistics are enabled, otherwise cancel the schedule.
             intent.putExtra(EXTRA_TYPE, TYPE_UPDATE_INTERVAL);
         } else {
             intent.putExtra(EXTRA_TYPE, TYPE_CANCEL_SCHEDULE);
         }

         context.sendBroadcast(intent);
    }

    public static long getInterval(Context context){
        sPreviousCounter = AbstractCounterActivity.sRunningActivityCounter;
        // The stored string is parsed with Long.parseLong in SLOW_FREQUENCY's unit; a non-numeric
        // value throws NumberFormatException.
        return (AbstractCounterActivity.sRunningActivityCounter > 0) ? FAST_FREQUENCY : Long.parseLong(getSlowFrequenct(context));
    }

    public static String getSlowFrequenct(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SettingsUtil.PREF_SETTINGS_SERVICE_INTERVAL, String.valueOf(SLOW_FREQUENCY) );
    }

    public static boolean isEnableTrafficStatistics(Context context){
        // Statistics count as enabled until the preference is set false.
        return  PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Consts.ENABLE_TRFFIC_STATISTICS, true);
    }
}
