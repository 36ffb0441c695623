package com.nortevia.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.nortevia.data.AppConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the bundled stockanalyzer.sqlite asset as the app database and keeps its schema at version
 * 15, recording the applied version in default shared preferences under "sqliteDBVersion".
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    //The Android's default system path of your application database.

    @SuppressLint("SdCardPath")
    private static String DB_PATH;
    private static String DB_NAME = "stockanalyzer.sqlite";
    public SQLiteDatabase myDataBase;
    private final Context context;

    private SharedPreferences preferences;

    /**
     * Constructor	takes and keeps a reference of the passed context
     * in order to access to the application assets and resources.
     *
     * @param context Application context
     */
    public DataBaseHelper(Context context) {

        super(context, DB_NAME, null, AppConstant.DB_VERSION);
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);

        // setDBPath reads this.context, so the helper must be fully constructed before this runs.
        setDBPath();
    }

    /*
     * Sets the path of the application database.
     */
    private void setDBPath() {
        // Above API 26 the path comes from the context, without creating the file, so that
        // createDatabase still copies the bundled asset on the first launch.
        if (Build.VERSION.SDK_INT > 26) {
            DB_PATH = this.context.getDatabasePath(DB_NAME).getPath();
        } else if (Build.VERSION.SDK_INT >= 17) {
            DB_PATH = this.context.getApplicationInfo().dataDir + "/databases/" + DB_NAME;
        } else {
            DB_PATH = Environment.getDataDirectory() + "/data/" +
                    context.getPackageName() + "/databases/" + DB_NAME;
        }
    }


    /**
     * Returns true when a database file is already present or the asset copy succeeded; an
     * IOException during copying yields false.
     */
    public boolean createDatabase() {
        boolean dbExist = checkDataBase();
        boolean isDBCreated = false;
        if (!dbExist) {
            try {
                /* By calling this method and empty database will be created into the default system path
                 of your application so we are going to be able to overwrite that database with our database.
                 */
                this.getWritableDatabase();
                // Overwrites the file just created by getWritableDatabase with the bundled asset.
                copyDataBase();
                isDBCreated = true;
            } catch (IOException e) {

            }
        } else {
            isDBCreated = true;
        }
        return isDBCreated;
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    public boolean checkDataBase() {

        SQLiteDatabase checkDB = null;

        try {
            File f = new File(DB_PATH);
            // Only an existing file is opened, so CREATE_IF_NECESSARY never creates a database
            // here.
            if (f.exists()) {
                checkDB = SQLiteDatabase.openDatabase(DB_PATH, null,
                        SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.CREATE_IF_NECESSARY);
            }
        } catch (SQLiteException e) {
            //database doesn't exist yet.
        }

        if (checkDB != null)
            checkDB.close();

        return (checkDB != null);
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     */
    public void copyDataBase() throws IOException {

        // Path to the just created empty db
        String outFileName = DB_PATH;
        //Open your local db as the input stream and the empty db as the output stream; both are
        //closed when the copy ends, also when it fails
        try (InputStream myInput = context.getAssets().open(DB_NAME);
             OutputStream myOutput = new FileOutputStream(outFileName)) {
            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        }
    }

    /**
     * To open the database from the newly created file.
     *
     * @throws SQLException
     */
    public void openDataBase() throws SQLException {
        File f = new File(DB_PATH);
        if (f.exists() && !f.isDirectory()) {
            myDataBase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);

            // A missing preference reads as 0, so the first open after a copy always runs
            // createNewTables.
            int oldVersion = preferences.getInt(AppConstant.KEY_SQLITE_DB_VERSION, AppConstant.DEFAULT_SQLITE_DB_VERSION);
            int newVersion = AppConstant.DB_VERSION;


            // The preference version, not the SQLite user_version, decides whether upgradeDB runs
            // here.
            upgradeDB(myDataBase, oldVersion, newVersion);

        }
    }


    @Override
    public synchronized void close() {

        if (myDataBase != null)
            myDataBase.close();

        super.close();

    }

    /**
     * Method is called during creation of the database
     */


    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Method is called during an upgrade of the database, e.g. if
     * you increase the database version
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeDB(db, oldVersion, newVersion);

    }

    private void upgradeDB(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (newVersion > oldVersion) {

            // Only versions 0 and 1 create tables; any higher old version just has its version
            // stamp raised.
            switch (oldVersion) {
                case 0:
                case 1:
                    createNewTables(db);
                    break;
                default:

            }

            // Both the database version and the preference are set to newVersion, so later opens
            // skip the upgrade.
            db.setVersion(newVersion);

            SharedPreferences.Editor editor = preferences.edit();

            editor.putInt(AppConstant.KEY_SQLITE_DB_VERSION, newVersion);

            editor.commit();
        }
    }

    /**
     * Method is used to create The Tables on initial creation of database
     */
    private void createNewTables(SQLiteDatabase db) {
        // All statements use IF NOT EXISTS, so running them against the copied asset leaves
        // existing tables untouched.
        String sql = "CREATE TABLE IF NOT EXISTS pricedata ( "
                + " priceID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "stockID INTEGER, open DOUBLE, high DOUBLE, low DOUBLE, "
                + "close DOUBLE, last DOUBLE, volume DOUBLE, recorddate TEXT"
                + " )";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS stocks ( stockID INTEGER PRIMARY KEY AUTOINCREMENT, companycode TEXT " +
                " , companyName TEXT" +
                ",isfavorite INTEGER )";

        db.execSQL(sql);


        sql = "CREATE TABLE IF NOT EXISTS downloaddates ( downloadID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, "
                + "downloadDate TEXT, downloadStatus INTEGER )";
        db.execSQL(sql);
    }

    private void addColumnsToTables(SQLiteDatabase db) {
    }

    /**
     * Adds the column to the table if it does not exist yet.
     */
    private void addColumnToTable(SQLiteDatabase db,String tableName, String columnName, String columnType){
        columnName = columnName.trim();
        columnType = columnType.trim();
        if(!isColumnExistsInTable(db, tableName, columnName)){
            //ALTER TABLE {tableName} ADD COLUMN {column name} {column type};
            String sql = "ALTER TABLE "+tableName+" ADD COLUMN "+columnName+" "+ columnType;
            db.execSQL(sql);
        }
    }

    /**
     * Checks whether the table has a column with the given name.
     */
    private boolean isColumnExistsInTable(SQLiteDatabase db, String tableName, String columnName) {
        boolean isColumnExists = false;
        Cursor cursor = null;
        try {
            // SELECT * FROM table_name LIMIT 0
            String sql = "SELECT * FROM "+tableName + " LIMIT 0";
            cursor = db.rawQuery(sql, null);
            int index = cursor.getColumnIndex(columnName);
            if(index != -1){
                isColumnExists = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isColumnExists;
    }
}
