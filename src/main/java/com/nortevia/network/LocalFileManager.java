package com.nortevia.network;

import android.content.Context;

import com.nortevia.data.AppConstant;
import com.nortevia.data.ApplicationData;

import java.io.File;

/**
 * Maps each request URL to one file in the app's documents folder, where responses are saved and
 * read back by the parsers.
 */
public class LocalFileManager {

    private static LocalFileManager sharedFileManager;

    public static synchronized LocalFileManager sharedFileManager(Context context) {
        if (sharedFileManager == null)
            sharedFileManager = new LocalFileManager();
        return sharedFileManager;
    }

    /**
     * The file's name is the URL with every character other than a letter or digit made "_".
     */
    public String getAbsolutePathForURL(String url, boolean isNewFile) {
        File file = new File(ApplicationData.getSharedInstance().getDocDirectory(),
                url.replaceAll(AppConstant.SPECIAL_CHARS_VALIDATION, "_"));
        if (isNewFile)
            file.delete();
        return file.getAbsolutePath();
    }

    public void deleteFileForURL(String url) {
        new File(getAbsolutePathForURL(url, false)).delete();
    }
}
