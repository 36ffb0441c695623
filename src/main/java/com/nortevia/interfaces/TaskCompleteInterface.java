package com.nortevia.interfaces;

import android.net.Uri;

/**
 * Told when a background task ends, with the Uri of the file it made, or null.
 */
public interface TaskCompleteInterface {
    void taskCompleted(Uri uri);
}
