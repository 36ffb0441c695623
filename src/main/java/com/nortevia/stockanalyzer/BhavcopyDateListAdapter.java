/*
 * Feeds a RecyclerView one row per DownloadedDate from the list passed in, showing the date text
 * and showing the download icon only for dates whose download status is false. Every row view
 * shares the single click listener given to the constructor. Each bind stores the row position as
 * the view's tag, so that listener can find which date was tapped.
 */
package com.nortevia.stockanalyzer;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevia.data.DownloadedDate;

import java.util.ArrayList;

public class BhavcopyDateListAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied, so the owner changes this list and then calls a notify method
     * to refresh the rows.
     */
    private ArrayList<DownloadedDate> values;

    private View.OnClickListener listener;

    private String[]  trendsValue = {"NEGATIVE", "NONE", "POSITIVE"};


    public BhavcopyDateListAdapter(ArrayList<DownloadedDate> myDataset, View.OnClickListener l) {
        values = myDataset;
        listener = l;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private View layout;
        private TextView txtHeader;
        private ImageView btnDownload;

        public MyViewHolder(View v) {
            super(v);
            layout = v;

            txtHeader = layout.findViewById(R.id.firstLine);
            btnDownload = layout.findViewById(R.id.btnDownload);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_cell, parent, false);
        v.setOnClickListener(listener);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder holderView = (MyViewHolder) holder;
        DownloadedDate single = values.get(position);
        holderView.txtHeader.setText(single.getDownloadDate());
        if (single.isDownloadStatus()) {
            // INVISIBLE rather than GONE keeps the row's layout the same whether or not the icon
            // shows.
            holderView.btnDownload.setVisibility(View.INVISIBLE);
        } else {
            holderView.btnDownload.setVisibility(View.VISIBLE);
        }
        // Stored as a boxed Integer; the click handler casts it back to int to index the same
        // list.
        holderView.layout.setTag(position);
    }



    @Override
    public int getItemCount() {
        return values.size();
    }

}
