package com.mellelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mellelor.cstobj.CstObjReportAny;
import com.mellelor.exception.UserFiredException;
import com.mellelor.lib.LibErrors;
import com.mellelor.types.Enums;
import com.mellelor.types.TypeOrder;
import com.mellelor.utils.UtilsConverter;
import com.mellelor.utils.UtilsHttpHelper;
import com.mellelor.utils.UtilsTimeProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import standin.backoffice.BackOfficeServer;

/** The rules the dashboard rests on: period bounds, formats, parsing, errors, request tags. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private Locale locale;
    private TimeZone zone;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        zone = TimeZone.getDefault();
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Kyiv"));
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    private static String at(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS EEE", Locale.US).format(ms);
    }

    private static long date(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d);
        return c.getTimeInMillis();
    }

    @Test
    public void periodBounds() {
        long now = UtilsTimeProvider.now();
        long[][] periods = {{UtilsTimeProvider.getTodayStart(), UtilsTimeProvider.getTodayEnd()},
                {UtilsTimeProvider.getWeekStart(), UtilsTimeProvider.getWeekEnd()},
                {UtilsTimeProvider.getMonthStart(), UtilsTimeProvider.getMonthEnd()},
                {UtilsTimeProvider.getQuarterStart(), UtilsTimeProvider.getQuarterEnd()},
                {UtilsTimeProvider.getYearStart(), UtilsTimeProvider.getYearEnd()}};
        for (long[] p : periods) {
            assertTrue(at(p[0]), p[0] <= now && now <= p[1]);
            assertTrue(at(p[0]), at(p[0]).contains(" 00:00:00.000 "));
            assertTrue(at(p[1]), at(p[1]).contains(" 23:59:59.999 "));
        }
        assertTrue(at(periods[1][0]).endsWith("Mon"));
        assertTrue(at(periods[1][1]).endsWith("Sun"));
        assertTrue(at(periods[2][0]).substring(8, 10).equals("01"));
        assertTrue(at(periods[2][1] + 1).substring(8, 10).equals("01"));
        int qMonth = Integer.parseInt(at(periods[3][0]).substring(5, 7));
        assertEquals(1, qMonth % 3);
        assertEquals(qMonth + 2, Integer.parseInt(at(periods[3][1]).substring(5, 7)));
        assertTrue(at(periods[4][0]).substring(5, 10).equals("01-01") && at(periods[4][1]).substring(5, 10).equals("12-31"));
        assertEquals(UtilsTimeProvider.getTodayStart(), UtilsTimeProvider.getDayEnd(-1) + 1);
        assertEquals(UtilsTimeProvider.getDayStart(1), UtilsTimeProvider.getTodayEnd() + 1);
        // fixed days: a Sunday belongs to the week from the Monday before; DST weeks keep local midnights
        assertEquals(date(2024, 3, 4), UtilsTimeProvider.getWeekStart(date(2024, 3, 10) + 3600000));
        assertEquals(date(2024, 3, 25), UtilsTimeProvider.getWeekStart(date(2024, 3, 31) + 22 * 3600000));
        assertEquals(date(2024, 3, 31), UtilsTimeProvider.startOfDay(date(2024, 3, 31) + 22 * 3600000));
        assertEquals("04.03-10.03", UtilsTimeProvider.formatWeek(date(2024, 3, 6)));
        assertEquals("March", UtilsTimeProvider.getMonthName(date(2024, 3, 6)));
    }

    @Test
    public void numberFormats() {
        assertEquals("1,983 pcs", UtilsConverter.formatNumber(1983, 3, "pcs"));
        assertEquals("12.346 kg", UtilsConverter.formatNumber(12.3456, 3, "kg"));
        assertEquals("2.5", UtilsConverter.formatNumber(2.5, 3, ""));
        assertEquals("3", UtilsConverter.formatNumber(2.5, 0, null));
        assertEquals("33,600.00", UtilsConverter.formatDecimal(33600, 2));
        assertEquals("-1,234.57", UtilsConverter.formatMoney(-1234.567));
        assertEquals("0.00", UtilsConverter.formatMoney(0));
        assertEquals(2.68, UtilsConverter.round(2.675), 0);
        assertEquals(1600000000L, UtilsConverter.toSeconds(1600000000999L));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date(2024, 3, 6));
        assertEquals("06.03", UtilsConverter.formatShortDate(c));
        Locale.setDefault(Locale.GERMANY);
        assertEquals("33.600,00", UtilsConverter.formatMoney(33600));
    }

    @Test
    public void parsingAndErrors() throws Exception {
        CstObjReportAny r = CstObjReportAny.fromJson(new JSONObject("{\"date\":1700000000,\"revenue\":150,\"cost\":90,\"profit\":60,\"sales\":{\"count\":3}}"));
        assertEquals(1700000000000L, r.getDate());
        assertEquals(50, r.getAverage(), 0);
        assertEquals(0, new CstObjReportAny(0).getAverage(), 0);
        assertNull(CstObjReportAny.fromJson(new JSONObject("{\"revenue\":1}")));
        assertEquals(Enums.Order.CREDIT, new TypeOrder("credit").getOrderType());
        assertEquals("debit", new TypeOrder(Enums.Order.DEBIT).toString());
        try {
            LibErrors.checkErrorCode(LibErrors.ERROR_USER_FIRED, null);
            fail();
        } catch (UserFiredException expected) {
        }
        LibErrors.checkErrorCode(404, null);
    }

    @Test
    public void requestsFailWithoutServerAndCancelByTag() throws Exception {
        List<String> got = new ArrayList<>();
        UtilsHttpHelper.ResponseJSON cb = new UtilsHttpHelper.ResponseJSON() {
            @Override
            public void onError(String err) { got.add("error"); }

            @Override
            public void onResponse(JSONObject jo) { got.add("status " + jo.optBoolean("status") + " " + jo.optInt("error")); }
        };
        App.getPrefs().edit().remove("server_url").commit();
        UtilsHttpHelper.getStock("T", cb);
        Dash.await(() -> got.size() == 1);
        assertEquals("error", got.get(0));

        BackOfficeServer server = new BackOfficeServer();
        server.start();
        try {
            App.getPrefs().edit().putString("server_url", server.url()).commit();
            UtilsHttpHelper.getStock("T", cb);
            UtilsHttpHelper.getStock("U", cb);
            UtilsHttpHelper.cancel("T");
            Dash.await(() -> got.size() == 2);
            java.util.concurrent.ThreadPoolExecutor pool = org.robolectric.util.ReflectionHelpers.getStaticField(UtilsHttpHelper.class, "executor");
            Dash.await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()); // the cancelled call is done too
            assertEquals("[error, status true 0]", got.toString());
            assertFalse(UtilsHttpHelper.getTariffUrl().isEmpty());
            assertEquals(server.url() + "/payment", UtilsHttpHelper.getPaymentUrl());
        } finally {
            server.stop();
        }
    }
}
