/*
 * Moves daily price records between the pricedata table and the Stock objects held by
 * ApplicationData. Reading needs the stocks to be loaded into ApplicationData first, because each
 * row is attached by its stockID to that stock's daily-value list. readFavoriteRecords loads only
 * favorite stocks not yet marked as read, building an IN clause from their IDs. Inserts write one
 * row per PriceData and copy the row ID back into it. Deletes go by stock or by record date, or
 * clear the table.
 */
package com.nortevia.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nortevia.data.AppConstant;
import com.nortevia.data.AppDebugLog;
import com.nortevia.data.ApplicationData;
import com.nortevia.data.PriceData;
import com.nortevia.data.Stock;

import java.text.ParseException;
import java.util.ArrayList;

public class PriceDataSQLiteReader {

    String tableName = "pricedata";

    private ApplicationData appData = ApplicationData.getSharedInstance();

    public PriceDataSQLiteReader() {

    }

    public ArrayList<PriceData> readRecords(SQLiteDatabase db) {

        PriceData priceData = null;


        // Reads every price row; the column indexes below follow the pricedata layout: priceID,
        // stockID, open, high, low, close, last, volume, recorddate.
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);

        AppDebugLog.println("Total Records in PriceDataSQLiteReader : " + cursor.getCount());

        if (cursor != null) {
            Stock stock = null;
            // dailyValues is the list of the row's stock, or null for an unknown stockID, whose
            // rows are skipped.
            ArrayList<PriceData> dailyValues = null;
            String dateStr;
            while (cursor.moveToNext()) {

                priceData = new PriceData();

                priceData.setPriceId(cursor.getInt(0));

                int stockID = cursor.getInt(1);

                // The stock is looked up again only when the stockID changes, so a run of rows
                // with the same stockID reuses one lookup.
                if (stock == null || stock.getStockID() != stockID) {
                    stock = appData.getStockForID(stockID);
                    dailyValues = stock != null ? stock.getDailyValues() : null;
                }


                priceData.setOpenPrice(cursor.getDouble(2));

                priceData.setHighPrice(cursor.getDouble(3));

                priceData.setLowPrice(cursor.getDouble(4));

                priceData.setClosePrice(cursor.getDouble(5));

                priceData.setLastPrice(cursor.getDouble(6));

                priceData.setVolume(cursor.getDouble(7));

                // A day whose open is above its close is negative and anything else is positive:
                // open 10.0 with close 9.5 gives TREND_NEGATIVE, while open and close both at 10.0
                // give TREND_POSITIVE.
                if (priceData.getOpenPrice() > priceData.getClosePrice())
                    priceData.setTrend(AppConstant.TREND_NEGATIVE);
                else
                    priceData.setTrend(AppConstant.TREND_POSITIVE);

                dateStr = cursor.getString(8);

                try {
                    // Start and end timestamps are the same parsed date, since each row is one
                    // day; when the date fails to parse, neither setter runs and the record is
                    // still added.
                    priceData.setStartTimeStamp(AppConstant.stockDateFormat.parse(dateStr));
                    priceData.setEndTimeStamp(priceData.getStartTimeStamp());
                } catch (ParseException e) {

                    e.printStackTrace();
                }


                if (dailyValues != null)
                    dailyValues.add(priceData);

            }


        }
        cursor.close();

        return null;
    }

    public void readFavoriteRecords(SQLiteDatabase db) {

        ArrayList<Stock> favoriteStocks = appData.getFavStocks();

        AppDebugLog.println("favoriteStocks in readFavoriteRecords of PriceDataSQLiteReader : " + favoriteStocks.size());

        if (favoriteStocks.size() <= 0)
            return;

        // Builds the where clause from the IDs of favorites not yet read: IDs 3 and 7 give "( 3",
        // then "( 3, 7", and finally "stockID IN ( 3, 7 )".
        String stockIDs = "";

        for (Stock stock : favoriteStocks) {
            if (stock.isDataReadFromDB())
                continue;

            // Each stock is marked as read before its rows are queried, so later calls skip it.
            stock.setDataReadFromDB(true);

            if (stockIDs.length() > 0) {
                stockIDs = stockIDs + ", " + stock.getStockID();
            } else {
                stockIDs = "( " + stock.getStockID();
            }

        }

        if (stockIDs.length() > 0) {
            stockIDs = "stockID IN " + stockIDs + " )";
        }

        AppDebugLog.println("whereClause : " + stockIDs);

        // When every favorite has already been read, no query runs.
        if (stockIDs.length() <= 0)
            return;

        PriceData priceData = null;
        Cursor cursor = db.query(tableName, null, stockIDs, null, null, null, null);


        AppDebugLog.println("Total FavoriteRecords in PriceDataSQLiteReader : " + cursor.getCount());

        if (cursor != null) {
            Stock stock = null;
            ArrayList<PriceData> dailyValues = null;
            String dateStr;
            while (cursor.moveToNext()) {

                priceData = new PriceData();

                priceData.setPriceId(cursor.getInt(0));

                int stockID = cursor.getInt(1);

                if (stock == null || stock.getStockID() != stockID) {
                    stock = appData.getStockForID(stockID);
                    if (stock != null)
                        dailyValues = stock.getDailyValues();
                }


                priceData.setOpenPrice(cursor.getDouble(2));

                priceData.setHighPrice(cursor.getDouble(3));

                priceData.setLowPrice(cursor.getDouble(4));

                priceData.setClosePrice(cursor.getDouble(5));

                priceData.setLastPrice(cursor.getDouble(6));

                priceData.setVolume(cursor.getDouble(7));

                if (priceData.getOpenPrice() > priceData.getClosePrice())
                    priceData.setTrend(AppConstant.TREND_NEGATIVE);
                else
                    priceData.setTrend(AppConstant.TREND_POSITIVE);

                dateStr = cursor.getString(8);

                try {
                    priceData.setStartTimeStamp(AppConstant.stockDateFormat.parse(dateStr));
                    priceData.setEndTimeStamp(priceData.getStartTimeStamp());
                } catch (ParseException e) {

                    e.printStackTrace();
                }


                dailyValues.add(priceData);

            }


        }
        cursor.close();

    }


    public long insertRecord(SQLiteDatabase db, Stock stock) {

        long newID = 0;
        // Writes one row per daily value and returns the ID of the last insert, or 0 when the list
        // is empty.
        ArrayList<PriceData> dailyValues = stock.getDailyValues();

        ContentValues content = null;
        for (PriceData priceData : dailyValues) {


            content = new ContentValues();

            content.put("stockID", stock.getStockID());
            content.put("open", priceData.getOpenPrice());
            content.put("high", priceData.getHighPrice());
            content.put("low", priceData.getLowPrice());
            content.put("close", priceData.getClosePrice());
            content.put("last", priceData.getLastPrice());
            content.put("volume", priceData.getVolume());
            // The date is stored as text in the same stockDateFormat that the read methods parse,
            // so the two must stay in step.
            content.put("recorddate", AppConstant.stockDateFormat.format(priceData.getStartTimeStamp()));

            newID = db.insert(tableName, null, content);

            // Each PriceData takes the ID of its new row, which is -1 if that insert failed.
            priceData.setPriceId((int) newID);
        }

        return newID;


    }

    /**
     * Inserts a single price record of the stock.
     */
    public long insertRecord(SQLiteDatabase db, Stock stock, PriceData priceData) {

        long newID = 0;

        // Same column mapping as the loop in the other insertRecord, for a single PriceData.
        ContentValues content = new ContentValues();

        content.put("stockID", stock.getStockID());
        content.put("open", priceData.getOpenPrice());
        content.put("high", priceData.getHighPrice());
        content.put("low", priceData.getLowPrice());
        content.put("close", priceData.getClosePrice());
        content.put("last", priceData.getLastPrice());
        content.put("volume", priceData.getVolume());
        content.put("recorddate", AppConstant.stockDateFormat.format(priceData.getStartTimeStamp()));

        newID = db.insert(tableName, null, content);

        priceData.setPriceId((int) newID);

        return newID;
    }

    public void updateRecord(SQLiteDatabase db, Object record) {

    }

    public int deleteRecord(SQLiteDatabase db, Stock stock) {

        int deleteCount = 0;
        if (stock != null) {
            long stockID = stock.getStockID();
            // A null stock deletes every price row of every stock.
            deleteCount = db.delete(tableName, "stockID=" + stockID, null);
        } else {
            deleteCount = db.delete(tableName, null, null);
        }


        return deleteCount;
    }

    /**
     * Deletes the price records of the given record date; returns -1 for an empty date.
     */
    public int deleteRecord(SQLiteDatabase db, String dateStr) {

        // A result of -1 marks an empty date, so callers can tell it apart from a date that
        // matched 0 rows; the date is bound as an argument instead of being joined into the
        // clause.
        int deleteCount = -1;
        if (dateStr.length() > 0) {

            deleteCount = db.delete(tableName, "recorddate=?", new String[]{dateStr});

        }
        return deleteCount;
    }

}
