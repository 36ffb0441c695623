/*
 * Maps rows of the downloaddates table to DownloadedDate objects and back, using the database
 * handle passed to each call. Reading appends to the shared download-date list held by
 * ApplicationData. Insert, update and delete each act on one row keyed by downloadID, or delete
 * clears every row when given null.
 */
package com.nortevia.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nortevia.data.AppDebugLog;
import com.nortevia.data.ApplicationData;
import com.nortevia.data.DownloadedDate;

import java.util.ArrayList;
import java.util.Collections;

public class DownloadDatesSQLiteReader {

    String tableName = "downloaddates";
    private ApplicationData appData = ApplicationData.getSharedInstance();

    public DownloadDatesSQLiteReader() {

    }

    public void readRecords(SQLiteDatabase db) {

        DownloadedDate downloadedDate = null;

        // Rows are appended to the shared list without clearing it first, so a second call adds
        // every record again.
        ArrayList<DownloadedDate> downloadDatesList = ApplicationData.getSharedInstance().getDownloadDateList();
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);


        AppDebugLog.println("Total Records in DownloadDatesSQLiteReader : " + cursor.getCount());
        if (cursor != null) {
            while (cursor.moveToNext()) {

                downloadedDate = new DownloadedDate();

                downloadedDate.setDownloadID(cursor.getInt(0));

                downloadedDate.setDownloadDate(cursor.getString(1));

                // The status column holds 1 for true and 0 for false, as insertRecord writes it
                // from a boolean.
                downloadedDate.setDownloadStatus(cursor.getInt(2) == 1);

                downloadDatesList.add(downloadedDate);

            }
        }
        // Sorts the whole shared list, including entries that were already in it before this call,
        // by DownloadedDate's own ordering.
        Collections.sort(downloadDatesList);

        cursor.close();
    }


    public long insertRecord(SQLiteDatabase db, DownloadedDate downloadedDate) {

        ContentValues content = new ContentValues();

        content.put("downloadDate", downloadedDate.getDownloadDate());

        content.put("downloadStatus", downloadedDate.isDownloadStatus());

        long newID = db.insert(tableName, null, content);

        // Gives the caller's object the new row ID; insert returns -1 when the row could not be
        // added.
        downloadedDate.setDownloadID((int) newID);

        return newID;
    }

    public int updateRecord(SQLiteDatabase db, DownloadedDate downloadedDate) {

        long downloadID = downloadedDate.getDownloadID();

        int updateCount = 0;

        ContentValues content = new ContentValues();

        content.put("downloadStatus", downloadedDate.isDownloadStatus());

        updateCount = db.update(tableName, content, "downloadID=" + downloadID, null);

        return updateCount;
    }

    public int deleteRecord(SQLiteDatabase db, DownloadedDate downloadedDate) {
        int deleteCount = 0;

        if (downloadedDate != null) {
            long downloadID = downloadedDate.getDownloadID();
            deleteCount = db.delete(tableName, "downloadID=" + downloadID, null);
        } else {
            deleteCount = db.delete(tableName, null, null);
        }

        return deleteCount;
    }
}
