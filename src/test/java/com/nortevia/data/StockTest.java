/*
 * Unit tests for Stock's candle grouping, sorting, trend passes and target levels, and for
 * AppConstant's date formats under another default locale. Helpers build candles from a day
 * string, load the same candles into a stock's three lists, and render results as strings so each
 * assertion compares one readable value.
 */
package com.nortevia.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.net.URL;
import java.net.URLClassLoader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class StockTest {

    /**
     * Trend is -1 only when open is above close, so a candle whose open equals its close counts as
     * rising.
     */
    private static PriceData candle(String day, double open, double high, double low, double close, double volume)
            throws ParseException {
        PriceData data = new PriceData();
        data.setStartTimeStamp(AppConstant.stockDateFormat.parse(day));
        data.setOpenPrice(open);
        data.setHighPrice(high);
        data.setLowPrice(low);
        data.setClosePrice(close);
        data.setVolume(volume);
        data.setTrend(open > close ? -1 : 1);
        return data;
    }

    /** A stock whose daily, weekly and monthly lists all hold these candles. */
    private static Stock stock(PriceData... candles) {
        Stock stock = new Stock();
        stock.getDailyValues().addAll(Arrays.asList(candles));
        stock.getWeeklyValues().addAll(Arrays.asList(candles));
        stock.getMonthlyValues().addAll(Arrays.asList(candles));
        return stock;
    }

    private static List<String> describe(List<PriceData> candles) {
        List<String> texts = new ArrayList<>();
        for (PriceData data : candles)
            texts.add(AppConstant.stockDateFormat.format(data.getStartTimeStamp()) + "-"
                    + AppConstant.stockDateFormat.format(data.getEndTimeStamp()) + " " + data.getOpenPrice() + "/"
                    + data.getHighPrice() + "/" + data.getLowPrice() + "/" + data.getClosePrice() + " v"
                    + data.getVolume() + " t" + data.getTrend());
        return texts;
    }

    private static String trends(Stock stock) {
        return stock.getDailyTrend() + " " + stock.getWeeklyTrend() + " " + stock.getMonthlyTrend();
    }

    @Test
    public void weeksStartOnTheirFirstTradingDayAndMonthsOnANewMonthSummingVolumes() throws ParseException {
        Stock stock = new Stock();
        // The dailies are given out of order, so the expected output shows they are ordered by
        // start first. The second week opens at its Monday's 104, takes high 112 and low 100 from
        // its days, closes at Wednesday's 107 and sums volume 20 + 30 + 40 = 90; its end is its
        // last day's start.
        stock.getDailyValues().addAll(Arrays.asList(candle("02DEC2026", 109, 112, 106, 107, 40),
                candle("27NOV2026", 100, 105, 98, 104, 10), candle("30NOV2026", 104, 108, 101, 102, 20),
                candle("01DEC2026", 102, 110, 100, 109, 30)));
        stock.generateWeeklyMonthlyCandles();
        assertEquals(Arrays.asList("27Nov2026-27Nov2026 100.0/105.0/98.0/104.0 v10.0 t1",
                "30Nov2026-02Dec2026 104.0/112.0/100.0/107.0 v90.0 t1"), describe(stock.getWeeklyValues()));
        // The month candle over Friday and Monday has high max(105, 108) = 108 and volume 10 + 20
        // = 30; the new month starts a new candle inside the same week.
        assertEquals(Arrays.asList("27Nov2026-30Nov2026 100.0/108.0/98.0/102.0 v30.0 t1",
                "01Dec2026-02Dec2026 102.0/112.0/100.0/107.0 v70.0 t1"), describe(stock.getMonthlyValues()));

        stock = new Stock(); // a week whose Monday is a holiday
        stock.getDailyValues().addAll(Arrays.asList(candle("27NOV2026", 100, 105, 98, 104, 10),
                candle("01DEC2026", 102, 110, 100, 109, 30), candle("02DEC2026", 109, 112, 106, 107, 40)));
        stock.generateWeeklyMonthlyCandles();
        // Without a Monday the week begins on its Tuesday, the first day present, with volume 30 +
        // 40 = 70.
        assertEquals(Arrays.asList("27Nov2026-27Nov2026 100.0/105.0/98.0/104.0 v10.0 t1",
                "01Dec2026-02Dec2026 102.0/112.0/100.0/107.0 v70.0 t1"), describe(stock.getWeeklyValues()));
    }

    @Test
    public void stocksSortByTheirNameOrElseTheirCode() {
        // Each stock sorts by its company name, or by its code when it has no name, so "Beta
        // Limited" comes before "CCC".
        Stock named = new Stock();
        named.setCode("AAA");
        named.setCompanyName("Beta Limited");
        Stock codeOnly = new Stock();
        codeOnly.setCode("CCC");
        List<Stock> stocks = new ArrayList<>(Arrays.asList(codeOnly, named));
        Collections.sort(stocks);
        assertEquals(Arrays.asList(named, codeOnly), stocks);
    }

    @Test
    public void datesReadTheSameOnADeviceInAnotherLanguage() throws Exception {
        Locale locale = Locale.getDefault();
        // The default locale is switched before AppConstant is loaded again, so its static formats
        // are built under German rules, where a format taking month names from the locale would
        // not read the English "DEC".
        Locale.setDefault(Locale.GERMANY);
        // AppConstant loaded afresh, as when the app starts on a German device
        URL classes = AppConstant.class.getProtectionDomain().getCodeSource().getLocation();
        // A null parent keeps the loader from delegating to the AppConstant already loaded, so its
        // static initializer runs again.
        try (URLClassLoader device = new URLClassLoader(new URL[]{classes}, null)) {
            Class<?> constants = device.loadClass(AppConstant.class.getName());
            assertEquals(AppConstant.stockDateFormat.parse("10DEC2026"),
                    ((SimpleDateFormat) constants.getField("stockDateFormat").get(null)).parse("10DEC2026"));
            assertEquals(AppConstant.stockDateFormat.parse("10DEC2026"),
                    ((SimpleDateFormat) constants.getField("csvDate").get(null)).parse("10-DEC-2026"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void forwardPassesFollowOnlyACandleThatCrossesTheLastOpen() throws ParseException {
        // The falling second candle closes at 105, above the rising candle's open 100, so all
        // three trends stay 1 with support 100.
        Stock stock = stock(candle("07DEC2026", 100, 111, 99, 110, 1), candle("08DEC2026", 110, 111, 104, 105, 1));
        stock.processDailyTrendFromStart();
        stock.processWeeklyTrendFromStart();
        stock.processMonthlyTrendFromStart();
        assertEquals("1 1 1 support 100.0 close 105.0", trends(stock) + " support " + stock.getSupportPrice()
                + " close " + stock.getClosePrice());

        // Here 95 closes below the open 100 and the trend turns -1 with support 105; the rising
        // third candle closes at 100, below that open 105, so it does not turn the trend back.
        stock = stock(candle("07DEC2026", 100, 111, 99, 110, 1), candle("08DEC2026", 105, 106, 94, 95, 1),
                candle("09DEC2026", 95, 101, 94, 100, 1));
        stock.processDailyTrendFromStart();
        stock.processWeeklyTrendFromStart();
        stock.processMonthlyTrendFromStart();
        assertEquals("-1 -1 -1 support 105.0", trends(stock) + " support " + stock.getSupportPrice());
    }

    @Test
    public void backwardPassesJudgeTheLastCloseByTheLastOtherCandlesOpen() throws ParseException {
        // The first two cases close exactly on the other candle's open, 100 and 110, which does
        // not cross it, so that candle's own direction stands; the last two close at 120 above 100
        // and at 100 below 101, and the close decides.
        String[] expected = {"1 1 1", "-1 -1 -1", "1 1 1", "-1 -1 -1"};
        Stock[] stocks = {stock(candle("07DEC2026", 100, 111, 99, 110, 1), candle("08DEC2026", 110, 111, 99, 100, 1)),
                stock(candle("07DEC2026", 110, 111, 99, 100, 1), candle("08DEC2026", 100, 111, 99, 110, 1)),
                stock(candle("07DEC2026", 100, 111, 99, 110, 1), candle("08DEC2026", 110, 121, 109, 120, 1)),
                stock(candle("07DEC2026", 101, 111, 99, 110, 1), candle("08DEC2026", 110, 111, 99, 100, 1))};
        for (int i = 0; i < stocks.length; i++) {
            stocks[i].processDailyTrend();
            stocks[i].processWeeklyTrend();
            stocks[i].processMonthlyTrend();
            assertEquals(expected[i], trends(stocks[i]));
        }
    }

    @Test
    public void targetLevelsComeOnlyFromAgreeingTrends() throws ParseException {
        Stock up = stock(candle("07DEC2026", 95, 110, 90, 100, 1));
        Stock down = stock(candle("07DEC2026", 105, 110, 90, 100, 1));
        Stock mixed = stock(candle("07DEC2026", 95, 110, 90, 100, 1));
        // Only the weekly candle is replaced by a falling one, so weekly disagrees with daily and
        // monthly.
        mixed.getWeeklyValues().set(0, candle("07DEC2026", 105, 110, 90, 100, 1));
        for (Stock stock : Arrays.asList(up, down, mixed)) {
            stock.processDailyTrendFromStart();
            stock.processWeeklyTrendFromStart();
            stock.processMonthlyTrendFromStart();
            stock.analyzeIntradayStockTarget();
        }
        // The expected levels match classic pivots: pivot (110 + 90 + 100) / 3 = 100, then 2 × 100
        // − 90 = 110 and 100 + 20 = 120 up, 2 × 100 − 110 = 90 and 100 − 20 = 80 down.
        assertEquals("110.0 120.0", up.getPriceLevel1() + " " + up.getPriceLevel2());
        assertEquals("90.0 80.0", down.getPriceLevel1() + " " + down.getPriceLevel2());
        assertEquals("0.0 0.0 close 100.0", mixed.getPriceLevel1() + " " + mixed.getPriceLevel2() + " close " + mixed.getClosePrice());
    }
}
