package com.mellelor.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Period bounds in milliseconds, local time zone. A start is the first millisecond of the period,
 * an end its last millisecond. Weeks start on Monday.
 */
public class UtilsTimeProvider {
    public static long now() { return System.currentTimeMillis(); }

    private static Calendar day(long ms) {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** First millisecond of the period of the given field (DAY_OF_YEAR, WEEK_OF_YEAR, MONTH, 3 months, YEAR). */
    private static Calendar start(int field) {
        Calendar c = day(now());
        switch (field) {
            case Calendar.WEEK_OF_YEAR:
                c.add(Calendar.DAY_OF_YEAR, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
                break;
            case Calendar.MONTH:
                c.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case Calendar.YEAR:
                c.set(Calendar.DAY_OF_YEAR, 1);
                break;
        }
        return c;
    }

    private static long end(Calendar start, int field, int amount) {
        start.add(field, amount);
        return start.getTimeInMillis() - 1;
    }

    public static long startOfDay(long ms) { return day(ms).getTimeInMillis(); }

    public static long getTodayStart() { return getDayStart(0); }

    public static long getTodayEnd() { return getDayEnd(0); }

    public static long getDayStart(int offset) {
        Calendar c = day(now());
        c.add(Calendar.DAY_OF_YEAR, offset);
        return c.getTimeInMillis();
    }

    public static long getDayEnd(int offset) { return getDayStart(offset + 1) - 1; }

    public static long getWeekStart() { return start(Calendar.WEEK_OF_YEAR).getTimeInMillis(); }

    public static long getWeekEnd() { return end(start(Calendar.WEEK_OF_YEAR), Calendar.DAY_OF_YEAR, 7); }

    /** Monday 00:00 of the week holding ms. */
    public static long getWeekStart(long ms) {
        Calendar c = day(ms);
        c.add(Calendar.DAY_OF_YEAR, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return c.getTimeInMillis();
    }

    public static long getMonthStart() { return start(Calendar.MONTH).getTimeInMillis(); }

    public static long getMonthEnd() { return end(start(Calendar.MONTH), Calendar.MONTH, 1); }

    public static long getQuarterStart() {
        Calendar c = start(Calendar.MONTH);
        c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
        return c.getTimeInMillis();
    }

    public static long getQuarterEnd() {
        Calendar c = day(getQuarterStart());
        return end(c, Calendar.MONTH, 3);
    }

    public static long getYearStart() { return start(Calendar.YEAR).getTimeInMillis(); }

    public static long getYearEnd() { return end(start(Calendar.YEAR), Calendar.YEAR, 1); }

    /** Stand-alone month name, e.g. "March". */
    public static String getMonthName(long ms) {
        return new SimpleDateFormat("LLLL", Locale.getDefault()).format(new Date(ms));
    }

    /** The week holding ms as "dd.MM-dd.MM" (Monday to Sunday). */
    public static String formatWeek(long ms) {
        long start = getWeekStart(ms);
        Calendar c = day(start);
        c.add(Calendar.DAY_OF_YEAR, 6);
        SimpleDateFormat f = new SimpleDateFormat("dd.MM", Locale.getDefault());
        return f.format(new Date(start)) + "-" + f.format(c.getTime());
    }

    /** Last millisecond of the day holding ms. */
    public static long endOfDay(long ms) {
        Calendar c = day(ms);
        c.add(Calendar.DAY_OF_YEAR, 1);
        return c.getTimeInMillis() - 1;
    }

    /** Monday 00:00 of the week `offset` weeks from this one (-1 = last week). */
    public static long getWeekStart(int offset) {
        Calendar c = start(Calendar.WEEK_OF_YEAR);
        c.add(Calendar.WEEK_OF_YEAR, offset);
        return c.getTimeInMillis();
    }

    public static long getWeekEnd(int offset) { return getWeekStart(offset + 1) - 1; }

    /** The 1st 00:00 of the month `offset` months from this one (-1 = last month). */
    public static long getMonthStart(int offset) {
        Calendar c = start(Calendar.MONTH);
        c.add(Calendar.MONTH, offset);
        return c.getTimeInMillis();
    }

    public static long getMonthEnd(int offset) { return getMonthStart(offset + 1) - 1; }
    /** For file names: "yyyyMMdd_HHmmss". */
    public static String formatForFile(long ms) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new Date(ms));
    }
}
