/*
 * Downloads one URL off the UI thread and hands the result on. A caller builds it with the URL and
 * request type, sets delegate and extraInfo, and executes it with the URL to fetch; progress goes
 * to percentageDownloadCompleted, and onPostExecute reports a timeout or bad status before always
 * starting ParseAndStoreTask with this task.
 */
package com.nortevia.network;

import android.os.AsyncTask;

import com.nortevia.data.AppConstant;
import com.nortevia.data.AppConstant.HttpRequestType;
import com.nortevia.parser.ParseAndStoreTask;
import com.nortevia.stockanalyzer.StockAnalyzer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Fetches one URL in the background. A CheckForUpdate request posts the app's package and keeps
 * the answer as its response content; the others save the body to LocalFileManager's file for the
 * URL. Either way, success or not, ParseAndStoreTask then parses and tells the delegate.
 */
public class RequestTask extends AsyncTask<String, Integer, Integer> {

    /**
     * Lies outside the HTTP status range so onPostExecute can tell a timeout apart; any other
     * exception before a status arrives leaves the code at 0, which reaches codeError as 0.
     */
    private static final int TIMED_OUT = -1;

    public RequestTaskDelegate delegate;
    private String requestURL;
    private HttpRequestType currentRequest;
    private Object extraInfo;
    private String responseContent = "";

    public RequestTask(String url, HttpRequestType requestType) {
        this.requestURL = url;
        this.currentRequest = requestType;
    }

    @Override
    protected Integer doInBackground(String... urls) {
        LocalFileManager fileManager = LocalFileManager.sharedFileManager(null);
        // Passing true deletes the previous response file, so a failed fetch never leaves an old
        // body for the parser.
        File responseFile = new File(fileManager.getAbsolutePathForURL(requestURL, true));
        int responseCode = 0;
        try {
            // urls[0] is what is fetched, while requestURL only names the file;
            // FavouriteStockActivity passes the same string for both.
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(AppConstant.CONNECTION_TIMEOUT);
            connection.setReadTimeout(AppConstant.CONNECTION_TIMEOUT);
            if (currentRequest == HttpRequestType.CheckForUpdate) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(String.format(AppConstant.POST_LATEST_APPLICATION_REQ,
                        StockAnalyzer.getAppContext().getPackageName(), AppConstant.DEFAULT_APP_LNG).getBytes("UTF-8"));
                outputStream.close();
            }
            responseCode = connection.getResponseCode();
            // A non-OK status returns before anything is written, and the file was already removed
            // above.
            if (responseCode != HttpURLConnection.HTTP_OK)
                return responseCode;

            // getContentLength gives -1 when the length is unknown, and then no progress is
            // published.
            int contentLength = connection.getContentLength();
            InputStream inputStream = connection.getInputStream();
            OutputStream outputStream = (currentRequest == HttpRequestType.CheckForUpdate)
                    ? new ByteArrayOutputStream() : new FileOutputStream(responseFile);
            byte[] buffer = new byte[8192];
            int totalRead = 0;
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
                totalRead += bytesRead;
                // Example: 4096 of 16384 bytes gives 4096 * 100 / 16384 = 25 percent; integer
                // division rounds down.
                if (contentLength > 0)
                    publishProgress(totalRead * 100 / contentLength);
            }
            outputStream.close();
            inputStream.close();
            // Only a CheckForUpdate body is decoded into responseContent; every other body stays
            // in the file.
            if (outputStream instanceof ByteArrayOutputStream)
                responseContent = ((ByteArrayOutputStream) outputStream).toString("UTF-8");
        } catch (SocketTimeoutException e) {
            responseCode = TIMED_OUT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After a timeout or a failed connection the code is not 200, and any partial file is
        // removed.
        if (responseCode != HttpURLConnection.HTTP_OK)
            responseFile.delete();
        return responseCode;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (delegate != null)
            delegate.percentageDownloadCompleted(values[0], extraInfo);
    }

    @Override
    protected void onPostExecute(Integer responseCode) {
        if (delegate != null && responseCode == TIMED_OUT)
            delegate.timeOut();
        else if (delegate != null && responseCode != HttpURLConnection.HTTP_OK)
            delegate.codeError(responseCode);
        // Runs after the delegate callbacks whatever the outcome, on the thread pool, so parsing
        // stays off the UI thread.
        new ParseAndStoreTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public HttpRequestType getCurrentRequest() {
        return currentRequest;
    }

    public String getRequestURL() {
        return requestURL;
    }

    public Object getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Object extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getResponseContent() {
        return responseContent;
    }

    public RequestTaskDelegate getDelegate() {
        return delegate;
    }
}
