/*
 * Holds one download's id, date string and status. Setting the date string also parses it with
 * stockDateFormat into contentDate, and compareTo sorts on that parsed date, so setDownloadDate
 * must be called on every element before sorting.
 */
package com.nortevia.data;

import java.util.Date;

public class DownloadedDate  implements Comparable<DownloadedDate> {

    private int downloadID          = -1;
    private String downloadDate     =   "";
    private boolean downloadStatus  =   false;
    private Date contentDate        = null;


    public DownloadedDate()
    {

    }
    public int getDownloadID() {
        return downloadID;
    }

    public void setDownloadID(int downloadID) {
        this.downloadID = downloadID;
    }

    public String getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(String downloadDate) {
        this.downloadDate = downloadDate;
        contentDate = ApplicationData.getSharedInstance().getDateFromDateString(AppConstant.stockDateFormat,downloadDate);
    }

    public boolean isDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(boolean downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    @Override
    public int compareTo(DownloadedDate downloadedDate) {
        // Compares parsed dates, not the strings; if either object never had setDownloadDate
        // called, contentDate is null and this throws NullPointerException.
        return contentDate.compareTo(downloadedDate.contentDate);
    }
}
