/*
 * Holds one candle's open, high, low, close and last prices, volume, trend and time span, with a
 * pivot helper and a log dump; being Comparable, a candle list sorts by start time.
 */
package com.nortevia.data;

import java.util.Date;

/**
 * One candle of a stock: prices and volume of a day, week or month, ordered by its start.
 */
public class PriceData implements Comparable<PriceData> {

    /**
     * Stays -1 until setPriceId gives the candle an ID.
     */
    private int priceId         =   -1;
    private double openPrice;
    private double highPrice;
    private double lowPrice;
    private double closePrice;
    private double lastPrice;
    private double volume;
    /** 1 for a rising candle, -1 for a falling one. */
    private int trend;
    private Date startTimeStamp;
    private Date endTimeStamp;

    public PriceData()
    {
    }

    public int getPriceId() {
        return priceId;
    }

    public void setPriceId(int priceId) {
        this.priceId = priceId;
    }

    public double getOpenPrice() {
        return openPrice;
    }

    public void setOpenPrice(double openPrice) {
        this.openPrice = openPrice;
    }

    public double getHighPrice() {
        return highPrice;
    }

    public void setHighPrice(double highPrice) {
        this.highPrice = highPrice;
    }

    public double getLowPrice() {
        return lowPrice;
    }

    public void setLowPrice(double lowPrice) {
        this.lowPrice = lowPrice;
    }

    public double getClosePrice() {
        return closePrice;
    }

    public void setClosePrice(double closePrice) {
        this.closePrice = closePrice;
    }

    public double getLastPrice() {
        return lastPrice;
    }

    public void setLastPrice(double lastPrice) {
        this.lastPrice = lastPrice;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public int getTrend() {
        return trend;
    }

    public void setTrend(int trend) {
        this.trend = trend;
    }

    public Date getStartTimeStamp() {
        return startTimeStamp;
    }

    public void setStartTimeStamp(Date startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public Date getEndTimeStamp() {
        return endTimeStamp;
    }

    public void setEndTimeStamp(Date endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    /**
     * The classic pivot point: (high + low + close) / 3.
     */
    public double getPivotPoint() {
        // Example: high 110, low 90 and close 100 give (110 + 90 + 100) / 3 = 100; the division is
        // done in double, so nothing is rounded.
        return (highPrice + lowPrice + closePrice) / 3;
    }

    public void printLogs() {
        // Goes through AppDebugLog, so where it appears depends on the modes
        // StockAnalyzer.onCreate sets.
        AppDebugLog.println("PriceData " + startTimeStamp + " - " + endTimeStamp + " : open " + openPrice
                + ", high " + highPrice + ", low " + lowPrice + ", close " + closePrice + ", last " + lastPrice
                + ", volume " + volume + ", trend " + trend);
    }

    @Override
    public int compareTo(PriceData another) {
        // Only the start time counts: two candles starting together compare equal whatever their
        // prices, and a candle whose start is unset cannot be compared.
        return startTimeStamp.compareTo(another.getStartTimeStamp());
    }
}
