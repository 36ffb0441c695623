package com.nortevia.network;

import com.nortevia.data.AppConstant;

/**
 * Receives the progress and outcome of a RequestTask on the UI thread.
 */
public interface RequestTaskDelegate {
    void timeOut();

    void codeError(int errorCode);

    void percentageDownloadCompleted(int percentage, Object data);

    void backgroundActivityComp(String requestURL, AppConstant.HttpRequestType requestType, Object bytes);
}
