package com.nortevia.stockanalyzer;

import android.app.Application;
import android.content.Context;

import com.nortevia.data.AppConstant;
import com.nortevia.data.AppDebugLog;
import com.nortevia.data.ApplicationData;

/**
 * The app's Application: sets the log modes and loads the shared data from the database on each
 * start.
 */
public class StockAnalyzer extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        AppDebugLog.setProductionMode(AppConstant.PRODUCTION_DEBUG);
        AppDebugLog.setFileLogMode(AppConstant.FILE_DEBUG);
        ApplicationData.loadSharedInstance();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
