/*
 * Shows the favourite stocks in a searchable list and refreshes their analysis each time the
 * screen returns. onResume reads new prices through ApplicationData, analyses favourites that have
 * prices but no close price yet, and re-applies the current query; searchList rebuilds the
 * displayed copy from the shared favourites. Taps and the startup update check go out as
 * RequestTasks with this activity as delegate, and backgroundActivityComp turns their results into
 * alerts.
 */
package com.nortevia.stockanalyzer;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.nortevia.data.AppConstant;
import com.nortevia.data.ApplicationData;
import com.nortevia.data.Stock;
import com.nortevia.interfaces.SearchListInterface;
import com.nortevia.network.RequestTask;
import com.nortevia.network.RequestTaskDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

/**
 * The main screen: the favourite stocks with their daily, weekly and monthly trends. A tap on a
 * stock fetches its live price, and on create the app checks for a newer version.
 */
public class FavouriteStockActivity extends PermissionRequestActivity
        implements View.OnClickListener, SearchListInterface, RequestTaskDelegate {

    private ApplicationData appData;
    /**
     * The filtered, sorted copy the adapter shows; searchList clears and refills it in place so
     * the adapter keeps the same list object.
     */
    private ArrayList<Stock> stockList = new ArrayList<>();
    private RecyclerView.Adapter mAdapter;
    /**
     * The last query, kept so onResume can filter again after favourites change in other screens.
     */
    private String query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);
        appData = ApplicationData.getSharedInstance();
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.app_name));

        RecyclerView listView = findViewById(R.id.contentList);
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        listView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new StockListAdapter(stockList, this);
        listView.setAdapter(mAdapter);
        setSearchListInterface(this);

        if (appData.isNetworkAvailable())
            sendRequest(AppConstant.LATEST_APPLICATION_URL, AppConstant.HttpRequestType.CheckForUpdate, null);
    }

    /**
     * Favourites and prices change in the other screens, so each time the screen shows, the new
     * prices are read and the favourites not analysed yet (close price 0) are analysed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        appData.readFavoriteStockPrices();
        for (Stock stock : appData.getFavStocks()) {
            // A favourite without prices is skipped, and one already analysed has a non-zero close
            // price and is left alone. Candles are built before the trends, and the trends before
            // the target, since the target levels depend on the trends agreeing.
            if (stock.getDailyValues().size() > 0 && stock.getClosePrice() == 0) {
                stock.generateWeeklyMonthlyCandles();
                stock.processDailyTrendFromStart();
                stock.processWeeklyTrendFromStart();
                stock.processMonthlyTrendFromStart();
                stock.analyzeIntradayStockTarget();
            }
        }
        // Re-applies the stored query so the list reflects favourites added or removed elsewhere.
        searchList(query);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        setSearchView(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings)
            startActivity(new Intent(this, SettingActivity.class));
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the favourites whose code or name holds the query; an empty query lists them all.
     */
    @Override
    public void searchList(String query) {
        this.query = query;
        stockList.clear();
        // Pattern.quote makes the query literal, so characters such as '.' or '(' match
        // themselves; an empty query gives a pattern that matches every stock.
        Pattern pattern = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
        for (Stock stock : appData.getFavStocks()) {
            if (pattern.matcher(stock.getCode()).find() || pattern.matcher(stock.getCompanyName()).find())
                stockList.add(stock);
        }
        Collections.sort(stockList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // The row view's tag is read as its position in stockList, the displayed copy, not in the
        // full favourites list.
        Stock stock = stockList.get((int) view.getTag());
        // The stock is attached as extraInfo; backgroundActivityComp casts its last argument to
        // Stock for this request type.
        sendRequest(String.format(AppConstant.NSE_STOCK_LIVEPRICE_URL, stock.getCode()),
                AppConstant.HttpRequestType.NSELivePriceRequest, stock);
    }

    private void sendRequest(String url, AppConstant.HttpRequestType requestType, Object extraInfo) {
        RequestTask requestTask = new RequestTask(url, requestType);
        requestTask.setExtraInfo(extraInfo);
        requestTask.delegate = this;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    @Override
    public void backgroundActivityComp(String requestURL, AppConstant.HttpRequestType requestType, Object bytes) {
        if (requestType == AppConstant.HttpRequestType.NSELivePriceRequest) {
            Stock stock = (Stock) bytes;
            appData.showUserAlert(this, stock.getCompanyName(), getString(R.string.alert_body_live_price,
                    format(stock.getLastTradedPrice()), format(stock.getOpenPrice()), format(stock.getDayHighPrice()),
                    format(stock.getDayLowPrice()), format(stock.getpChange()), format(stock.getSupportPrice()),
                    format(stock.getPriceLevel1()), format(stock.getPriceLevel2())), null);
        } else if (appData.getResponseCode() == AppConstant.HTTPResponseCode.UpdateAvailable) {
            // Any other request type shows an alert only when the response code was set to
            // UpdateAvailable.
            appData.showUserAlert(this, getString(R.string.alert_title_message),
                    getString(R.string.alert_body_update_available, appData.latestAppVersion), null);
        }
    }

    private String format(double value) {
        // Uses the shared AppConstant.numberFormat, so every value in the alert is formatted
        // alike.
        return AppConstant.numberFormat.format(value);
    }

    /**
     * Timeouts and HTTP errors are ignored on this screen; no message is shown.
     */
    @Override
    public void timeOut() {
    }

    @Override
    public void codeError(int errorCode) {
    }

    @Override
    public void percentageDownloadCompleted(int percentage, Object data) {
    }
}
