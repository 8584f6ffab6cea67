/*
 * Copies files and appends diagnostic lines to named log files in the external Downloads
 * directory, choosing the storage path by API level. Failures are logged under the app's log tag
 * instead of thrown. Callers learn of them only through copy's return value, or not at all.
 */
package com.norvolin.wirelessmonitor.util;

import android.os.Environment;
import android.util.Log;

import com.norvolin.wirelessmonitor.Consts;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    public static final String FILE_TRAFFIC_MOBILE = "trafficMobile.log";
    public static final String FILE_TRAFFIC_WIFI = "trafficWifi.log";
    public static final String FILE_TRAFFIC_APP = "trafficApp.log";

    public static final String FILE_INTERFACE_WIFI = "interfaceWifi.log";

    public static final String FILE_MONITOR_WIFI_CONNECTION = "monitorWifiConnection.log";

    /**
     * Copies fromFile into toFile through a 1024-byte buffer, overwriting toFile, and returns
     * false after logging any exception, such as a missing source. The finally block closes each
     * opened stream separately, so a failed close still lets the other close. It also runs after
     * the return true.
     */
    public static boolean copy(File fromFile, File toFile) {
        InputStream in = null;
        OutputStream out = null;

        try {

            in = new FileInputStream(fromFile);
            out = new FileOutputStream(toFile);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return true;
        }
        catch (Exception e) {
            Log.e(Consts.LOG_TAG, e.getMessage(), e);
            return false;
        }
        finally {
            if (in != null) {
                try { in.close(); }
                catch (IOException e) { Log.e(Consts.LOG_TAG, e.getMessage(), e); }
            }
            if (out != null) {
                try { out.close(); }
                catch (IOException e) { Log.e(Consts.LOG_TAG, e.getMessage(), e); }
            }
        }
    }

    /**
     * Appends msg plus a newline to fileName. API 7 uses a fixed /sdcard path, while other levels
     * ask Environment for the public Downloads directory, which the platform provides from API
     * level 8.
     */
    public static void dumpLogsToFile(String fileName, String msg) {
        if (SDKUtil.isApi7()) {
            _dumpTrafficStatsToExternalStorage7(fileName, msg);
        }
        else { // any API level other than 7
            _dumpTrafficStatsToExternalStorage8(fileName, msg);
        }
    }

    private static void _dumpTrafficStatsToExternalStorage7(String fileName, String msg) {
        try {
            File sdcard = new File("/sdcard/");
            // Only write when the SD card is accessible.
            if ( sdcard.exists() && sdcard.canRead() && sdcard.canWrite() ) {
                File sdcardDownload = new File("/sdcard/download");
                // The mkdirs result is ignored. If the directory still does not exist, opening the
                // writer throws and the catch below logs a warning.
                sdcardDownload.mkdirs();
                File logFile = new File(sdcardDownload, fileName);

                // FileWriter opens in append mode, so each call adds a line instead of replacing
                // the file.
                try (BufferedWriter trafficLogWriter = new BufferedWriter( new FileWriter(logFile, true) )) {
                    trafficLogWriter.write( msg + "\n" );
                    trafficLogWriter.flush();
                }
            }
        }
        catch ( Exception ex ) {
            Log.w(Consts.LOG_TAG, ex.getMessage(), ex);
        }
    }

    private static void _dumpTrafficStatsToExternalStorage8(String fileName, String msg) {
        String state = Environment.getExternalStorageState();
        // Only a read-write mounted state passes; a read-only mount or absent card drops the
        // message silently.
        if ( Environment.MEDIA_MOUNTED.equals(state) ) {
            try {
                File sdcardDownload = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // Make sure the Downloads directory exists.
                sdcardDownload.mkdirs();
                File logFile = new File(sdcardDownload, fileName);

                try (BufferedWriter trafficLogWriter = new BufferedWriter( new FileWriter(logFile, true) )) {
                    trafficLogWriter.write( msg + "\n" );
                    trafficLogWriter.flush();
                }
            }
            catch ( Exception ex ) {
                Log.w(Consts.LOG_TAG, ex.getMessage(), ex);
            }

        }
    }

}
