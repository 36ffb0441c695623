/*
 * Routes debug messages to up to two places, each controlled by a static flag: logcat unless
 * production mode is set, and the debug log file obtained from ApplicationData when file-log mode
 * is set. Both flags start false and are shared by all callers, so the setters must run before
 * logging begins.
 */
package com.nortevia.data;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class AppDebugLog {

    private static boolean isProductionMode  =   false;
    private static boolean isFileLogMode     =   false;

    public static void setProductionMode(boolean mode)
    {
        isProductionMode = mode;
    }
    public static void setFileLogMode(boolean mode)
    {
        isFileLogMode = mode;
    }

    public static void println(String message)
    {
        if (!isProductionMode)
            Log.d("StockAnalyzerDebug", "StockAnalyzer Debug : " + message);
        if (isFileLogMode)
        {
            try
            {
                File file = ApplicationData.getSharedInstance().getDebugLogFile();

                // The file is never created here, so messages are not written to a file that does
                // not exist yet.
                if (file == null || !file.exists())
                    return;

                //true = append file
                FileOutputStream fileOutputStream = new FileOutputStream(file, true);
                // Closing the writer, also on an exception, closes the underlying stream.
                try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream)) {
                    outputStreamWriter.write("\n" + message + "\n");

                    outputStreamWriter.flush();
                }

            } catch (Exception e)
            {
                // Any I/O failure is caught and printed, so logging never throws into the caller.
                e.printStackTrace();
                System.out.println("StockAnalyzer Debug Exception in println :  " + e.getLocalizedMessage());
            }
        }
    }

    public static void printArray(Object[] items) {
         // Ignores file-log mode and prints one line per element to System.out; a null array
         // throws NullPointerException.
         if (!isProductionMode) {
            for (Object object : items)
                System.out.println("" + object);
        }
    }


}
