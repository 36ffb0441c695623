/*
 * Moves stock rows between the stocks table and ApplicationData's stock list, favorite list and
 * new-listing flag. readRecords appends every row to the stock list and each favorite to the
 * favorite list as well. Insert copies the new row ID into the Stock, while update and delete
 * match rows by stockID.
 */
package com.nortevia.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nortevia.data.AppDebugLog;
import com.nortevia.data.ApplicationData;
import com.nortevia.data.Stock;

import java.util.ArrayList;

public class StockSQLiteReader {
    String tableName = "stocks";

    private ApplicationData appData = ApplicationData.getSharedInstance();

    public StockSQLiteReader() {
    }

    /**
     * Reads the Values from stocks Table and store the values in ApplicationData variables
     */
    public void readRecords(SQLiteDatabase db) {

        Stock stock = null;

        ArrayList<Stock> stockList = ApplicationData.getSharedInstance().getStockList();

        ArrayList<Stock> favoriteStocks = ApplicationData.getSharedInstance().getFavStocks();

        Cursor cursor = db.query(tableName, null, null, null, null, null, null);


        AppDebugLog.println("Total Records in StockSQLiteReader : " + cursor.getCount());

        if (cursor != null) {
            while (cursor.moveToNext()) {

                stock = new Stock();
                stock.setStockID(cursor.getInt(0));
                stock.setCode(cursor.getString(1));
                stock.setCompanyName(cursor.getString(2));

                stock.setFavorite(cursor.getInt(3) == 1);

                // Rows are appended to the shared lists without clearing them, so reading twice
                // lists every stock twice.
                stockList.add(stock);

                // A favorite whose company name equals its code, ignoring case, sets the
                // new-stock-listed flag; a name of "abc" with a code of "ABC" matches.
                if (stock.getCompanyName().equalsIgnoreCase(stock.getCode())) {
                    if (stock.isFavorite()) {
                        appData.setNewStockListed(true);
                    }
                }

                if (stock.isFavorite()) {
                    favoriteStocks.add(stock);
                }


            }
        }
        cursor.close();
    }


    /**
     * Insert the record in to stocks table
     **/
    public long insertRecord(SQLiteDatabase db, Stock stock) {

        ContentValues content = new ContentValues();

        content.put("companycode", stock.getCode());
        content.put("companyName", stock.getCompanyName());

        // The boolean is stored as 1 or 0, which readRecords reads back with getInt(3) == 1.
        content.put("isfavorite", stock.isFavorite());

        long newID = db.insert(tableName, null, content);

        stock.setStockID((int) newID);

        return newID;
    }

    /**
     * Update the record in to stocks table
     **/
    public int updateRecord(SQLiteDatabase db, Stock stock) {

        long stockID = stock.getStockID();

        int updateCount = 0;

        ContentValues content = new ContentValues();
        // Only the favorite flag and the company name change; the company code stays as it was
        // inserted.
        content.put("isfavorite", stock.isFavorite());


        content.put("companyName", stock.getCompanyName());

        updateCount = db.update(tableName, content, "stockID=" + stockID, null);

        return updateCount;
    }


    public int deleteRecord(SQLiteDatabase db, Stock stock) {

        int deleteCount = 0;

        if (stock != null) {
            long stockID = stock.getStockID();
            deleteCount = db.delete(tableName, "stockID=" + stockID, null);
        } else {
            // A null stock clears the whole stocks table; the price rows in pricedata are left as
            // they are.
            deleteCount = db.delete(tableName, null, null);
        }

        return deleteCount;
    }
}
