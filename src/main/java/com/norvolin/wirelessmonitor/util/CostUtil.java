/*
 * Prices mobile data and online time against a tariff and formats the resulting amounts. The two
 * cost methods walk time buckets (hours or days) and read three forward-only cursors in step: byte
 * reports, sessions by update time and sessions by creation time. They charge extra data once the
 * included bytes are used up, charge per session or per time unit, and cap time charges per day.
 * OffPeakRef precomputes which weekday-hour slots take off-peak prices and is checked for each
 * bucket, report or session. The hourly method first runs the daily method from the bill day to
 * its own start, so cost and remaining free bytes carry over, and the bill-day helpers supply
 * those anchor dates.
 */
package com.norvolin.wirelessmonitor.util;

import com.norvolin.wirelessmonitor.Consts;
import com.norvolin.wirelessmonitor.data.NetworkConnection;
import com.norvolin.wirelessmonitor.data.NetworkConnections;
import com.norvolin.wirelessmonitor.data.Report;
import com.norvolin.wirelessmonitor.data.ReportNetwork;
import com.norvolin.wirelessmonitor.data.ReportNetworks;
import com.norvolin.wirelessmonitor.data.tariff.Tariff;
import com.norvolin.wirelessmonitor.data.tariff.UserTariff;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

public class CostUtil {
    /**
     * Result of a cost run: a running-cost series plus the included bytes left at the end. Only
     * the daily method sets freeBytes; the hourly method leaves it at 0.
     */
    public static class CostItems {
        public ArrayList<CostItem> items;
        public long freeBytes;

        public CostItems() {
            items = new ArrayList<CostUtil.CostItem>();
            freeBytes = 0;
        }
    }

    /**
     * One point of the series: cost is the total accumulated from the run's first bucket up to
     * timeFlag, not the cost of a single bucket.
     */
    public static class CostItem {
        public long timeFlag;
        public float cost;
    }

    /**
     * Set of weekday-hour tags, each a day index times 100 plus an hour, in which off-peak prices
     * apply. A null tariff yields no off-peak time, and so does a tariff whose peak mask has no
     * day set or whose two off-peak prices are both zero or less.
     */
    public static class OffPeakRef {
        private boolean hasOffPeak;
        private HashSet<Integer> offPeaks;
        private Calendar cal;

        public OffPeakRef(Tariff tariff) {
            hasOffPeak = false;
            offPeaks = new HashSet<Integer>();
            cal = Calendar.getInstance();
            if (null == tariff)
                return;

            // The mask is indexed by day, and the lookup uses DAY_OF_WEEK - 1, so index 0 matches
            // Sunday and index 6 matches Saturday.
            boolean[] days = tariff.getPeekmask();
            float offDataPrice = tariff.getFloatOffPeakAdditionalDataPrice();
            float offTimePrice = tariff.getFloatOffPeakOnlinePrice();
            for (boolean d : days) {
                if (d && (offDataPrice > 0 || offTimePrice > 0)) {
                    hasOffPeak = true;
                    break;
                }
            }

            if (!hasOffPeak)
                return;

            int offPeakStart = tariff.getDayhour();
            int offPeakEnd = tariff.getNighthour();

            int offPeakHours = 0;
            int startHour = offPeakStart;
            // Equal hours mean the whole day. A start after the end wraps past midnight, so a
            // start of 22 and an end of 6 give 24 - 22 + 6 = 8 hours, with the end hour itself
            // excluded.
            if (offPeakStart == offPeakEnd)
                offPeakHours = 24;
            else if (offPeakStart > offPeakEnd)
                offPeakHours = 24 - offPeakStart + offPeakEnd;
            else
                offPeakHours = offPeakEnd - offPeakStart;

            // tag = day of week * 100 + hour of day
            int tag;
            int curDay;
            int curHour;
            int daysNo = days.length;
            // Each set day adds its slots from the start hour, and hours that run past 23 land on
            // the next weekday, wrapping Saturday (6) to Sunday (0). With a start of 22 and 8
            // hours on day 6, the tags are 622, 623 and then 0 to 5.
            for (int j = 0; j < daysNo; j++) {
                if (days[j]) {
                    curDay = j;
                    for (int k = 0; k < offPeakHours; k++) {
                        curHour = startHour + k;
                        if (curHour < 24) {
                            tag = curDay * 100 + curHour;
                        } else {
                            curDay = (j + 1) % 7;
                            curHour -= 24;
                            tag = curDay * 100 + curHour;
                        }
                        offPeaks.add(tag);
                    }
                }
            }

        }

        /**
         * Reads the day and hour of the instant in the default time zone and looks up the tag, so
         * a slot counts as off-peak for all 60 of its minutes. Each call resets the one shared
         * Calendar.
         */
        public boolean isOffPeak(long timeFlag) {
            if (!hasOffPeak)
                return false;

            cal.setTimeInMillis(timeFlag);
            // get the hour set
            int d = cal.get(Calendar.DAY_OF_WEEK) - 1;
            int h = cal.get(Calendar.HOUR_OF_DAY);
            int tag = d * 100 + h;
            return offPeaks.contains(tag);
        }
    }

    /**
     * Calculates the accumulated mobile cost for each hour of the period,
     * including the cost from the bill day up to the period start.
     */
    public static CostItems getMobileCostByHour(long billDayInMillis, long startInMillis, long endInMillis,
            UserTariff userTariff, OffPeakRef offPeakRef) {
        CostItems costItems = new CostItems();

        Tariff tariff = userTariff.getTariff();
        float maxDailyPrice = tariff.getFloatMaxDailyOnlinePrice();
        HashMap<Long, Float> maxDailyPricePool = new HashMap<Long, Float>();

        // Included bytes. When the bill day lies before the period, the pre-period run below
        // replaces this with the amount left at the period start.
        long freeBytes = tariff.getLongIncl();
        long costStartTime = startInMillis;
        long costTimeFlag = startInMillis;
        float currentCost = 0;
        long hourInMillis = 60 * 60 * 1000L;

        int dataBlockSize = tariff.getDataBlockSize();
        int dataUnit = tariff.getIntDataUnit();
        float additionalDataPrice = tariff.getFloatAdditionalDataPrice();
        float offPeakAdditionalDataPrice = tariff.getFloatOffPeakAdditionalDataPrice();
        // Byte reports are read only when some extra-data price is positive.
        boolean bCountBytes = additionalDataPrice > 0 || offPeakAdditionalDataPrice > 0;
        // hourlyrnd "0" rounds each session up to whole blocks, "1" rounds each hour up, and any
        // other value rounds nothing. The dataBlockSize > 0 check keeps the % below from dividing
        // by zero.
        boolean bRoundingSessionBytes = (dataBlockSize > 0 && tariff.getHourlyrnd().equals("0"));
        boolean bRoundingHourlyBytes = (dataBlockSize > 0 && tariff.getHourlyrnd().equals("1"));
        long sessionCountBytes;
        long sessionRoundingBytes;

        // count bytes
        ReportNetworks countBytesRef = null;
        if (bCountBytes) {
            // Lists are read to one hour past the end, because the last bucket ends at the first
            // boundary at or after endInMillis, which can fall up to an hour later.
            countBytesRef = ReportNetworks.listMobile(startInMillis, endInMillis + hourInMillis,
                    Report.IntervalType.Hour, Consts.OPTIONS_RX_TX);
        }
        // Each cursor moves forward once across all buckets. An item earlier than the bucket is
        // skipped, and an item past the bucket stops the scan and stays current for the next
        // bucket. This relies on each list arriving in ascending order of the time it is tested
        // on.
        ReportNetwork countBytesRefItem = null;
        if (countBytesRef != null)
            countBytesRefItem = countBytesRef.next();

        // session rounding bytes
        NetworkConnections roundingSessionBytesRef = null;
        NetworkConnection roundingSessionBytesRefItem = null;
        if (bRoundingSessionBytes) {
            roundingSessionBytesRef = NetworkConnections.listEndIn(startInMillis, endInMillis + hourInMillis,
                    "updated");
        }
        if (roundingSessionBytesRef != null)
            roundingSessionBytesRefItem = roundingSessionBytesRef.next();

        // count sessions or times
        int countCycle = tariff.getIntTimeUnit(); // 0: per session, > 0: per time unit in seconds
        float onlinePrice = tariff.getFloatOnlinePrice();
        float offPeakOnlinePrice = tariff.getFloatOffPeakOnlinePrice();
        // A time unit of 0 charges a flat price per started session. A positive unit charges the
        // session's duration in seconds divided by the unit. Both modes read the same session
        // list, and at most one of them is active.
        boolean bCountSessions = countCycle == 0 && (onlinePrice > 0 || offPeakOnlinePrice > 0);
        boolean bCountOnLineTime = countCycle > 0 && (onlinePrice > 0 || offPeakOnlinePrice > 0);

        NetworkConnections countSessionsRef = null;
        NetworkConnection countSessionsRefItem = null;
        if (bCountSessions || bCountOnLineTime) {
            countSessionsRef = NetworkConnections.listStartIn(startInMillis, endInMillis + hourInMillis,
                    "created");
        }
        if (countSessionsRef != null)
            countSessionsRefItem = countSessionsRef.next();

        // get cost from the bill day up to the period start
        if (billDayInMillis < startInMillis) {
            // Free bytes used between the bill day and the period start are carried into the
            // hourly run, and so is the cost: the closing entry holds that span's total.
            CostItems costBeforeItems = getMobileCostByDay(billDayInMillis, billDayInMillis, startInMillis - 1,
                    userTariff, offPeakRef);
            // The daily run appends a closing item even when its loop runs no bucket, so this last
            // entry always exists and holds the total up to the period start.
            currentCost = costBeforeItems.items.get(costBeforeItems.items.size() - 1).cost;
            freeBytes = costBeforeItems.freeBytes;
        }

        // Each pass covers one hour from costStartTime to costTimeFlag: it records the cost
        // accumulated before the hour, then adds the hour's charges. For a start of 10:00 and an
        // end of 12:30, buckets start at 10:00, 11:00 and 12:00, and the closing item is stamped
        // 13:00.
        while (costStartTime < endInMillis) {
            costTimeFlag += hourInMillis;

            if (costStartTime >= startInMillis && costStartTime <= endInMillis) {
                CostItem item = new CostItem();
                item.timeFlag = costStartTime;
                item.cost = currentCost;
                costItems.items.add(item);
            }

            float hourCost = 0;
            if (bCountBytes) {
                // Both counters restart each hour, so rounding from one hour never carries into
                // the next.
                sessionCountBytes = sessionRoundingBytes = 0;

                // data reports
                while (countBytesRefItem != null) {
                    long reportStartTime = countBytesRefItem.getStartInMillis();
                    long reportEndTime = countBytesRefItem.getEndInMillis();
                    if (reportStartTime < costStartTime) {
                        countBytesRefItem = countBytesRef.next();
                        continue;
                    }
                    if (reportEndTime >= costTimeFlag) {
                        break;
                    }

                    sessionCountBytes = countBytesRefItem.getTotal();
                    countBytesRefItem = countBytesRef.next();
                }

                // Rounding applies only when the hour has bytes. Hourly rounding lifts the hour's
                // total to a whole block: 5000 bytes with 1024-byte blocks adds 120, giving 5120.
                if (sessionCountBytes > 0) {
                    if (bRoundingSessionBytes) {
                        // session rounding
                        while (roundingSessionBytesRefItem != null) {
                            long updatedTime = roundingSessionBytesRefItem.getUpdatedInMillis();
                            if (updatedTime < costStartTime) {
                                roundingSessionBytesRefItem = roundingSessionBytesRef.next();
                                continue;
                            }
                            // A session updated exactly at the boundary is rounded in this hour.
                            // Because the cursor has already moved past it, it is not rounded
                            // again in the next hour.
                            if (updatedTime > costTimeFlag) {
                                break;
                            }

                            // Each session updated within the bucket bounds, both inclusive, is
                            // rounded up to whole blocks. For example, 2500 bytes with 1024-byte
                            // blocks adds 572.
                            sessionRoundingBytes += (dataBlockSize - roundingSessionBytesRefItem.getTotal() % dataBlockSize) % dataBlockSize;
                            roundingSessionBytesRefItem = roundingSessionBytesRef.next();
                        }

                    } else if (bRoundingHourlyBytes) {
                        // hourly rounding
                        sessionRoundingBytes = (dataBlockSize - sessionCountBytes % dataBlockSize) % dataBlockSize;
                    }
                }

                sessionCountBytes += sessionRoundingBytes;
                // Included bytes absorb the hour's rounded bytes first: with 1000 free and 1500
                // used, 500 are billable and none stay free.
                if (freeBytes > 0) {
                    if (freeBytes >= sessionCountBytes) {
                        freeBytes -= sessionCountBytes;
                        sessionCountBytes = 0;
                    } else {
                        sessionCountBytes -= freeBytes;
                        freeBytes = 0;
                    }
                }

                if (sessionCountBytes > 0) {
                    // The whole hour is priced at the rate of its starting slot, per dataUnit
                    // bytes, so 3,000,000 bytes at 0.5 per 1,000,000 cost 1.5.
                    if (offPeakRef.isOffPeak(costStartTime)) {
                        hourCost += (sessionCountBytes * offPeakAdditionalDataPrice) / dataUnit;
                    } else {
                        hourCost += (sessionCountBytes * additionalDataPrice) / dataUnit;
                    }
                }
            }

            // session or times
            if (bCountSessions) {
                // Counts sessions created between the hour start and the boundary, both inclusive.
                // A session at the exact boundary goes to this hour, since the cursor then moves
                // past it. Each session is priced by the slot of its creation time.
                int countSessions = 0;
                int countOffPeakSessions = 0;
                while (countSessionsRefItem != null) {
                    long createdTime = countSessionsRefItem.getCreatedInMillis();
                    if (createdTime < costStartTime) {
                        countSessionsRefItem = countSessionsRef.next();
                        continue;
                    }
                    if (createdTime > costTimeFlag) {
                        break;
                    }

                    if (offPeakRef.isOffPeak(createdTime)) {
                        countOffPeakSessions++;
                    } else {
                        countSessions++;
                    }
                    countSessionsRefItem = countSessionsRef.next();
                }
                hourCost += countSessions * onlinePrice;
                hourCost += countOffPeakSessions * offPeakOnlinePrice;
            }

            // times
            if (bCountOnLineTime) {
                while (countSessionsRefItem != null) {
                    long createdTime = countSessionsRefItem.getCreatedInMillis();
                    if (createdTime < costStartTime) {
                        countSessionsRefItem = countSessionsRef.next();
                        continue;
                    }
                    if (createdTime > costTimeFlag) {
                        break;
                    }

                    // Caps are tracked per value of the first element that
                    // DateTimeUtil.getDayInterval returns for the creation time, so sessions in
                    // different hours sharing that value share one pool.
                    long day = DateTimeUtil.getDayInterval(createdTime)[0];
                    // A day whose pool already holds the cap is skipped with no charge.
                    if (maxDailyPrice > 0 && maxDailyPricePool.containsKey(day)) {
                        if (maxDailyPricePool.get(day) == maxDailyPrice) {
                            countSessionsRefItem = countSessionsRef.next();
                            continue;
                        }
                    }

                    // Duration runs from creation to last update and is charged wholly to the hour
                    // and the slot rate of creation: 600 seconds at 0.1 per 60-second unit cost
                    // 1.0.
                    float time = (countSessionsRefItem.getUpdatedInMillis() - createdTime) / 1000f;
                    float startTimeCost;
                    if (offPeakRef.isOffPeak(createdTime)) {
                        startTimeCost = time * offPeakOnlinePrice / countCycle;
                    } else {
                        startTimeCost = time * onlinePrice / countCycle;
                    }

                    if (maxDailyPrice > 0) {
                        float cost = 0;
                        if (maxDailyPricePool.containsKey(day)) {
                            cost = maxDailyPricePool.get(day);
                        }
                        // A session that reaches the cap is charged only the remainder, and the
                        // day is marked full: with a cap of 5, 4.2 already spent and 1.5 due, it
                        // adds 0.8.
                        if (cost + startTimeCost >= maxDailyPrice) {
                            startTimeCost = maxDailyPrice - cost;
                            maxDailyPricePool.put(day, maxDailyPrice);
                        } else {
                            maxDailyPricePool.put(day, cost + startTimeCost);
                        }
                    }

                    hourCost += startTimeCost;

                    countSessionsRefItem = countSessionsRef.next();
                }
            }

            currentCost += hourCost;
            // The boundary becomes the next start, so buckets stay whole hours counted from
            // startInMillis.
            costStartTime = costTimeFlag;
        }
        
        // The closing item gives the total at the first boundary at or after endInMillis. The
        // hourly method reads the daily run's pre-period total from this entry.
        CostUtil.CostItem item = new CostUtil.CostItem();
        item.timeFlag = costStartTime;
        item.cost = currentCost;
        costItems.items.add(item);
        return costItems;
    }

    /**
     * Runs the same pricing walk as the hourly method in day buckets anchored at billDayInMillis.
     * Charges and included-byte use from the bill day onward therefore count even before
     * startInMillis, but items are added only for bucket starts inside startInMillis to
     * endInMillis. Returns the included bytes left after the last bucket.
     */
    public static CostItems getMobileCostByDay(long billDayInMillis, long startInMillis, long endInMillis,
            UserTariff userTariff, OffPeakRef offPeakRef) {
        CostItems costItems = new CostItems();

        Tariff tariff = userTariff.getTariff();

        float maxDailyPrice = tariff.getFloatMaxDailyOnlinePrice();
        long freeBytes = tariff.getLongIncl();
        // Buckets start at the bill day, not at startInMillis, so days before the period still
        // move currentCost and freeBytes.
        long costStartTime = billDayInMillis;
        long costTimeFlag = billDayInMillis;
        float currentCost = 0;
        long sessionCountBytes;
        long sessionRoundingBytes;
        long dayInMillis = 24 * 60 * 60 * 1000L;

        int dataBlockSize = tariff.getDataBlockSize();
        int dataUnit = tariff.getIntDataUnit();
        float additionalDataPrice = tariff.getFloatAdditionalDataPrice();
        float offPeakAdditionalDataPrice = tariff.getFloatOffPeakAdditionalDataPrice();

        boolean bCountBytes = additionalDataPrice > 0 || offPeakAdditionalDataPrice > 0;
        boolean bRoundingSessionBytes = (dataBlockSize > 0 && tariff.getHourlyrnd().equals("0"));
        boolean bRoundingHourlyBytes = (dataBlockSize > 0 && tariff.getHourlyrnd().equals("1"));

        // count bytes
        ReportNetworks countBytesRef = null;
        if (bCountBytes) {
            // Lists start at the bill day and run one day past the end to cover the last bucket.
            countBytesRef = ReportNetworks.listMobile(billDayInMillis, endInMillis + dayInMillis,
                    Report.IntervalType.Hour, Consts.OPTIONS_RX_TX);
        }
        ReportNetwork countBytesRefItem = null;
        if (countBytesRef != null)
            countBytesRefItem = countBytesRef.next();

        // session rounding bytes
        NetworkConnections roundingSessionBytesRef = null;
        NetworkConnection roundingSessionBytesRefItem = null;
        if (bRoundingSessionBytes) {
            roundingSessionBytesRef = NetworkConnections.listEndIn(billDayInMillis, endInMillis + dayInMillis,
                    "updated");
        }
        if (roundingSessionBytesRef != null)
            roundingSessionBytesRefItem = roundingSessionBytesRef.next();

        // count sessions or times
        int countCycle = tariff.getIntTimeUnit(); // 0: per session, > 0: per time unit in seconds
        float onlinePrice = tariff.getFloatOnlinePrice();
        float offPeakOnlinePrice = tariff.getFloatOffPeakOnlinePrice();
        boolean bCountSessions = countCycle == 0 && (onlinePrice > 0 || offPeakOnlinePrice > 0);
        boolean bCountOnLineTime = countCycle > 0 && (onlinePrice > 0 || offPeakOnlinePrice > 0);

        NetworkConnections countSessionRef = null;
        NetworkConnection countSessionRefItem = null;
        if (bCountSessions || bCountOnLineTime) {
            countSessionRef = NetworkConnections.listStartIn(billDayInMillis, endInMillis + dayInMillis,
                    "created");
        }
        if (countSessionRef != null)
            countSessionRefItem = countSessionRef.next();

        // A bill day at or after endInMillis runs no bucket and returns only the closing item,
        // with cost 0.
        while (costStartTime < endInMillis) {
            costTimeFlag += dayInMillis;

            // With the bill day on the 1st and the start on the 10th, days 1 to 9 are priced but
            // add no item, so the item for the 10th already holds their sum.
            if (costStartTime >= startInMillis && costStartTime <= endInMillis) {
                CostItem item = new CostItem();
                item.timeFlag = costStartTime;
                item.cost = currentCost;
                costItems.items.add(item);
            }

            float dayCost = 0;

            // counting data bytes
            if (bCountBytes) {
                // Unlike the hourly walk, each report in the day is rounded, reduced by free bytes
                // and priced on its own, at the rate of the report's start slot.
                while (countBytesRefItem != null) {
                    long reportStartTime = countBytesRefItem.getStartInMillis();
                    long reportEndTime = countBytesRefItem.getEndInMillis();
                    if (reportStartTime < costStartTime) {
                        countBytesRefItem = countBytesRef.next();
                        continue;
                    }
                    if (reportEndTime >= costTimeFlag) {
                        break;
                    }

                    sessionCountBytes = countBytesRefItem.getTotal();
                    sessionRoundingBytes = 0;
                    if (sessionCountBytes >= 1) {
                        // session rounding
                        if (bRoundingSessionBytes) {
                            // Session rounding here matches sessions whose update time falls
                            // within the report's own span, both ends inclusive, and consumes them
                            // so that the next report does not round them again.
                            while (roundingSessionBytesRefItem != null) {
                                long updatedTime = roundingSessionBytesRefItem.getUpdatedInMillis();
                                if (updatedTime < reportStartTime) {
                                    roundingSessionBytesRefItem = roundingSessionBytesRef.next();
                                    continue;
                                }
                                if (updatedTime > reportEndTime) {
                                    break;
                                }

                                sessionRoundingBytes += (dataBlockSize - roundingSessionBytesRefItem.getTotal() % dataBlockSize) % dataBlockSize;
                                roundingSessionBytesRefItem = roundingSessionBytesRef.next();
                            }
                        } else if (bRoundingHourlyBytes) {
                            // hourly rounding
                            sessionRoundingBytes = (dataBlockSize - sessionCountBytes % dataBlockSize) % dataBlockSize;
                        }

                        sessionCountBytes += sessionRoundingBytes;

                        // Included bytes are used up in report order across all days from the bill
                        // day, and whatever remains is returned to the caller.
                        if (freeBytes > 0) {
                            if (freeBytes >= sessionCountBytes) {
                                freeBytes -= sessionCountBytes;
                                sessionCountBytes = 0;
                            } else {
                                sessionCountBytes -= freeBytes;
                                freeBytes = 0;
                            }
                        }

                        if (sessionCountBytes > 0) {
                            if (offPeakRef.isOffPeak(reportStartTime)) {
                                dayCost += (sessionCountBytes * offPeakAdditionalDataPrice) / dataUnit;
                            } else {
                                dayCost += (sessionCountBytes * additionalDataPrice) / dataUnit;
                            }
                        }
                    }

                    countBytesRefItem = countBytesRef.next();
                }
            }

            // session or times
            if (bCountSessions) {
                int countSessions = 0;
                int countOffPeakSessions = 0;
                while (countSessionRefItem != null) {
                    long createdTime = countSessionRefItem.getCreatedInMillis();
                    if (createdTime < costStartTime) {
                        countSessionRefItem = countSessionRef.next();
                        continue;
                    }
                    if (createdTime > costTimeFlag) {
                        break;
                    }

                    if (offPeakRef.isOffPeak(createdTime)) {
                        countOffPeakSessions++;
                    } else {
                        countSessions++;
                    }
                    countSessionRefItem = countSessionRef.next();
                }
                dayCost += countSessions * onlinePrice;
                dayCost += countOffPeakSessions * offPeakOnlinePrice;
            }

            // times
            if (bCountOnLineTime) {
                
                float tmpDailyspending = 0; // 统计每天的花费
                
                while (countSessionRefItem != null) {
                    long createdTime = countSessionRefItem.getCreatedInMillis();
                    if (createdTime < costStartTime) {
                        countSessionRefItem = countSessionRef.next();
                        continue;
                    }
                    if (createdTime > costTimeFlag) {
                        break;
                    }

                    if (maxDailyPrice > 0) {
                        // 超过日上限，跳过统计
                        if (tmpDailyspending == maxDailyPrice) {
                            countSessionRefItem = countSessionRef.next();
                            continue;
                        }
                    }

                    // Duration is priced per unit at the slot rate of creation: 90 seconds at 0.2
                    // per 30-second unit cost 0.6.
                    float time = (countSessionRefItem.getUpdatedInMillis() - createdTime) / 1000f;

                    float startTimeCost;
                    if (offPeakRef.isOffPeak(createdTime)) {
                        startTimeCost = time * offPeakOnlinePrice / countCycle;
                    } else {
                        startTimeCost = time * onlinePrice / countCycle;
                    }
                    
                    // 每日花费累加
                    tmpDailyspending += startTimeCost;
                    
                    if (maxDailyPrice > 0 && tmpDailyspending > maxDailyPrice) {
                        // 超过了就只花费最大额
                        tmpDailyspending = maxDailyPrice;
                    }
                    
                    countSessionRefItem = countSessionRef.next();
                }
                
                // The day's time charge is the clamped accumulator: with a cap of 3 and sessions
                // costing 2 and 1.5, it adds 3, and any later session that day hits the equality
                // check and is skipped.
                dayCost += tmpDailyspending;
            }

            currentCost += dayCost;
            // Buckets stay whole 24-hour spans from the bill day.
            costStartTime = costTimeFlag;
        }
        
        CostUtil.CostItem item = new CostUtil.CostItem();
        item.timeFlag = costStartTime;
        item.cost = currentCost;
        costItems.items.add(item);

        // The remaining included bytes let the hourly method continue billing from this point.
        costItems.freeBytes = freeBytes;
        return costItems;
    }

    /**
     * Returns midnight, in the default time zone, of the most recent bill day on or before
     * dateInMillis. A bill day past a month's length falls on that month's last day.
     */
    public static long getLastBillDay(int dayOfMonth, long dateInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateInMillis);

        int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // A dayOfMonth of 31 on 15 April goes back to March and gives 31 March. On 30 April, the
        // month's last day, it stays on 30 April. A dayOfMonth of 10 on 15 April gives 10 April.
        if (dayOfMonth > currentDayOfMonth) {
            if (currentDayOfMonth == max) {
                // last day of the current month: keep the current day
            } else {
                // Stepping back a month from a day the earlier month lacks clamps to that month's
                // last day, so the maximum is read again for the earlier month before the day is
                // set.
                calendar.add(Calendar.MONTH, -1);
                max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (dayOfMonth > max) {
                    // end of last month
                    calendar.set(Calendar.DAY_OF_MONTH, max);
                } else {
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                }
            }
        } else {
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        }

        // Setting the time fields to their minimums after the date is fixed gives the start of the
        // bill day.
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMinimum(Calendar.MILLISECOND));

        return calendar.getTimeInMillis();
    }

    public static long getNextBillDay(int dayOfMonth, long dateInMillis) {
        long lastBillDay = getLastBillDay(dayOfMonth, dateInMillis);
        // Forty days later lands past the next bill day, and searching back from there finds it:
        // 10 March plus 40 days is 19 April, which gives 10 April, and 31 January plus 40 days is
        // 12 March, which clamps to the last day of February.
        long newDateInMillis = lastBillDay + 1000L * 60 * 60 * 24 * 40;

        return getLastBillDay(dayOfMonth, newDateInMillis);
    }

    /**
     * format currency for export
     */
    public static String formatPriceForExport(float cost) {
        // Uses the default locale, so the decimal separator may be a comma, which the loop below
        // rewrites. At most two fraction digits are kept, and trailing zeros are dropped.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(0);
        // No grouping, so only a decimal separator can be a comma.
        nf.setGroupingUsed(false);
        String priceStr = nf.format(cost);
        StringBuilder formatStr = new StringBuilder("");
        int totalChar = priceStr.length();
        char currChar;
        // A decimal comma becomes a dot. For example, "3,5" from a comma-decimal locale is
        // returned as "3.5".
        for (int i = 0; i < totalChar; i++) {
            currChar = priceStr.charAt(i);
            if (currChar == ',') {
                currChar = '.';
            }
            formatStr.append(currChar);
        }
        return formatStr.toString();
    }

    /**
     * format currency for ui
     */
    public static String formatPriceForUi(float cost) {
        // Locale-aware, with the default grouping left on, so 1234.5 can appear as 1,234.5 in one
        // locale and 1.234,5 in another.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(2);
        return nf.format(cost);
    }

    /**
     * format price with up to three fraction digits
     */
    public static String formatPrice(float cost) {
        // Three fraction digits keep unit prices such as 0.125. The locale's separators and
        // grouping apply.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(3);
        return nf.format(cost);
    }
}
