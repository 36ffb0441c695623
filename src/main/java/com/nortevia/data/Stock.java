/*
 * Holds one stock's identity, quote fields and daily price candles, and derives weekly and monthly
 * candles and trends from them. The calls need this order: fill the list returned by
 * getDailyValues, call generateWeeklyMonthlyCandles to sort it and rebuild the weekly and monthly
 * lists, then derive the three trends with either the backward process*Trend methods or the
 * forward *FromStart methods, and last call analyzeIntradayStockTarget, which uses those trends
 * and the latest daily candle to set two price levels. Each of these methods reads the first or
 * last element of a list, so an empty list makes it throw.
 */
package com.nortevia.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class Stock implements Comparable<Stock> {

    private int stockID                                 =   -1;
    private String code                                 =   "";
    private String companyName                          =   "";
    private boolean isFavorite                          =   false;
    /**
     * The getters return these lists themselves, so callers add daily candles by changing the
     * returned list; generateWeeklyMonthlyCandles clears and rebuilds weeklyValues and
     * monthlyValues.
     */
    private ArrayList<PriceData> dailyValues            =   new ArrayList<>();
    private ArrayList<PriceData> weeklyValues           =   new ArrayList<>();
    private ArrayList<PriceData> monthlyValues          =   new ArrayList<>();
    /** Stock trend to be analyzed for weekly, monthly and
     on/after daily data entry. 1 for positive, -1 for negative
     * and 0 for none because of no change.*/
    private int weeklyTrend;
    private int dailyTrend;
    private int monthlyTrend;

    /**
     * Set only by processDailyTrendFromStart, to the open of the last daily candle it accepted.
     */
    private double supportPrice;
    /**
     * priceLevel1 and priceLevel2 are written only by analyzeIntradayStockTarget when all three
     * trends agree; otherwise they keep their earlier values, 0.0 at first.
     */
    private double priceLevel1;
    private double priceLevel2;
    /**
     * Latest daily close, copied by analyzeIntradayStockTarget and processDailyTrendFromStart, and
     * set to 0.0 by resetClosePrice.
     */
    private double closePrice;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean isDataReadFromDB    =   false;
    private double lastTradedPrice;
    private double openPrice;
    private double dayHighPrice;
    private double dayLowPrice;
    private double pChange;


    public Stock()
    {
    }

    public int getStockID() {
        return stockID;
    }

    public void setStockID(int stockID) {
        this.stockID = stockID;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    /**
     * True only when the daily, weekly and monthly trends are all +1; isTrendNegative needs all
     * three at -1, so a mix or any 0 makes both false.
     */
    public boolean isTrendPositive()
    {
        return (dailyTrend == AppConstant.TREND_POSITIVE) && (weeklyTrend == AppConstant.TREND_POSITIVE) && (monthlyTrend == AppConstant.TREND_POSITIVE);
    }

    public boolean isTrendNegative()
    {
        return (dailyTrend == AppConstant.TREND_NEGATIVE) && (weeklyTrend == AppConstant.TREND_NEGATIVE) && (monthlyTrend == AppConstant.TREND_NEGATIVE);
    }
    public int getDailyTrend() {
        return dailyTrend;
    }

    public int getWeeklyTrend() {
        return weeklyTrend;
    }

    public int getMonthlyTrend() {
        return monthlyTrend;
    }

    public ArrayList<PriceData> getDailyValues() {
        return dailyValues;
    }

    public ArrayList<PriceData> getWeeklyValues() {
        return weeklyValues;
    }

    public ArrayList<PriceData> getMonthlyValues() {
        return monthlyValues;
    }

    public double getSupportPrice() {
        return supportPrice;
    }

    public double getPriceLevel1() {
        return priceLevel1;
    }

    public double getPriceLevel2() {
        return priceLevel2;
    }

    public double getClosePrice() {
        return closePrice;
    }

    public void resetClosePrice() { closePrice = 0.0;}

    public boolean isDataReadFromDB() {
        return isDataReadFromDB;
    }

    public double getLastTradedPrice() {
        return lastTradedPrice;
    }

    public void setLastTradedPrice(double lastTradedPrice) {
        this.lastTradedPrice = lastTradedPrice;
    }


    public double getOpenPrice() {
        return openPrice;
    }

    public void setOpenPrice(double openPrice) {
        this.openPrice = openPrice;
    }

    public double getDayHighPrice() {
        return dayHighPrice;
    }

    public void setDayHighPrice(double dayHighPrice) {
        this.dayHighPrice = dayHighPrice;
    }

    public double getDayLowPrice() {
        return dayLowPrice;
    }

    public void setDayLowPrice(double dayLowPrice) {
        this.dayLowPrice = dayLowPrice;
    }

    public void setDataReadFromDB(boolean dataReadFromDB) {
        isDataReadFromDB = dataReadFromDB;
    }

    public double getpChange() {
        return pChange;
    }

    public void setpChange(double pChange) {
        this.pChange = pChange;
    }

    /**
     * Needs at least one daily candle and the three trends already derived. The close is always
     * refreshed, but the levels are computed only when the daily, weekly and monthly trends are
     * equal and non-zero, such as 1,1,1; a mix such as 1,1,-1 leaves them unchanged.
     */
    public void analyzeIntradayStockTarget()
    {
        PriceData data = dailyValues.get(dailyValues.size() - 1);
        closePrice = data.getClosePrice();

        //Do not analyze price level because of trend id not matching.
        if ((dailyTrend != weeklyTrend) || (weeklyTrend != monthlyTrend) || (monthlyTrend == AppConstant.TREND_NONE))
            return;

        double pivotPoint = data.getPivotPoint();

        // With pivot 100, high 105 and low 95, the positive branch gives level1 = 200 - 95 = 105
        // and level2 = 100 + 10 = 110, while the negative branch gives 95 and 90, so the levels
        // sit above the pivot on a rising trend and below it on a falling one.
        if (dailyTrend == AppConstant.TREND_POSITIVE)
        {
            priceLevel1 = (2 * pivotPoint) - data.getLowPrice();
            priceLevel2 = pivotPoint + (data.getHighPrice() - data.getLowPrice());
        }
        else
        {
            priceLevel1 = (2 * pivotPoint) - data.getHighPrice();
            priceLevel2 = pivotPoint - (data.getHighPrice() - data.getLowPrice());
        }
    }

    /**
     * Rebuilds weeklyValues and monthlyValues from dailyValues in one pass. An empty daily list
     * returns before the clear, so candles from an earlier run stay as they were.
     */
    public void generateWeeklyMonthlyCandles( )
    {
        if (dailyValues.size() == 0)
        {
            return;
        }

        // Sorts with PriceData's natural ordering; the boundary checks below compare each day only
        // with the day processed just before it, so they need the days in time order.
        Collections.sort(dailyValues);

        PriceData weeklyData = new PriceData();
        PriceData monthlyData = new PriceData();

        weeklyValues.clear();
        monthlyValues.clear();

        Calendar calendar = Calendar.getInstance();

        // The first day seeds the first weekly and the first monthly candle with all of its
        // values, including volume, so the loop must not add that day again.
        PriceData priceData = dailyValues.get(0);

        Date previousDate = priceData.getStartTimeStamp();
        weeklyData.setOpenPrice(priceData.getOpenPrice());
        weeklyData.setHighPrice(priceData.getHighPrice());
        weeklyData.setLowPrice(priceData.getLowPrice());
        weeklyData.setClosePrice(priceData.getClosePrice());
        weeklyData.setLastPrice(priceData.getLastPrice());
        weeklyData.setVolume(priceData.getVolume());

        weeklyData.setStartTimeStamp(previousDate);
        weeklyValues.add(weeklyData);

        monthlyData.setOpenPrice(priceData.getOpenPrice());
        monthlyData.setHighPrice(priceData.getHighPrice());
        monthlyData.setLowPrice(priceData.getLowPrice());

        monthlyData.setClosePrice(priceData.getClosePrice());
        monthlyData.setLastPrice(priceData.getLastPrice());
        monthlyData.setVolume(priceData.getVolume());

        monthlyData.setStartTimeStamp(previousDate);
        monthlyValues.add(monthlyData);

        calendar.setTime(previousDate);
        int prevMonth = calendar.get(Calendar.MONTH);

        for (PriceData data : dailyValues) {

            Date date = data.getStartTimeStamp();
            // At this point previousDate is still the first day's own Date object, so this
            // identity check skips that day and its values are not added a second time.
            if (date == previousDate) {
                continue;
            }

            calendar.setTime(date);

            // Calendar numbers Sunday 1 through Saturday 7, so (dayOfWeek + 5) % 7 counts the days
            // back to Monday: Wednesday 4 gives 2, Monday 2 gives 0, Sunday 1 gives 6. If the
            // previous trading day was last Friday, that Monday is after it and a new candle
            // starts; if it was this Tuesday, no new candle starts.
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

            // A new week starts when the previous trading day lies before this week's Monday, so a
            // week whose Monday is a holiday still gets its own candle.
            calendar.add(Calendar.DAY_OF_MONTH, -((dayOfWeek + 5) % 7));
            boolean isNewWeek = calendar.getTime().after(previousDate);
            // Restores the calendar to the current day, because the month read further down must
            // come from this day and not from its Monday, which can fall in the previous month.
            calendar.setTime(date);
            if (isNewWeek)
            {
                //previousDate is the last trading day of the previous week, start new candle from here.
                weeklyData.setEndTimeStamp(previousDate);
                // Closes the finished week: open above close marks it -1, and anything else,
                // including open equal to close, marks it +1.
                if (weeklyData.getOpenPrice() > weeklyData.getClosePrice())
                    weeklyData.setTrend(AppConstant.TREND_NEGATIVE);
                else
                    weeklyData.setTrend(AppConstant.TREND_POSITIVE);

                // The new candle is added to the list before it is filled; the list holds the same
                // object, so the updates below reach it.
                weeklyData = new PriceData();
                weeklyValues.add(weeklyData);
                weeklyData.setStartTimeStamp(date);
                weeklyData.setOpenPrice(data.getOpenPrice());
                weeklyData.setLowPrice(data.getLowPrice());
            }

            // These updates run for every day after the first: high and low widen when the day
            // goes beyond them, close and last price take the day's values, and volume
            // accumulates.
            if (weeklyData.getHighPrice() < data.getHighPrice())
                weeklyData.setHighPrice(data.getHighPrice());

            if (weeklyData.getLowPrice() > data.getLowPrice())
                weeklyData.setLowPrice(data.getLowPrice());

            weeklyData.setClosePrice(data.getClosePrice());
            weeklyData.setLastPrice(data.getLastPrice());
            weeklyData.setVolume(weeklyData.getVolume() + data.getVolume());

            int currentMonth = calendar.get(Calendar.MONTH);
            // Only the month number is compared with the previous trading day's, and a change
            // closes the previous monthly candle with the same trend rule as the weeks.
            if (currentMonth != prevMonth)
            {
                //previousDate is the last day of previous month.
                monthlyData.setEndTimeStamp(previousDate);

                if (monthlyData.getOpenPrice() > monthlyData.getClosePrice())
                    monthlyData.setTrend(AppConstant.TREND_NEGATIVE);
                else
                    monthlyData.setTrend(AppConstant.TREND_POSITIVE);

                monthlyData = new PriceData();
                monthlyValues.add(monthlyData);
                prevMonth = currentMonth;

                monthlyData.setOpenPrice(data.getOpenPrice());
                monthlyData.setLowPrice(data.getLowPrice());
                monthlyData.setStartTimeStamp(date);                
            }

            if (monthlyData.getHighPrice() < data.getHighPrice())
                monthlyData.setHighPrice(data.getHighPrice());

            if (monthlyData.getLowPrice() > data.getLowPrice())
                monthlyData.setLowPrice(data.getLowPrice());

            monthlyData.setClosePrice(data.getClosePrice());
            monthlyData.setLastPrice(data.getLastPrice());
            monthlyData.setVolume(monthlyData.getVolume() + data.getVolume());

            // previousDate moves forward only here, so both boundary checks always look at the day
            // processed just before the current one.
            previousDate = date;
        }
        // The last weekly and monthly candles never meet a boundary inside the loop, so their
        // trend and end date are set here, ending at the last daily date.
        if (weeklyData.getOpenPrice() > weeklyData.getClosePrice())
            weeklyData.setTrend(AppConstant.TREND_NEGATIVE);
        else
            weeklyData.setTrend(AppConstant.TREND_POSITIVE);
        if (monthlyData.getOpenPrice() > monthlyData.getClosePrice())
            monthlyData.setTrend(AppConstant.TREND_NEGATIVE);
        else
            monthlyData.setTrend(AppConstant.TREND_POSITIVE);
        weeklyData.setEndTimeStamp(previousDate);
        monthlyData.setEndTimeStamp(previousDate);
    }

    //Detect daily trend.
    //Analyze trend from latest to backward.
    public void processDailyTrend()
    {
        // Starting at TREND_NONE lets the check at the end tell whether the backward walk found a
        // candle with a different trend.
        dailyTrend = AppConstant.TREND_NONE;

        // Throws IndexOutOfBoundsException on an empty daily list; with one candle the loop does
        // not run and that candle's trend is returned.
        PriceData trendProcessData = dailyValues.get(dailyValues.size() - 1);

        for (int i = dailyValues.size() - 2; i >= 0; i--)
        {
            PriceData data = dailyValues.get(i);

            // The walk stops at the nearest earlier candle whose trend differs from the latest one
            // and compares that candle's open with the latest close. Example: the latest candle is
            // +1 and closes at 102, and the nearest -1 candle opened at 105, so 105 >= 102 gives
            // -1; had it opened at 100, the result would be +1.
            if (trendProcessData.getTrend() != data.getTrend())
            {
                //See current candle close price is above/below of support price (Open price of previous crossed candle trend).
                if (data.getTrend() == AppConstant.TREND_NEGATIVE)
                {
                    if (data.getOpenPrice() >= trendProcessData.getClosePrice())
                        dailyTrend = AppConstant.TREND_NEGATIVE;
                    else
                        dailyTrend = AppConstant.TREND_POSITIVE;
                }
                else
                {
                    // With an earlier +1 candle the test is strict, so an open equal to the latest
                    // close gives +1, while the branch above gives -1 on a tie; either way a tie
                    // keeps the earlier candle's trend.
                    if (data.getOpenPrice() > trendProcessData.getClosePrice())
                        dailyTrend = AppConstant.TREND_NEGATIVE;
                    else
                        dailyTrend = AppConstant.TREND_POSITIVE;
                }

                break;
            }
        }

        //No change in trend, so cand has uninterrupted trend , mark trend as candle trend value.
        if (dailyTrend == AppConstant.TREND_NONE)
        {
            // Every earlier candle shares the latest candle's trend, so that trend becomes the
            // daily trend.
            dailyTrend = trendProcessData.getTrend();
        }
    }

    /**
     * Same backward rule as processDailyTrend, applied to weeklyValues;
     * generateWeeklyMonthlyCandles must run first, since an empty weekly list throws.
     */
    public void processWeeklyTrend()
    {
        weeklyTrend = AppConstant.TREND_NONE;
        PriceData trendProcessData = weeklyValues.get(weeklyValues.size() - 1);

        for (int i = weeklyValues.size() - 2; i >= 0; i--)
        {
            PriceData data = weeklyValues.get(i);

            if (trendProcessData.getTrend() != data.getTrend())
            {

                //See current candle close price is above/below of support price (Open price of previous crossed candle trend).
                if (data.getTrend() == AppConstant.TREND_NEGATIVE)
                {
                    if (data.getOpenPrice() >= trendProcessData.getClosePrice())
                        weeklyTrend = AppConstant.TREND_NEGATIVE;
                    else
                        weeklyTrend = AppConstant.TREND_POSITIVE;
                }
                else
                {
                    if (data.getOpenPrice() > trendProcessData.getClosePrice())
                        weeklyTrend = AppConstant.TREND_NEGATIVE;
                    else
                        weeklyTrend = AppConstant.TREND_POSITIVE;
                }

                break;
            }
        }

        //No change in trend, so cand has uninterrupted trend , mark trend as candle trend value.
        if (weeklyTrend == AppConstant.TREND_NONE)
        {
            weeklyTrend = trendProcessData.getTrend();
        }
    }

    /**
     * Same backward rule again on monthlyValues, which likewise must already be generated.
     */
    public void processMonthlyTrend()
    {
        monthlyTrend = AppConstant.TREND_NONE;
        PriceData trendProcessData = monthlyValues.get(monthlyValues.size() - 1);

        for (int i = monthlyValues.size() - 2; i >= 0; i--)
        {
            PriceData data = monthlyValues.get(i);

            if (trendProcessData.getTrend() != data.getTrend())
            {
                //See current candle close price is above/below of support price (Open price of previous crossed candle trend).
                if (data.getTrend() == AppConstant.TREND_NEGATIVE)
                {
                    if (data.getOpenPrice() >= trendProcessData.getClosePrice())
                        monthlyTrend = AppConstant.TREND_NEGATIVE;
                    else
                        monthlyTrend = AppConstant.TREND_POSITIVE;
                }
                else
                {
                    if (data.getOpenPrice() > trendProcessData.getClosePrice())
                        monthlyTrend = AppConstant.TREND_NEGATIVE;
                    else
                        monthlyTrend = AppConstant.TREND_POSITIVE;
                }

                break;
            }
        }

        //No change in trend, so cand has uninterrupted trend , mark trend as candle trend value.
        if (monthlyTrend == AppConstant.TREND_NONE)
        {
            monthlyTrend = trendProcessData.getTrend();
        }
    }

    /**
     * Walks forward, keeping the last accepted candle. A candle with the same trend is always
     * accepted, and one with the opposite trend only if its close breaks the accepted candle's
     * open. The result is the trend of the last accepted candle; unlike the weekly and monthly
     * versions, this one also sets supportPrice and closePrice.
     */
    public void processDailyTrendFromStart()
    {
        PriceData trendProcessData = dailyValues.get(0);

        for (int i = 1; i < dailyValues.size(); i++)
        {
            PriceData data = dailyValues.get(i);

            if (trendProcessData.getTrend() == data.getTrend())
            {
                trendProcessData = data;
            }
            else
            {

                // Example: the accepted +1 candle opened at 100; a -1 candle closing at 101 is
                // skipped because 101 >= 100, while one closing at 98 is accepted and turns the
                // trend to -1. A +1 candle must close above the accepted open.
                boolean invalidValue = false;
                if (data.getTrend() == AppConstant.TREND_NEGATIVE) {

                    if (data.getClosePrice() >= trendProcessData.getOpenPrice())
                        invalidValue = true;
                }
                else
                {
                    if (data.getClosePrice() <= trendProcessData.getOpenPrice())
                        invalidValue = true;
                }

                if (invalidValue)
                    continue;
                else
                    trendProcessData = data;
            }
        }
        dailyTrend = trendProcessData.getTrend();

        // supportPrice is the open of that last accepted candle, the level an opposite candle must
        // close beyond to be accepted.
        supportPrice = trendProcessData.getOpenPrice();

        // closePrice always comes from the latest daily candle, even when the walk skipped that
        // candle.
        closePrice = dailyValues.get(dailyValues.size() - 1).getClosePrice();
    }

    /**
     * Same forward rule on weeklyValues; only weeklyTrend changes.
     */
    public void processWeeklyTrendFromStart()
    {
        PriceData trendProcessData = weeklyValues.get(0);

        for (int i = 1; i < weeklyValues.size(); i++)
        {
            PriceData data = weeklyValues.get(i);

            if (trendProcessData.getTrend() == data.getTrend())
            {
                trendProcessData = data;
            }
            else
            {
                boolean invalidValue = false;
                if (data.getTrend() == AppConstant.TREND_NEGATIVE) {

                    if (data.getClosePrice() >= trendProcessData.getOpenPrice())
                        invalidValue = true;
                }
                else
                {
                    if (data.getClosePrice() <= trendProcessData.getOpenPrice())
                        invalidValue = true;
                }

                if (invalidValue)
                    continue;
                else
                    trendProcessData = data;
            }
        }
        weeklyTrend = trendProcessData.getTrend();
    }

    /**
     * Same forward rule on monthlyValues; only monthlyTrend changes.
     */
    public void processMonthlyTrendFromStart()
    {
        PriceData trendProcessData = monthlyValues.get(0);

        for (int i = 1; i < monthlyValues.size(); i++)
        {
            PriceData data = monthlyValues.get(i);

            if (trendProcessData.getTrend() == data.getTrend())
            {
                trendProcessData = data;
            }
            else
            {
                boolean invalidValue = false;
                if (data.getTrend() == AppConstant.TREND_NEGATIVE) {

                    if (data.getClosePrice() >= trendProcessData.getOpenPrice())
                        invalidValue = true;
                }
                else
                {
                    if (data.getClosePrice() <= trendProcessData.getOpenPrice())
                        invalidValue = true;
                }

                if (invalidValue)
                    continue;
                else
                    trendProcessData = data;
            }
        }
        monthlyTrend = trendProcessData.getTrend();
    }

    public void printLogs()
    {
        int count = 0;

        //Print only the latest daily candles.
        for (int i = dailyValues.size() - 1; i >= 0; i--)
        {
            PriceData data = dailyValues.get(i);
            data.printLogs();

            // count reaches 16 after the sixteenth print, so at most the 16 newest daily candles
            // are logged, newest first.
            if (++count > 15)
                break;
        }

        // All weekly and monthly candles are logged, oldest first.
        for (PriceData data : weeklyValues)
        {
            data.printLogs();
        }

        for (PriceData data : monthlyValues)
        {
            data.printLogs();
        }
    }
    @Override
    public int compareTo(Stock another){

        // Sorting uses each stock's company name when it has one, otherwise its code.
        String anotherName = another.getCompanyName().length() > 0 ? another.getCompanyName() : another.getCode();
        // Example: if this stock has an empty name and the code ABC and the other stock has the
        // name Beta, ABC is compared with Beta and the result is negative; String.compareTo is
        // case-sensitive, so uppercase letters sort before lowercase ones.
        if (getCompanyName().length() > 0)
            return companyName.compareTo(anotherName);
        else
            return code.compareTo(anotherName);
    }


}
