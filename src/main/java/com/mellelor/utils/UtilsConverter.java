package com.mellelor.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Numbers and dates as the screens show them (default locale). */
public class UtilsConverter {
    private static DecimalFormat pattern(String p) {
        return new DecimalFormat(p, DecimalFormatSymbols.getInstance(Locale.getDefault()));
    }

    /** Up to `decimals` fraction digits (trailing zeros dropped), grouped, plus " suffix" when given. */
    public static String formatNumber(double value, int decimals, String suffix) {
        DecimalFormat f = pattern("#,##0");
        f.setMaximumFractionDigits(decimals);
        f.setRoundingMode(RoundingMode.HALF_UP);
        String s = f.format(value);
        return suffix == null || suffix.isEmpty() ? s : s + " " + suffix;
    }

    /** Exactly `decimals` fraction digits, grouped. */
    public static String formatDecimal(double value, int decimals) {
        DecimalFormat f = pattern("#,##0");
        f.setMinimumFractionDigits(decimals);
        f.setMaximumFractionDigits(decimals);
        f.setRoundingMode(RoundingMode.HALF_UP);
        return f.format(value);
    }

    public static String formatMoney(double value) { return formatDecimal(value, 2); }

    /** Chart marker value. */
    public static String formatValue(float value) { return formatMoney(value); }

    /** Chart axis label "dd.MM". */
    public static String formatShortDate(Calendar c) {
        return new SimpleDateFormat("dd.MM", Locale.getDefault()).format(c.getTime());
    }

    public static long toSeconds(long ms) { return ms / 1000; }

    /** Money rounding: two decimals, half up. */
    public static double round(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static final String DATE_TIME = "dd.MM.yyyy HH:mm";

    /** Date and time "dd.MM.yyyy HH:mm" of ms; parseDate reads it back. */
    public static String formatDate(long ms) {
        return new SimpleDateFormat(DATE_TIME, Locale.getDefault()).format(new java.util.Date(ms));
    }

    /** Milliseconds of a formatDate text, or null when it is not one. */
    public static Long parseDate(String text) {
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.getDefault()).parse(text).getTime();
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    /** For an edit field: `decimals` fraction digits, no grouping, a dot (UtilsStatic.parseDouble reads it back). */
    public static String formatDouble(Double value, int decimals) {
        return String.format(Locale.ROOT, "%." + decimals + "f", value == null ? 0.0 : value);
    }

    /** The marking type as shown: the choice of the marking lists is stored as it reads; "" for none. */
    public static String markingTypeToString(String type) { return type == null ? "" : type; }

    /** The tax system "01".."05" by name; other codes as they are. */
    public static String snoToString(String code) {
        int[] names = {ua.com.eva_integrator.app.R.string.sno_01, ua.com.eva_integrator.app.R.string.sno_02,
                ua.com.eva_integrator.app.R.string.sno_03, ua.com.eva_integrator.app.R.string.sno_04, ua.com.eva_integrator.app.R.string.sno_05};
        int i = java.util.Arrays.asList("01", "02", "03", "04", "05").indexOf(code);
        return i < 0 ? String.valueOf(code) : com.mellelor.App.getRes().getString(names[i]);
    }

    /** A name as a list shows it: trimmed, "" for null. */
    public static String formatName(String name) { return name == null ? "" : name.trim(); }

    /** A ratio as a percentage with `decimals` fraction digits, e.g. 0.25 -> "25%". */
    public static String formatPercent(double ratio, int decimals) { return formatNumber(ratio * 100, decimals, null) + "%"; }
    /** The drawable drawn into a bitmap of its intrinsic size (at least 1 x 1). */
    public static Bitmap toBitmap(Drawable d) {
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) return ((BitmapDrawable) d).getBitmap();
        Bitmap b = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, c.getWidth(), c.getHeight());
        d.draw(c);
        return b;
    }

    /** Style 1: the date "dd.MM.yyyy"; any other style: formatDate(ms), date and time. */
    public static String formatDate(int style, long ms) {
        return style == 1 ? new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new java.util.Date(ms)) : formatDate(ms);
    }
}
