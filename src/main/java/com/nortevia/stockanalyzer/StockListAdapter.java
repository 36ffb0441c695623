/*
 * RecyclerView adapter that lists stocks, one row per Stock, showing the company name and a line
 * of daily, weekly and monthly trends. All rows share a single click listener supplied by the
 * caller. Each bound row's view carries its position as a tag, so that listener can find the
 * stock.
 */
package com.nortevia.stockanalyzer;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevia.data.Stock;

import java.util.ArrayList;

public class StockListAdapter extends RecyclerView.Adapter {
    private ArrayList<Stock> values;
    private View.OnClickListener listener;
    /**
     * Indexed by trend + 1, so a trend of -1 gives NEGATIVE, 0 gives NONE and 1 gives POSITIVE.
     * Other trend values lie outside the three entries.
     */
    private String[] trendsValue = {"NEGATIVE", "NONE", "POSITIVE"};

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtHeader;
        public TextView txtFooter;
        public View layout;

        public MyViewHolder(View v) {
            super(v);
            layout = v;
            txtHeader = v.findViewById(R.id.firstLine);
            txtFooter = v.findViewById(R.id.secondLine);
        }
    }

    public StockListAdapter(ArrayList<Stock> myDataset, View.OnClickListener listener) {
        // The caller's list is kept by reference, so changes to it show once the adapter is
        // notified.
        values = myDataset;
        this.listener = listener;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(
                parent.getContext());
        View v =
                inflater.inflate(R.layout.stock_cell, parent, false);
        // The click listener is set once, at creation, and recycled views keep it.
        v.setOnClickListener(listener);
        return new MyViewHolder(v);


    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast is needed because the adapter extends the raw RecyclerView.Adapter type. For
        // example, a stock with trends 1, 0 and -1 gets a footer reading Daily : POSITIVE, Weekly
        // : NONE and Monthly : NEGATIVE.
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        Stock stockObject = values.get(position);
        myViewHolder.txtHeader.setText(stockObject.getCompanyName());
        myViewHolder.txtFooter.setText("TREND ### Daily : " +
                trendsValue[stockObject.getDailyTrend() + 1] + " " +
                "Weekly : " +
                trendsValue[stockObject.getWeeklyTrend() + 1] + " " +
                "Monthly : " +
                trendsValue[stockObject.getMonthlyTrend() + 1]);
        // The tag is refreshed on every bind, so a recycled view reports its current position to
        // the click listener.
        myViewHolder.layout.setTag(position);
    }

    @Override
    public int getItemCount() {
        return values.size();

    }

}
