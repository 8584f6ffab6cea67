/*
 * Writes traffic and cost reports as CSV files, with one overload per report type. Each overload
 * opens the target file and writes a localized header chosen by the report's interval type. It
 * then writes one line per time slot, flushes and closes the stream. The per-app export first
 * collects the uids to make one column per app. It then merges adjacent entries that share a start
 * time into single rows through printAppRow.
 */
package com.norvolin.wirelessmonitor.util;

import android.content.Context;

import com.norvolin.wirelessmonitor.R;
import com.norvolin.wirelessmonitor.WirelessMonitorApplication;
import com.norvolin.wirelessmonitor.data.Report;
import com.norvolin.wirelessmonitor.data.ReportApp;
import com.norvolin.wirelessmonitor.data.ReportApps;
import com.norvolin.wirelessmonitor.data.ReportCost;
import com.norvolin.wirelessmonitor.data.ReportCosts;
import com.norvolin.wirelessmonitor.data.ReportNetwork;
import com.norvolin.wirelessmonitor.data.ReportNetworks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExportUtil {
    /**
     * Each entry becomes one line: formatted start, rx+tx, rx, tx. The file is opened, and so
     * created or truncated, before the interval check. An unsupported interval type therefore
     * throws IllegalArgumentException after leaving an empty file.
     */
    public static void toCSV(File file, ReportNetworks reportTraffic) throws FileNotFoundException {
        PrintStream ps = new PrintStream(new FileOutputStream(file));

        Context context = WirelessMonitorApplication.instance();

        Report.IntervalType eachIntervalType = reportTraffic.getIntervalType();

        String columnHeader = null;
        // The interval type is the width of each row, so the header names the span the rows cover:
        // hourly rows make a day, daily rows a month, monthly rows a year.
        if (eachIntervalType == Report.IntervalType.Hour) {
            columnHeader = context.getString(R.string.export_csv_traffic_day_header);
        } else if (eachIntervalType == Report.IntervalType.Day) {
            columnHeader = context.getString(R.string.export_csv_traffic_month_header);
        } else if (eachIntervalType == Report.IntervalType.Month) {
            columnHeader = context.getString(R.string.export_csv_traffic_year_header);
        } else {
            throw new IllegalArgumentException("unsupported IntervalType: " + eachIntervalType);
        }
        ps.println(columnHeader);

        for (ReportNetwork r : reportTraffic) {
            long rx = r.getRx();
            long tx = r.getTx();
            long rxtx = rx + tx;
            ps.print(DateTimeUtil.formatDateAndTimeForExport(r.getStartInMillis(), eachIntervalType));
            ps.print(",");
            ps.print(rxtx);
            ps.print(",");
            ps.print(rx);
            ps.print(",");
            ps.println(tx);
        }

        ps.flush();
        ps.close();
    }

    public static void toCSV(File file, ReportApps reportTraffic) throws FileNotFoundException {
        PrintStream ps = new PrintStream(new FileOutputStream(file));

        Context context = WirelessMonitorApplication.instance();

        Report.IntervalType eachIntervalType = reportTraffic.getIntervalType();

        String columnHeader = null;
        if (eachIntervalType == Report.IntervalType.Hour) {
            columnHeader = context.getString(R.string.export_csv_app_day_header_prefix);
        } else if (eachIntervalType == Report.IntervalType.Day) {
            columnHeader = context.getString(R.string.export_csv_app_month_header_prefix);
        } else if (eachIntervalType == Report.IntervalType.Month) {
            columnHeader = context.getString(R.string.export_csv_app_year_header_prefix);
        } else {
            throw new IllegalArgumentException("unsupported IntervalType: " + eachIntervalType);
        }
        // now step in the app section(s):
        List<Integer> appUidList = new ArrayList<Integer>();
        // Uids go into appUidList in first-seen order, which fixes each app's column position. The
        // map only supplies each uid's label, fetched once per uid.
        Map<Integer, String> uid2labelMap = new HashMap<Integer, String>();
        ApplicationUtil.PackageFilter pkgFilter = new ApplicationUtil.PackageFilter();
        for (ReportApp r : reportTraffic) {
            int uid = r.getUid();
            if (!appUidList.contains(uid)) {
                appUidList.add(uid);
                String appLabel = r.getApplicationLabel(pkgFilter);
                uid2labelMap.put(uid, appLabel);
            }
        }
        int appLen = uid2labelMap.size();
        // build section header:
        for (Integer uid : appUidList) {
            columnHeader += ",";
            // Commas inside an app label become underscores so the label cannot split into extra
            // columns.
            columnHeader += uid2labelMap.get(uid).replaceAll(",", "_");
        }
        ps.println(columnHeader);

        // Entries with equal start time must be adjacent, since a start time that reappears later
        // opens a second row for that time. currTime starts at -1 and count at 0, so the first
        // entry with a real start time takes the new-row branch.
        long currTime = -1;
        long rxTotal = 0;
        long txTotal = 0;
        int count = 0;
        long[] rxtxSections = new long[0];
        for (ReportApp r : reportTraffic) {
            int uid = r.getUid();
            long timestamp = r.getStartInMillis();
            long rx = r.getRx();
            long tx = r.getTx();
            if (currTime == timestamp) {
                count++;
                rxTotal += rx;
                txTotal += tx;
                int uidIdx = appUidList.indexOf(uid);
                // A uid seen twice at the same start time overwrites its cell with the later
                // value, while rxTotal and txTotal add both.
                rxtxSections[uidIdx] = rx + tx;
            } else {
                // count is 0 only before the first entry, so this prints the finished row of the
                // previous start time before a new one begins.
                if ( count > 0 ) { // not the first line at all
                    printAppRow( ps, eachIntervalType, currTime, rxTotal, txTotal, rxtxSections );
                }
                // now a new ReportTraffic data entry:
                rxtxSections = new long[appLen];
                rxTotal = 0;
                txTotal = 0;
                count = 1;
                currTime = timestamp;

                rxTotal += rx;
                txTotal += tx;
                int uidIdx = appUidList.indexOf(uid);
                rxtxSections[uidIdx] = rx + tx;
            }
        }
        // The last group has no following entry to trigger its output, so it is printed here. With
        // an empty report, only the header is written.
        if ( count > 0 ) { // not the first line at all
            printAppRow( ps, eachIntervalType, currTime, rxTotal, txTotal, rxtxSections );
        }
        ps.flush();
        ps.close();
    }

    /**
     * Prints the formatted start, total, rx, tx, then one cell per app in header order, left empty
     * when the value is 0 or less. With columns A and B, entries A rx 5 tx 3 and B rx 2 tx 0 give
     * 10,7,3,8,2. A row with only B rx 4 tx 1 gives 5,4,1, an empty A cell, then 5.
     */
    private static void printAppRow(PrintStream ps, Report.IntervalType eachIntervalType, long currTime, long rxTotal, long txTotal, long[] rxtxSections){
        long rxtxTotal = rxTotal + txTotal;
        ps.print(DateTimeUtil.formatDateAndTimeForExport(currTime, eachIntervalType));
        ps.print(",");
        ps.print(rxtxTotal);
        ps.print(",");
        ps.print(rxTotal);
        ps.print(",");
        ps.print(txTotal);

        for ( long sectionRxTx : rxtxSections ) {
            ps.print(",");
            if (sectionRxTx>0){
                ps.print(sectionRxTx);
            }
        }
        ps.println("");
    }

    /**
     * Writes the formatted start and the price as CostUtil formats it for export, one line per
     * cost entry, under the same interval-to-header mapping as the traffic exports.
     */
    public static void toCSV(File file, ReportCosts reportCosts) throws FileNotFoundException {
        PrintStream ps = new PrintStream(new FileOutputStream(file));

        Context context = WirelessMonitorApplication.instance();

        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);

        Report.IntervalType eachIntervalType = reportCosts.getIntervalType();

        String columnHeader = null;
        if (eachIntervalType == Report.IntervalType.Hour) {
            columnHeader = context.getString(R.string.export_csv_cost_day_header);
        } else if (eachIntervalType == Report.IntervalType.Day) {
            columnHeader = context.getString(R.string.export_csv_cost_month_header);
        } else if (eachIntervalType == Report.IntervalType.Month) {
            columnHeader = context.getString(R.string.export_csv_cost_year_header);
        } else {
            throw new IllegalArgumentException("unsupported IntervalType: " + eachIntervalType);
        }
        ps.println(columnHeader);

        for (ReportCost r : reportCosts) {
            String cost = CostUtil.formatPriceForExport(r.getCost());
            ps.print(DateTimeUtil.formatDateAndTimeForExport(r.getStartInMillis(), eachIntervalType));
            ps.print(",");
            ps.println(cost);
        }

        ps.flush();
        ps.close();
    }

}
