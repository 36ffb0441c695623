/*
 * Lists the trading dates held by the shared ApplicationData and downloads the daily price archive
 * for dates not yet fetched, one request at a time. A tap on a row fetches that date alone, while
 * the download-all menu action walks the list. Each finished request calls backgroundActivityComp,
 * which refreshes the list and calls startAllContentDownload again to pick the next pending date.
 * currentDownloadIndex carries the position between these calls, and once the walk passes the end
 * of the list an equity list request is sent if a new stock has been listed. While a request runs,
 * an overlay shows and the window ignores touches.
 */
package com.nortevia.stockanalyzer;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortevia.data.AppConstant;
import com.nortevia.data.AppDebugLog;
import com.nortevia.data.ApplicationData;
import com.nortevia.data.DownloadedDate;
import com.nortevia.network.RequestTask;
import com.nortevia.network.RequestTaskDelegate;

import java.io.File;
import java.text.ParseException;
import java.util.Date;

public class BhavcopyDownloadDateActivity extends AppCompatActivity
        implements View.OnClickListener, RequestTaskDelegate {

    private Toolbar toolbar;
    private RecyclerView listView;
    private RecyclerView.Adapter mAdapter;

    private View loadingContainer;
    private ProgressBar progress;
    private TextView txtLoading;
    private ApplicationData appData;
    private String path;
    /**
     * -1 means no walk has started; startAllContentDownload turns it into 0 on its first call and
     * adds one on each later call.
     */
    int currentDownloadIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        toolbar = findViewById(R.id.toolbar);
        listView = findViewById(R.id.contentList);
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        loadingContainer = findViewById(R.id.containerProgress);
        progress=findViewById(R.id.progress);
        txtLoading=findViewById(R.id.txtDownloadingMessage);
        txtLoading.setText("");
        // Starts with the overlay hidden and touches allowed, since no request is running yet.
        cancelProgressDialog();

        setSupportActionBar(toolbar);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(linearLayoutManager);

        initialize();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void initialize() {

        setToolbar();

        currentDownloadIndex = -1;

        appData = ApplicationData.getSharedInstance();
        mAdapter = new BhavcopyDateListAdapter(appData.getDownloadDateList(), this);
        listView.setAdapter(mAdapter);

        path =  appData.getDocDirectory().getAbsolutePath() + File.separator
                + AppConstant.NSE_STOCK_NAMES_CSV_FILE;

        mAdapter.notifyDataSetChanged();
    }

    private void setToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.title_download_screen));
        Drawable homeIcon = ContextCompat.getDrawable(this, R.drawable.icon_back);
        toolbar.setNavigationIcon(homeIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_download, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.btn_download_all:
                // Resetting to -1 makes the walk restart at the first row rather than after the
                // last row handled.
                currentDownloadIndex = -1;
                startAllContentDownload();
                break;

            case R.id.button:
                // As for a tapped date, the walk that its completion starts finds no pending date.
                currentDownloadIndex = appData.getDownloadDateList().size();
                sendStockNameRequest();
                break;

            default:
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Setting the index to the list size means that when this single request completes and
        // startAllContentDownload adds one, the loop finds nothing and no further dates are
        // chained; only the equity list check can still fire.
        currentDownloadIndex = appData.getDownloadDateList().size();
        int position = (int) view.getTag();
        DownloadedDate date = appData.getDownloadDateList().get(position);

        // Only pending dates are requested. If the stored date text fails to parse, the error is
        // printed and nothing is sent, but the row is still refreshed below.
        if (!date.isDownloadStatus()) {
            try {
                sendBhavCopyContentRequest(AppConstant.stockDateFormat.parse(date.getDownloadDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        mAdapter.notifyItemChanged(position);
    }

    private void sendStockNameRequest() {

        ApplicationData appData = ApplicationData.getSharedInstance();
        boolean isNetwork = appData.isNetworkAvailable();
        if (isNetwork) {
            txtLoading.setText(R.string.alert_title_loading);
            RequestTask downloadTask = new RequestTask(AppConstant.NSE_STOCK_NAMES_URL, AppConstant.HttpRequestType.EQUITYCsvFile);
            downloadTask.delegate = this;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The thread pool executor lets this task run beside other AsyncTasks instead of
                // queuing behind them on the default serial executor.
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppConstant.NSE_STOCK_NAMES_URL);
            } else {
                downloadTask.execute(AppConstant.NSE_STOCK_NAMES_URL);
            }
            showProgressDialog();
        }
    }

    private void startAllContentDownload() {

        if (currentDownloadIndex < 0) {
            currentDownloadIndex = 0;
        } else {
            currentDownloadIndex = currentDownloadIndex + 1;
        }


        AppDebugLog.println("currentDownloadIndex : " + currentDownloadIndex + " : " + appData.getDownloadDateList().size() + " : " + appData.isNewStockListed());

        // Scrolls only when the index is a valid row, because after the last row the index can be
        // past the end.
        if (mAdapter.getItemCount() > currentDownloadIndex) {
            listView.smoothScrollToPosition(currentDownloadIndex);
        }

        // Searches forward from the index for the first date not yet downloaded, records its
        // position and sends one request; the next step happens only when that request completes.
        // Example: with rows 0 to 4 where rows 0 and 1 are done, a walk starting at 0 sends row 2
        // and sets the index to 2, and its completion restarts the search at 3.
        for (int index = currentDownloadIndex; index < appData.getDownloadDateList().size(); index++) {
            DownloadedDate date = appData.getDownloadDateList().get(index);
            if (!date.isDownloadStatus()) {
                currentDownloadIndex = index;
                sendBhavCopyContentRequest(appData.getDateFromDateString(AppConstant.stockDateFormat, date.getDownloadDate()));
                return;
            }
        }

        // Reached only when no pending date remains. The flag is cleared before sending, so when
        // the equity request completes and comes back here, it does not send that request again.
        if (currentDownloadIndex >= appData.getDownloadDateList().size() && appData.isNewStockListed()) {
            AppDebugLog.println("Sending Equity List Request");
            appData.setNewStockListed(false);
            sendStockNameRequest();
        }
    }

    private void sendBhavCopyContentRequest(Date date) {
        ApplicationData appData = ApplicationData.getSharedInstance();
        boolean isNetwork = appData.isNetworkAvailable();
        String nseBhavCopyPastDataURL = getBhavCopyURL(date);
        AppDebugLog.println("nseBhavCopyPastDataURL : " + nseBhavCopyPastDataURL);
        // With no network nothing is sent and no completion arrives, so a download-all walk stops
        // at this date.
        if (isNetwork) {
            String dateStr = appData.getDateStringFromDate(AppConstant.stockDateFormat, date);
            txtLoading.setText("Downloading price - " + dateStr);
            appData.generateNewDownloadDate(date);
            RequestTask downloadTask = new RequestTask(nseBhavCopyPastDataURL, AppConstant.HttpRequestType.NSEBhavCopyRequest);
            downloadTask.delegate = this;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, nseBhavCopyPastDataURL);
            } else {
                downloadTask.execute(nseBhavCopyPastDataURL);
            }
            // The overlay stays up until backgroundActivityComp hides it.
            showProgressDialog();
        }
    }

    @Override
    public void timeOut() {

    }

    @Override
    public void codeError(int errorCode) {

    }

    @Override
    public void percentageDownloadCompleted(int percentage, Object data) {

    }

    private String getBhavCopyURL(Date date) {
        String year = (String) DateFormat.format("yyyy", date); //2013
        String monthNumber = (String) DateFormat.format("MM", date); //06
        // The month number 1 to 12 picks entry mm - 1 of the months resource array; for a June
        // date, "06" gives 6 and index 5.
        int mm = Integer.parseInt(monthNumber);
        String month = getResources().getStringArray(R.array.months)[mm - 1];
        String dd = (String) DateFormat.format("dd", date);

        // The month text and year appear twice: once as folders in the path and once inside the
        // zip file name, after the two-digit day.
        return String.format(AppConstant.NSE_BHAVCOPY_URL,
                year, month, dd, month, year);
    }

    @Override
    public void backgroundActivityComp(String requestURL, AppConstant.HttpRequestType requestType, Object bytes) {
        // Runs for both the price and the equity list requests. Either way it hides the overlay,
        // redraws rows whose status may have changed and moves the walk forward.
        cancelProgressDialog();
        mAdapter.notifyDataSetChanged();
        startAllContentDownload();
    }

    public void showProgressDialog() {
        loadingContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
        // FLAG_NOT_TOUCHABLE stops touch input to the window, so no second request can be started
        // mid-download; cancelProgressDialog must clear it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void cancelProgressDialog() {
        loadingContainer.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        txtLoading.setText("");
    }

}
