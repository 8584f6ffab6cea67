/*
 * Reads and writes the app's settings in the default shared preferences. List settings are stored
 * as strings holding an index, which the getters parse and use as an enum ordinal, so each enum's
 * constant order must match the stored values. Boot time and base time zone are written on first
 * read when absent. Later reads return the saved value.
 */
package com.norvolin.wirelessmonitor.util;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norvolin.wirelessmonitor.Consts;
import com.norvolin.wirelessmonitor.R;
import com.norvolin.wirelessmonitor.WirelessMonitorApplication;

import java.util.Locale;
import java.util.TimeZone;

public class SettingsUtil {
        public static final String PREF_SETTINGS_NOTIFICATION_TYPE = "settings_notification_type";
        public static final String PREF_SETTINGS_SERVICE_INTERVAL = "settings_service_interval";
        public static final String PREF_SETTINGS_BEGINING_OF_THE_WEEK = "settings_begining_of_the_week";
        public static final String PREF_SETTINGS_MAIN_SCREEN_PERIOD = "settings_main_screen_period";
        public static final String PREF_SETTINGS_TRAFFIC_UNIT = "settings_traffic_unit";
        public static final String PREF_SETTINGS_SCREEN_ORIENTATION = "settings_screen_orientation";

        private static final String PREF_BOOT_TIME_IN_MILLIS = "boot_time_in_millis";
        private static final String PREF_BASE_TIME_ZONE = "base_time_zone";

        /**
         * Most getters read through this helper with "0" as default, which selects the first enum
         * constant.
         */
        private static String get(String key, String defValue) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                                WirelessMonitorApplication.instance());
                return sp.getString(key, defValue);
        }

        public static BeginOfTheWeek getBeginingOfTheWeek() {
                // A non-numeric stored value throws NumberFormatException, and an index past the
                // enum's constants throws ArrayIndexOutOfBoundsException. The same holds for the
                // other index getters here.
                int idx = Integer.parseInt(get(PREF_SETTINGS_BEGINING_OF_THE_WEEK, "0"));
                return BeginOfTheWeek.values()[idx];
        }

        public static boolean isWeekStartsOnSunday() {
                return (getBeginingOfTheWeek() == BeginOfTheWeek.SUNDAY);
        }

        public static MainScreenPeriod getMainScreenPeriod() {
                int idx = Integer.parseInt(get(PREF_SETTINGS_MAIN_SCREEN_PERIOD, "0"));
                return MainScreenPeriod.values()[idx];
        }

        public static TrafficUnit getTrafficUnit() {
                int idx = Integer.parseInt(get(PREF_SETTINGS_TRAFFIC_UNIT, "0"));
                return TrafficUnit.values()[idx];
        }

        public static boolean isTrafficUnitInBinary() {
                return getTrafficUnit() == TrafficUnit.BINARY;
        }

        public static int getScrenOrientation(){
                // Unlike the enum settings, this stores the orientation constant itself,
                // defaulting to SCREEN_ORIENTATION_SENSOR.
                return Integer.parseInt(get(PREF_SETTINGS_SCREEN_ORIENTATION, String.valueOf(ActivityInfo.SCREEN_ORIENTATION_SENSOR)));
        }

        public static int getSelectScreenOrientation(){
                // Passes the stored orientation string, or the sensor default's string when unset,
                // to be mapped to its position in the resource list.
                return getSelectScreenOrientation(get(PREF_SETTINGS_SCREEN_ORIENTATION, String.valueOf(SettingsUtil.getScrenOrientation())));
        }

        /**
         * Returns the position of strIndex in the orientation values array, or 0 when nothing
         * matches, null included.
         */
        public static int getSelectScreenOrientation(String strIndex){
                String[] orientationValues  = WirelessMonitorApplication.instance().
                        getResources().getStringArray(R.array.ettings_screen_orientation_values);
                for (int i=0; i < orientationValues.length; i++){
                        if (orientationValues[i].equals(strIndex))
                                return i;

                }

                return 0;
        }

        /**
         * Same lookup over the frequency values array: the matching position, or 0 when none
         * matches.
         */
        public static int getServiceIntervalIndex(String value){
            String[] refValues = WirelessMonitorApplication.instance().getResources().getStringArray(R.array.frequency_values);

             for (int i=0; i<refValues.length; i++){
                 if(refValues[i].equals(value)){
                     return i;
                 }
             }

            return 0;
        }

        public enum BeginOfTheWeek { SUNDAY, MONDAY };
        public enum MainScreenPeriod { THIS_WEEK, THIS_MONTH, THIS_YEAR };
        public enum TrafficUnit { BINARY, DECIMAL };

        public static NotificationType getNotificationType() {
                int idx = Integer.parseInt(get(PREF_SETTINGS_NOTIFICATION_TYPE, "0"));
                return NotificationType.values()[idx];
        }

        public static boolean isNotificationEnabled() {
                return getNotificationType() != NotificationType.DISABLE;
        }

        public static int getNotificationTypeIndex(){
            // The ordinal equals the stored index, since getNotificationType picks the constant at
            // that index.
            return getNotificationType().ordinal();
        }

        public static int getNotificationTypeIndex(String value){
            String[] refValues = WirelessMonitorApplication.instance().getResources().getStringArray(R.array.settings_notification_values);
            for(int i=0; i<refValues.length; i++){
                if(refValues[i].equals(value)){
                    return i;
                }
            }

            return 0;
        }

        public enum NotificationType { DISABLE, TODAY, THIS_WEEK, THIS_MONTH, THIS_YEAR };

        /**
         * Boot time is current wall-clock time minus time elapsed since boot. At wall clock
         * 1,000,000 ms with 600,000 ms elapsed, it stores 400,000. Once stored, it is returned
         * unchanged until setBootedTimeInMillis replaces it.
         */
        public static long getBootedTimeInMillis() {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(WirelessMonitorApplication.instance());
                if ( !sp.contains(PREF_BOOT_TIME_IN_MILLIS) ) {
                        Log.w(Consts.LOG_TAG, "no booted time was found in sp, set a new one.");
                        setBootedTimeInMillis(System.currentTimeMillis() - SystemClock.elapsedRealtime());
                }
                return sp.getLong(PREF_BOOT_TIME_IN_MILLIS, -1);
        }

        public static void setBootedTimeInMillis(long bootedTimeInMillis) {
                PreferenceManager.getDefaultSharedPreferences(WirelessMonitorApplication.instance())
                                .edit().putLong(PREF_BOOT_TIME_IN_MILLIS, bootedTimeInMillis).commit();
        }

        public static String getBaseTimeZone() {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(WirelessMonitorApplication.instance());
                if ( !sp.contains(PREF_BASE_TIME_ZONE) ) {
                        Log.w(Consts.LOG_TAG, "no base time zone was found in sp, set a new one: ");
                        // The zone is saved as its short English daylight-time display name, the
                        // same form getCurrentSystemTimeZone returns, so the two compare as
                        // strings.
                        setBaseTimeZone(TimeZone.getDefault().getDisplayName(true,TimeZone.SHORT, Locale.ENGLISH));
                }
                // GMT is only the fallback for a missing key, which the block above fills first.
                return sp.getString(PREF_BASE_TIME_ZONE, "GMT");
        }

        public static void setBaseTimeZone(String timeZone) {
                PreferenceManager.getDefaultSharedPreferences(WirelessMonitorApplication.instance())
                                .edit().putString(PREF_BASE_TIME_ZONE, timeZone).commit();
        }

        public static String getCurrentSystemTimeZone() {
                return TimeZone.getDefault().getDisplayName(true,TimeZone.SHORT, Locale.ENGLISH);
        }
}
