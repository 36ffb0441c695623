/*
 * Shows the stocks from the shared ApplicationData with a star per row for marking favourites, a
 * toolbar search that narrows the list, and a menu checkbox that sets or clears the favourite flag
 * on every listed stock. stockList is the same list object the inner FavouriteAdapter displays, so
 * processStock and processStockSearch refill it in place and then notify the adapter. Every change
 * to a favourite flag is written back through appData.updateStock. favStocks holds the stocks
 * starred while this screen is open and decides the checkbox icon.
 */
package com.nortevia.stockanalyzer;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.nortevia.customviews.CustomTextView;
import com.nortevia.data.ApplicationData;
import com.nortevia.data.Stock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class FavouriteActivity extends PermissionRequestActivity implements View.OnClickListener, MenuItem.OnActionExpandListener {

    /**
     * Starts empty each time the screen opens, whatever flags the stocks already carry; only the
     * checkbox action and star taps fill it.
     */
    private ArrayList<Stock> favStocks;
    private ArrayList<Stock> stockList;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;

    private Menu menu;
    private MenuItem btnCheckBox;

    /**
     * Select-all state toggled by the checkbox menu item; it starts false, so the first tap marks
     * everything.
     */
    private boolean isSelected;
    private ApplicationData appData;

    private Button button;

    private SearchView searchView;

    private Date lastProcessDate;
    private String[] months;

    private Calendar processingCalender;

    /**
     * Used only as the loop counter of the select-all action.
     */
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);

        recyclerView = findViewById(R.id.contentList);
        toolbar = findViewById(R.id.toolbar);

        initialize();
    }

    private void initialize() {
        setToolbar();
        appData = ApplicationData.getSharedInstance();

        isSelected = false;

        months = getResources().getStringArray(R.array.months);
        lastProcessDate = null;

        processingCalender = Calendar.getInstance();

        favStocks = new ArrayList<>();

        stockList = new ArrayList<>();
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps this list by reference, so replacing stockList with a new list would
        // leave the adapter showing the old one.
        mAdapter = new FavouriteAdapter(stockList, this);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        processStock();
    }

    private void setToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Favourite");
        Drawable homeIcon = ContextCompat.getDrawable(this, R.drawable.icon_back);
        homeIcon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(homeIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeScreen();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.favourite_offering, menu);
        // starClicked sets this item's icon, so it relies on the menu having been created first.
        btnCheckBox = menu.findItem(R.id.checkbox);

        MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setOnActionExpandListener(this);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s)
            {
                // Submitting the query folds the search view back to its icon; returning false
                // leaves the view's default handling in place.
                if (!searchView.isIconified())
                {
                    searchView.setIconified(true);
                }
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s)
            {
                // Filters on every keystroke, so the list follows the text as it is typed.
                processStockSearch(s);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }


    private void setItemsVisibility(Menu menu, MenuItem exception, boolean visible) {
        for (int i=0; i<menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            if (item != exception) item.setVisible(visible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Select-all applies to whatever stockList holds, which is only the matches while a search
        // is active.
        if (id == R.id.checkbox) {
            isSelected = !isSelected;

            // favStocks is rebuilt from scratch: it holds all listed stocks when selecting and
            // none when clearing.
            favStocks.clear();
            if (isSelected) {
                favStocks.addAll(stockList);
                item.setIcon(ContextCompat.getDrawable(this, R.drawable.icon_checked));
            } else {
                item.setIcon(ContextCompat.getDrawable(this, R.drawable.icon_un_checked));
            }

            // Each stock is saved one by one through updateStock, followed by a single refresh of
            // the whole list.
            for(currentIndex = 0; currentIndex < stockList.size(); currentIndex++) {
                Stock stock = stockList.get(currentIndex);
                stock.setFavorite(isSelected);
                appData.updateStock(stock);
            }
            mAdapter.notifyDataSetChanged();

        }

        return super.onOptionsItemSelected(item);
    }



    private void closeScreen() {
        finish();
    }

    @Override
    public void onClick(View view) {
        // Only the star image is handled here; row clicks also reach this method through the
        // adapter but fall to the default branch.
        switch (view.getId()) {
            case R.id.blank_star:
                starClicked(view);
                break;
            default:
                break;
        }

    }

    private void starClicked(View view) {

        // The tag is the Stock object set in onBindViewHolder, not a position, so the toggle acts
        // on the model directly even when a search has changed which rows are shown.
        Stock stock = (Stock) view.getTag();
        stock.setFavorite(!stock.isFavorite());

        // Unstarring any stock unchecks the select-all icon. Starring checks it only when
        // favStocks is as large as the shown list: with three stocks listed, starring each in turn
        // brings favStocks to three and shows the checked icon.
        if (!stock.isFavorite()) {
            if (favStocks.contains(stock)) {
                favStocks.remove(stock);
            }
            btnCheckBox.setIcon(R.drawable.icon_un_checked);
            isSelected = false;
        } else {
            if (!favStocks.contains(stock)) {
                favStocks.add(stock);
            }

            if (favStocks.size() == stockList.size()) {
                btnCheckBox.setIcon(R.drawable.icon_checked);
                isSelected = true;
            }
        }

        appData.updateStock(stock);
        mAdapter.notifyDataSetChanged();
    }

    private void processStockSearch(String query) {
        // An empty query restores the full list through processStock.
        if (query.length() > 0) {
            ArrayList<Stock> stocks = appData.getStockList();

            stockList.clear();

            // Pattern.quote makes the query match as literal text, so a typed dot or bracket is
            // not read as regex syntax, and CASE_INSENSITIVE matches in any case. For example,
            // "tc" keeps a stock whose code is "TCS" as well as any stock whose name contains
            // "tc".
            query = query.toLowerCase();

            for(Stock stock : stocks) {
                String code = stock.getCode();
                String name = stock.getCompanyName();
                // Null or empty codes and names are skipped before matching; a stock is kept if
                // either field contains the query.
                if ((code != null && code.length() > 0 &&
                        Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE).matcher(code).find()) ||
                        (name != null && name.length() > 0 &&
                                Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE).matcher(name).find())) {
                    stockList.add(stock);
                }
            }
            mAdapter.notifyDataSetChanged();
        } else {
            processStock();
        }

    }

    private void processStock() {

        stockList.clear();

        // Copies the stocks into the shared list rather than adopting appData's list, so clearing
        // it for a search never empties the stored list.
        for(Stock stock :  appData.getStockList()) {

            stockList.add(stock);
        }

        mAdapter.notifyDataSetChanged();
    }


    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Returning true allows the search item to expand and to collapse.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        return true;
    }

    /**
     * Binds stockList rows to the favourite cell layout, showing the company name and a filled or
     * empty star taken from the stock's flag.
     */
    public class FavouriteAdapter extends RecyclerView.Adapter {

        private ArrayList<Stock> values;

        private View.OnClickListener listener;

        private String[]  trendsValue = {"NEGATIVE", "NONE", "POSITIVE"};


        public FavouriteAdapter(ArrayList<Stock> myDataset, View.OnClickListener l) {
            values = myDataset;
            listener = l;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_favourite_stock, parent, false);
            v.setOnClickListener(listener);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MyViewHolder holderView = (MyViewHolder) holder;
            Stock model = values.get(position);
            holderView.txtHeader.setText(model.getCompanyName());
            // Row views carry their position as tag, while the star carries the Stock itself for
            // starClicked.
            holderView.layout.setTag(position);

            if (model.isFavorite()) {
                holderView.blank_star.setImageResource(R.drawable.icon_star_filled);
            } else {
                holderView.blank_star.setImageResource(R.drawable.icon_star_normal);
            }

            holderView.blank_star.setTag(model);
            // Tag and listener are set again on every bind because a recycled view is given a
            // different stock each time.
            holderView.blank_star.setOnClickListener(FavouriteActivity.this);
        }



        @Override
        public int getItemCount() {
            return values.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public View layout;
            public CustomTextView txtHeader;
            public ImageView blank_star;

            public MyViewHolder(View v) {
                super(v);
                layout = v;

                txtHeader = layout.findViewById(R.id.txtHeader);
                blank_star = layout.findViewById(R.id.blank_star);

            }
        }
    }
}
