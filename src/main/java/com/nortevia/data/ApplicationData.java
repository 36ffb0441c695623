/*
 * Keeps one shared, in-memory copy of the stocks, favourites and download dates, backed by an
 * SQLite database through three reader objects, and wraps preferences, storage folders, network
 * checks and alert dialogs. loadSharedInstance opens the database, builds the readers, reads the
 * tables, then adds a pending download date for each weekday from the stored start date through
 * yesterday. Later changes write to the database first and then to the lists. Methods that touch
 * db or a reader need the instance made by loadSharedInstance.
 */
package com.nortevia.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.nortevia.database.DataBaseHelper;
import com.nortevia.database.DownloadDatesSQLiteReader;
import com.nortevia.database.PriceDataSQLiteReader;
import com.nortevia.database.StockSQLiteReader;
import com.nortevia.stockanalyzer.R;
import com.nortevia.stockanalyzer.StockAnalyzer;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * The state every screen shares: the stocks, favourites and download dates read from the database,
 * the preferences, and the helpers for dates, folders and alerts.
 */
public class ApplicationData {

    private static ApplicationData sharedInstance;

    public String latestAppVersion = "";
    private ArrayList<Stock> stockList = new ArrayList<>();
    private ArrayList<Stock> favStocks = new ArrayList<>();
    private ArrayList<DownloadedDate> downloadDateList = new ArrayList<>();
    /**
     * Set by insertStock and cleared only through setNewStockListed, so it tells a caller that a
     * stock was added since it last reset the flag.
     */
    private boolean newStockListed;
    private AppConstant.HTTPResponseCode responseCode;
    /**
     * Set only in loadData, together with the three readers below; all four stay null on an
     * instance that was never loaded.
     */
    private SQLiteDatabase db;
    private StockSQLiteReader stockReader;
    private PriceDataSQLiteReader priceReader;
    private DownloadDatesSQLiteReader downloadDatesReader;

    /**
     * Creates a bare, unloaded instance only when none exists; StockAnalyzer.onCreate calls
     * loadSharedInstance first, so screens normally get the loaded one.
     */
    public static synchronized ApplicationData getSharedInstance() {
        if (sharedInstance == null)
            sharedInstance = new ApplicationData();
        return sharedInstance;
    }

    /**
     * Replaces the shared instance with one loaded afresh from the database.
     */
    public static synchronized void loadSharedInstance() {
        sharedInstance = new ApplicationData();
        sharedInstance.loadData();
    }

    /**
     * The database is opened before any reader uses it, and the lists are sorted only after the
     * stock read. Download dates are read before pending ones are added, because getDownloadDate
     * inserts only days it cannot find in downloadDateList.
     */
    private void loadData() {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(getAppContext());
        dataBaseHelper.createDatabase();
        dataBaseHelper.openDataBase();
        db = dataBaseHelper.myDataBase;
        stockReader = new StockSQLiteReader();
        priceReader = new PriceDataSQLiteReader();
        downloadDatesReader = new DownloadDatesSQLiteReader();
        stockReader.readRecords(db);
        Collections.sort(stockList);
        Collections.sort(favStocks);
        downloadDatesReader.readRecords(db);
        addPendingDownloadDates();
    }

    /**
     * Reads the stored prices of the favourites not read yet. Rows that a download added to such a
     * stock in memory are stored too, so they are dropped before the read.
     */
    public void readFavoriteStockPrices() {
        for (Stock stock : favStocks) {
            if (!stock.isDataReadFromDB())
                stock.getDailyValues().clear();
        }
        priceReader.readFavoriteRecords(db);
    }

    public ArrayList<Stock> getStockList() {
        return stockList;
    }

    public ArrayList<Stock> getFavStocks() {
        return favStocks;
    }

    public Stock getStockForID(int stockID) {
        for (Stock stock : stockList) {
            if (stock.getStockID() == stockID)
                return stock;
        }
        return null;
    }

    public Stock getStockForCode(String code) {
        for (Stock stock : stockList) {
            if (stock.getCode().equals(code))
                return stock;
        }
        return null;
    }

    /**
     * The row is stored before the lists change. A favourite is appended to favStocks without
     * re-sorting, here and in updateStock, so that list is not kept in order;
     * FavouriteStockActivity sorts its own copy.
     */
    public void insertStock(Stock stock) {
        stockReader.insertRecord(db, stock);
        stockList.add(stock);
        if (stock.isFavorite())
            favStocks.add(stock);
        newStockListed = true;
    }

    /**
     * Stores the stock's favourite flag and name; the favourites list follows the flag.
     */
    public void updateStock(Stock stock) {
        // remove does nothing when the stock is absent, and the contains check keeps a favourite
        // that is updated again from appearing twice.
        stockReader.updateRecord(db, stock);
        if (!stock.isFavorite())
            favStocks.remove(stock);
        else if (!favStocks.contains(stock))
            favStocks.add(stock);
    }

    public void insertPriceData(Stock stock, PriceData priceData) {
        priceReader.insertRecord(db, stock, priceData);
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getAppContext());
    }

    public boolean isTermsAccepted() {
        return getPreferences().getBoolean(AppConstant.IS_ACCEPTED, false);
    }

    public void setTermsAccepted(boolean termsAccepted) {
        getPreferences().edit().putBoolean(AppConstant.IS_ACCEPTED, termsAccepted).commit();
    }

    public String getStartDate() {
        // An unset start date comes back as an empty string, which does not parse, so
        // addPendingDownloadDates then adds nothing.
        return getPreferences().getString(AppConstant.KEY_START_DATE, "");
    }

    /**
     * Stores the start date (in AppConstant.stockDateFormat) and lists its weekdays for download.
     */
    public void setStartDate(String startDate) {
        // The value is committed first because addPendingDownloadDates reads it back from the
        // preferences.
        getPreferences().edit().putString(AppConstant.KEY_START_DATE, startDate).commit();
        addPendingDownloadDates();
    }

    public ArrayList<DownloadedDate> getDownloadDateList() {
        return downloadDateList;
    }

    /**
     * Adds a pending download date for every weekday from the start date through yesterday.
     */
    private void addPendingDownloadDates() {
        Date startDate = getDateFromDateString(AppConstant.stockDateFormat, getStartDate());
        if (startDate == null)
            return;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Example: a start date on a Friday with today a Tuesday adds Friday and Monday and skips
        // Saturday and Sunday. The start date carries no time of day while yesterday keeps the
        // current time, so yesterday itself passes the after test; a start date of today or later
        // adds nothing.
        while (!calendar.after(yesterday)) {
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            if (dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY)
                getDownloadDate(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Returns the download date of that day, adding and storing a pending one when missing.
     */
    private DownloadedDate getDownloadDate(Date date) {
        // Dates are matched by their stockDateFormat string, ignoring case, in a linear scan. A
        // new date is stored, appended and the whole list re-sorted, so downloadDateList stays in
        // DownloadedDate order after each insert.
        String dateStr = getDateStringFromDate(AppConstant.stockDateFormat, date);
        for (DownloadedDate downloadedDate : downloadDateList) {
            if (downloadedDate.getDownloadDate().equalsIgnoreCase(dateStr))
                return downloadedDate;
        }
        DownloadedDate downloadedDate = new DownloadedDate();
        downloadedDate.setDownloadDate(dateStr);
        downloadDatesReader.insertRecord(db, downloadedDate);
        downloadDateList.add(downloadedDate);
        Collections.sort(downloadDateList);
        return downloadedDate;
    }

    /**
     * Called before a date's archive is requested: the date gets its download date, and the price
     * rows already stored for it are deleted so that a retried date is not stored twice.
     */
    public void generateNewDownloadDate(Date date) {
        getDownloadDate(date);
        // The rows are deleted by the same formatted date string that keys the download date.
        priceReader.deleteRecord(db, getDateStringFromDate(AppConstant.stockDateFormat, date));
    }

    public void contentDownloadedForDate(Date date) {
        // A date never seen before is first created and stored as pending, then at once updated to
        // downloaded.
        DownloadedDate downloadedDate = getDownloadDate(date);
        downloadedDate.setDownloadStatus(true);
        downloadDatesReader.updateRecord(db, downloadedDate);
    }

    /**
     * Returns null for a string that does not parse.
     */
    public Date getDateFromDateString(SimpleDateFormat format, String dateStr) {
        try {
            return format.parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }

    public String getDateStringFromDate(SimpleDateFormat format, Date date) {
        return format.format(date);
    }

    public File getAppExternalDirectory() {
        // mkdirs runs on every access and its result is not checked, so the File is returned
        // whether or not the folder exists; an existing folder is left as it is.
        File directory = new File(getAppContext().getExternalFilesDir(null), AppConstant.DIR_NAME);
        directory.mkdirs();
        return directory;
    }

    public File getDocDirectory() {
        File directory = new File(getAppExternalDirectory(), AppConstant.DOCUMENT_DIR_NAME);
        directory.mkdirs();
        return directory;
    }

    /**
     * Only AppDebugLog calls this, when file logging is on, so the file is made here.
     */
    public File getDebugLogFile() {
        // createNewFile leaves an existing file alone, so log lines already written are kept; an
        // IOException is printed and the File still returned.
        File file = new File(getDocDirectory(), AppConstant.LOGS_FILE_NAME);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public Context getAppContext() {
        return StockAnalyzer.getAppContext();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public void setActivityOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Returns the value of the named field of the given R class, or 0 when it has none.
     */
    public int getResId(String name, Context context, Class<?> resClass) {
        try {
            // getInt(null) reads a static field, so name must be a public static int field of
            // resClass; a missing or non-int field, or any other exception, yields 0.
            return resClass.getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    public void showUserAlert(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {
        // Not cancelable, so only the OK button closes it; FavouriteStockActivity passes a null
        // listener, which just dismisses the dialog.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.btn_ok, listener).show();
    }

    public void showConfirmationAlert(Activity activity, String title, String message, String positiveText,
                                      String negativeText, DialogInterface.OnClickListener positiveListener,
                                      DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener).show();
    }

    public boolean isNewStockListed() {
        return newStockListed;
    }

    public void setNewStockListed(boolean newStockListed) {
        this.newStockListed = newStockListed;
    }

    public AppConstant.HTTPResponseCode getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(AppConstant.HTTPResponseCode responseCode) {
        this.responseCode = responseCode;
    }
}
