/*
 * Settings screen showing a fixed list of options from string-array resources; one row shows the
 * saved start date and edits it through a date picker. The four position constants must match the
 * row order of the setting_listview array, because onItemClick and the adapter compare row
 * positions against them. A picked date is stored through ApplicationData, and then the
 * download-date screen opens. When the screen is launched with the showDatePicker extra, the
 * picker opens at once, and closing the screen moves on to the favourite-stock screen once a start
 * date exists.
 */
package com.nortevia.stockanalyzer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevia.customviews.CustomWebView;
import com.nortevia.data.AppConstant;
import com.nortevia.data.ApplicationData;

import java.util.Calendar;
import java.util.Date;

public class SettingActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Row positions in the list. The setting_icons array must follow the same order as
     * setting_listview.
     */
    public static final int START_DATE = 0;
    public static final int FAVOURITE = 1;
    public static final int CONTENT = 2;
    public static final int ABOUT_US = 3;
    private ApplicationData appData;
    private ListView listView;
    private Toolbar toolbar;
    private SettingsAdapter settingsAdapter;
    private View view;
    private DatePickerDialog datePickerDialog;
    private Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        toolbar = findViewById(R.id.toolbar);
        listView = findViewById(R.id.listview);
        initialize();
    }

    /**
     * Order matters here. setList creates the adapter, whose constructor assigns appData, before
     * showDatePicker reads the saved start date.
     */
    private void initialize() {
        setToolbar();
        setList();
        setListeners();
        // StartUpActivity sends this extra as true when no start date or no favourite stock exists
        // yet.
        boolean state = getIntent().getBooleanExtra("showDatePicker", false);
        if (state)
            showDatePicker();
    }

    private void setToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.title_setting_screen));
        Drawable backImage = ContextCompat.getDrawable(this, R.drawable.icon_back);
        backImage.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(backImage);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });
    }

    private void closeScreen() {
        // The favourite-stock screen follows only when the screen was launched with the picker and
        // a non-empty start date has since been saved. Otherwise the screen just finishes.
        // getStartDate must not return null here, because equalsIgnoreCase is called on it.
        boolean state = getIntent().getBooleanExtra("showDatePicker", false);
        String startDate = appData.getStartDate();
        if (state && !startDate.equalsIgnoreCase("")) {
            Intent mainActivity = new Intent(this, FavouriteStockActivity.class);
            startActivity(mainActivity);
        }
        finish();
    }

    private void setListeners() {
        listView.setOnItemClickListener(this);
    }

    private void setList() {
        // The first call builds and attaches the adapter. Later calls, such as after a new date is
        // picked, only refresh the rows so the start-date row shows the new value.
        if (settingsAdapter == null) {
            settingsAdapter = new SettingsAdapter(this);
            listView.setAdapter(settingsAdapter);
        } else {
            settingsAdapter.notifyDataSetChanged();
        }
    }

    private void showDatePicker() {

        calendar = Calendar.getInstance();
        String startDate = appData.getStartDate();
        Date date;
        // The saved string is parsed with the same AppConstant.stockDateFormat that onDateSet uses
        // to store it, so the picker reopens on the last chosen day.
        if (startDate != null && (startDate.length() > 0))
            date = appData.getDateFromDateString(AppConstant.stockDateFormat, startDate);
        else
            // No start date saved yet: default to yesterday
            date = new Date(System.currentTimeMillis() - 86400000L);
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        datePickerDialog = new DatePickerDialog(this, this, year, month, dayOfMonth);
        // The latest selectable day is 24 hours before now (86,400,000 ms = 24 × 60 × 60 × 1000),
        // so today and future days cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime() - 86400000L);
        datePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Starts from the current moment and replaces only the date fields, so the time of day
        // stays the current one. Month is zero-based in both Calendar and DatePicker, so it is
        // copied unchanged.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        Date date = calendar.getTime();
        String strDate = appData.getDateStringFromDate(AppConstant.stockDateFormat, date);
        appData.setStartDate(strDate);
        // The list is refreshed before the download-date screen opens. This screen stays on the
        // back stack because it does not finish.
        setList();

        Intent startBhavcopy = new Intent(this, BhavcopyDownloadDateActivity.class);
        startActivity(startBhavcopy);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Positions that match none of the four constants are ignored.
        switch (position) {
            case START_DATE:
                showDatePicker();
                break;

            case FAVOURITE:
                Intent favouriteActivity = new Intent(this, FavouriteActivity.class);
                startActivity(favouriteActivity);
                break;

            case CONTENT:
                Intent infoActivity = new Intent(this, BhavcopyDownloadDateActivity.class);
                startActivity(infoActivity);
                break;

            case ABOUT_US:
                openAboutUsScreen();
                break;
        }

    }

    private void openAboutUsScreen() {
        Intent customWebViewActivity = new Intent(this, CustomWebView.class);
        // Loads the bundled about page from the app's assets into the web-view screen, passing the
        // title as an extra.
        customWebViewActivity.putExtra("url", "file:///android_asset/about_us.html");
        customWebViewActivity.putExtra("title", getString(R.string.title_about_us));
        startActivity(customWebViewActivity);
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    /**
     * An inner, non-static class, so its constructor can set the enclosing activity's appData.
     * getView then reads appData for icons and the start date.
     */
    public class SettingsAdapter extends BaseAdapter {

        private Activity activity;
        private String[] settingOptions;
        private String[] setting_icons;
        private LayoutInflater inflater;

        public SettingsAdapter(Activity activity) {

            appData = ApplicationData.getSharedInstance();
            this.activity = activity;
            inflater = LayoutInflater.from(activity);
            // Labels and icon names are parallel arrays read by the same index. setting_icons
            // needs at least as many entries as setting_listview, which sets the row count.
            settingOptions = activity.getResources().getStringArray(R.array.setting_listview);
            setting_icons = activity.getResources().getStringArray(R.array.setting_icons);
        }

        public int getCount() {
            return settingOptions.length;
        }

        public Object getItem(int position) {
            return settingOptions[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            CellHolder cellHolder;
            // Recycles rows: a new row is inflated once and its three views are cached in a
            // CellHolder tag, so reused rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.setting_cell, parent, false);
                cellHolder = new CellHolder();
                cellHolder.label = convertView.findViewById(R.id.label);
                cellHolder.value = convertView.findViewById(R.id.value);
                cellHolder.image = convertView.findViewById(R.id.image);
                convertView.setTag(cellHolder);
            } else {
                cellHolder = (CellHolder) convertView.getTag();
            }

            cellHolder.label.setText(settingOptions[position]);
            String image = setting_icons[position];
            // Turns the icon name from the array into a drawable resource id through
            // ApplicationData.
            int resourceID = appData.getResId(image, activity, R.drawable.class);
            cellHolder.image.setImageResource(resourceID);

            // Visibility is set in both branches because a recycled row may earlier have been the
            // start-date row or a different one.
            if (position != START_DATE)
                cellHolder.value.setVisibility(View.GONE);
            else {
                cellHolder.value.setVisibility(View.VISIBLE);
                cellHolder.value.setText(appData.getStartDate());
            }
            return convertView;
        }

        private class CellHolder {
            private TextView label;
            private TextView value;
            private ImageView image;
        }
    }
}
