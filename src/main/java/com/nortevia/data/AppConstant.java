/*
 * Holds the app's shared constants as static members of an abstract class: build flags, preference
 * and intent-extra keys, URL templates whose %s slots a caller fills, date and number formats,
 * separators, trend codes, and two enums that pair each constant with a fixed int. The one method,
 * displayMessage, sends a broadcast built from the action and extra key defined here, so any
 * receiver must use the same two strings. The date and number formats are single static instances,
 * so every caller shares the same objects.
 */
package com.nortevia.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The lint suppression covers the formats below that are built without a Locale; dateTimeFormat
 * and viewDateFormat therefore follow the device's default locale, while stockDateFormat and
 * csvDate pin English.
 */
@SuppressLint("SimpleDateFormat")
public abstract class AppConstant {

    //Production details.

    public static final boolean PRODUCTION_DEBUG                =   true;
    public static final boolean FILE_DEBUG                      =   false;
    public static final boolean IS_FRESH_DATA_REQUIRED          =   true;

    public static final boolean IS_ADMIN_USER                   =   false;

    //Local URL environment constants.........
    public static final boolean IS_LOCAL_ENV                    =    false;


    //Application Constants.
    public static final String EMAIL_SUBJECT                    =   "STOCK ANLYZER";
    public static final String APP_PLAY_STORE_URL               =   "http://store.example/app";
    public static final String DIR_NAME                         =   "StockAnalyzer";
    public static final String DOCUMENT_DIR_NAME                =   "Documents";
    public static final String IMAGE_DIR_NAME                   =   "Images";
    public static final String DEFAULT_APP_LNG                  =   "en";
    public static final String KEY_SQLITE_DB_VERSION            =   "sqliteDBVersion";
    public static final String KEY_APP_THEME_INDEX              =   "appThemeIndex";
    public static final int DEFAULT_APP_THEME_INDEX             =   0;
    //SQLite Database Constants
    public static final int    DB_VERSION                       =   15;
    public static final int    DEFAULT_SQLITE_DB_VERSION        =   0;
    public static final String LOGS_FILE_NAME                   =   "DEBUG_LOGS_FILE.txt";
    public static final String LOGS_FILE_SHARE_TITLE            =   "Share DEBUG Logs File";

    /*INTERNET connection constants
     */
    public static final int CONNECTION_TIMEOUT =   10000;

    /*
    * INDEX history files name.
    * */
    public static final String NSE_STOCK_PRICES_CSV_URL         =   "https://www1.nseindia.com/products/content/sec_bhavdata_full.csv";

    /**
     * The single %s slot receives the stock symbol as the query parameter value.
     */
    public static final String NSE_STOCK_LIVEPRICE_URL         = "https://nseindia.com/api/quote-equity?symbol=%s";

    /**
     * Takes five %s values in order: the first two fill the two folders of the path, and the last
     * three are joined with no separator between cm and bhav.csv.zip to form the archive name.
     */
    public static final String NSE_BHAVCOPY_URL                 =   "https://archives.nseindia.com/content/historical/EQUITIES/%s/%s/cm%s%s%sbhav.csv.zip";
    public static final String NSE_STOCK_NAMES_URL              =   "https://www1.nseindia.com/content/equities/EQUITY_L.csv";

    /**
     * Same name as the last path segment of NSE_STOCK_NAMES_URL.
     */
    public static final String NSE_STOCK_NAMES_CSV_FILE         =   "EQUITY_L.csv";

    /**
     * Written in the same day, three-letter month, year shape that stockDateFormat parses.
     */
    public static final String START_DATE                       =   "15FEB2019";

    public static final String LATEST_APPLICATION_URL           = "http://updates.example/webservices/getlatestapp.php";
    /**
     * Request body template with two %s slots, filled in order inside appPkgName and then inside
     * lang.
     */
    public static final String POST_LATEST_APPLICATION_REQ      = "<data><appPkgName>%s</appPkgName><lang>%s</lang></data>";

    public static final String AGREE_BUTTON_VISIBLE             = "isAgreeBtnVisible";
    public static final String IS_ACCEPTED                      = "isTermsAccepted";

    public static final int VIBRATION_TIME                      = 500;
    public static final int DEFAULT_DELAY                       = 500;

    public static final String KEY_START_DATE                   = "startDate";
    public static final String KEY_RECORD_TYPE                  = "type";
    public static final String KEY_RECORD_ID                    = "recordId";
    public static final String KEY_ACTIVITY_NAME                = "kActivityName";
    public static final String KEY_TITLE                        = "title";
    public static final String KEY_URL                          = "url";
    public static final String KEY_RECORD_TITLE                 = "recordTitle";
    public static final String KEY_OFFERING_DATE_TYPE           = "offeringDateType";
    public static final String KEY_SHOW_DATE_PICKER             = "showDatePicker";
    /**
     * displayMessage sends its broadcasts with this action, so a receiver must register for
     * exactly this string to get them.
     */
    public static final String DISPLAY_MESSAGE_ACTION           = "com.nortevia.stockanalyzer.DISPLAY_MESSAGE";
    /**
     * Extra key under which displayMessage stores the message text.
     */
    public static final String PREFRENCE_EXTRA_INFO             = "extrainfo";
    public static final int SPLASH_SCREEN_TIMEOUT               = 500;
    public static final String KEY_BHAVCOPY_DATE                = "nextbhavcopydate";
    public static final String SPACE_STRING                     = " ";
    public static final String BUY                               = "BUY";
    public static final String SELL                              = "SELL";

    //Application constants definition.

    public static final int TREND_POSITIVE                      =  1;
    public static final int TREND_NEGATIVE                      = -1;
    public static final int TREND_NONE                          =  0;

    /**
     * Regex character class matching any one character that is not an ASCII letter or digit;
     * replacing all matches in "AB-12 x" with an empty string gives "AB12x".
     */
    public static final String SPECIAL_CHARS_VALIDATION         =   "[^a-zA-Z0-9]";

    //Date formats
    public static final SimpleDateFormat dateTimeFormat         =   new SimpleDateFormat("dd.MM.yyyy hh:mm a");
    /**
     * Example: 15FEB2019. Month names are English whatever the default locale.
     */
    public static final SimpleDateFormat stockDateFormat        =   new SimpleDateFormat("ddMMMyyyy", Locale.ENGLISH);
    /**
     * Uses the same English three-letter months as stockDateFormat, with dashes between the parts.
     */
    public static final SimpleDateFormat csvDate                =   new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
    public static final SimpleDateFormat viewDateFormat         =   new SimpleDateFormat("dd.MM.yy");
    /**
     * Keeps at most one fractional digit and drops a zero fraction: 12.34 formats as 12.3 and 5.0
     * as 5.
     */
    public static final DecimalFormat numberFormat              =   new DecimalFormat("#.#");

    public static final String LBL_TEST                         =   "_TEST";
    public static final String SEPARATOR                        =   "~";
    public static final String SEPARATOR1                       =   ":";
    public static final String SEPARATOR2                       =   ",";
    public static final String SEPARATOR3                       =   "-";
    public static final String SEPARATOR4                       =   "#";
    /**
     * A caller splitting on SEPARATOR5 with String.split must escape it, because | means
     * alternation in a regex; the other separators are plain characters there.
     */
    public static final String SEPARATOR5                       =   "|";

    public static final String ZERO_STR                         =   "0.0";
    public static final String NULL_STRING                      =    "";
    public static final String NA                               =    "N/A";
    public static final String YES                              =    "YES";
    public static final String NO                               =    "NO";


    /*enum Related content and constants
     */
    public enum HttpRequestType
    {
        /**
         * Each constant carries an explicit int that getValue returns, so reordering the constants
         * changes ordinal() but not these codes.
         */
        NSEBhavCopyRequest (1),
        EQUITYCsvFile(2),
        NSELivePriceRequest(3),
        CheckForUpdate(4);

        private final int value;

        HttpRequestType(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }


    /*
     * HTTP response codes.
     * */
    public enum HTTPResponseCode {
        /**
         * Codes start at 0 for ServerError; as above, getValue is fixed by the constant, not by
         * its position.
         */
        ServerError(0),
        Success(1),
        LoginError(2),
        AlreadyUpdated(3),
        NetworkError(4),
        UpdateAvailable(5),
        UpdateNotAvailable(6),
        NoLatestApplication(7);
        private final int value;

        HTTPResponseCode(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /*
     * Display the message on device.
     * @param context context of application.
     * @param message Message to be displayed.
     * @return No return type.
     * */
    public static void displayMessage(Context context, String message)
    {
        // Sends a broadcast carrying the message under PREFRENCE_EXTRA_INFO and returns without
        // waiting; the message appears only if a receiver registered for DISPLAY_MESSAGE_ACTION
        // handles it.
        Intent intent = new Intent(AppConstant.DISPLAY_MESSAGE_ACTION);
        intent.putExtra(AppConstant.PREFRENCE_EXTRA_INFO, message);
        context.sendBroadcast(intent);
    }

    //Picker types.
    public static final int kTextKeyboard           =   1;
    public static final int kPhoneNumberKeyboard    =   2;
    public static final int kEmailKeyboard          =   3;
    public static final int kMultiLineKeyboard      =   4;

    //Device types.
    public static final int DEVICE_TABLETS    =   1;
    public static final int DEVICE_PHONES     =   2;
    /**
     * LatestApplication holds this type until setType is called.
     */
    public static final int DEVICE_ALL        =   3;

    //Menu item argument type.
    public static final int FILTER = 1;
    public static final int REFRESH = 2;
    public static final int SETTING = 3;
    public static final int SEARCH = 4;
}
