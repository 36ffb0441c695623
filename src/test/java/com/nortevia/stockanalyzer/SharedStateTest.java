/*
 * Checks state that screens share through ApplicationData and that must outlive restart(). It
 * covers the start date picked in settings and the download dates it yields, favourites starred,
 * toggled all at once or searched, the state left after downloadAll, and AppDebugLog writing to
 * its file. Each test reads the results back through appData() instead of through the screen that
 * made them.
 */
package com.nortevia.stockanalyzer;

import static com.nortevia.stockanalyzer.AppTestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.nortevia.data.AppConstant;
import com.nortevia.data.AppDebugLog;
import com.nortevia.data.DownloadedDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedStateTest {

    @Test
    public void pickedStartDateIsStoredShownAndListedForDownload() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.listview);
        shadowOf(list).performItemClick(SettingActivity.START_DATE);
        // Picks the day, then presses OK on the latest dialog, the one this click opened.
        pickDate(2026, Calendar.DECEMBER, 10);
        assertTrue(appData().getStartDate().equalsIgnoreCase(START_DATE));
        // The settings list's first row shows the stored start date next to its label.
        assertTrue(text(list.getAdapter().getView(0, null, list)).equalsIgnoreCase("Start date | " + START_DATE));

        // Expected rows run from the start date through yesterday, skipping Saturdays and Sundays
        // but not holidays. Example: a Thursday start with yesterday the next Tuesday gives
        // Thursday, Friday, Monday and Tuesday, four rows.
        List<String> weekdays = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.DECEMBER, 10);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        for (; !day.after(yesterday); day.add(Calendar.DAY_OF_MONTH, 1)) {
            if (day.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
                weekdays.add(AppConstant.stockDateFormat.format(day.getTime()));
        }
        // Picking a date makes settings start the download screen, which next() opens.
        BhavcopyDownloadDateActivity download = next(settings);
        List<View> rows = rows(download.findViewById(R.id.contentList));
        assertEquals(weekdays.size(), rows.size());
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(weekdays.get(i), text(rows.get(i)));
            // A fresh start date leaves every listed day pending, with its button shown.
            assertEquals(View.VISIBLE, rows.get(i).findViewById(R.id.btnDownload).getVisibility());
        }

        shadowOf(list).performItemClick(SettingActivity.START_DATE);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Reopened, the picker starts on the stored day and month.
        assertEquals(10, picker.getDatePicker().getDayOfMonth());
        assertEquals(Calendar.DECEMBER, picker.getDatePicker().getMonth());
    }

    @Test
    public void favouritesAreStarredSelectedAndSearched() {
        addStock("TCS", "Tata Consultancy Services Limited", false);
        addStock("INFY", "Infosys Limited", false);
        addStock("RELIANCE", "Reliance Industries Limited", false);
        FavouriteActivity screen = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.contentList);
        List<View> rows = rows(list);
        // Rows keep the order in which the stocks were added, so row 1 is INFY.
        assertEquals("Tata Consultancy Services Limited", text(rows.get(0)));
        assertEquals(3, rows.size());

        rows.get(1).findViewById(R.id.blank_star).performClick();
        // Rows are laid out again after the click, because it redraws the row.
        ImageView star = rows(list).get(1).findViewById(R.id.blank_star);
        assertEquals(R.drawable.icon_star_filled, shadowOf(star.getDrawable()).getCreatedFromResId());
        // After restart() the star is read from storage, not from the view.
        restart();
        assertTrue(appData().getStockForCode("INFY").isFavorite());
        assertFalse(appData().getStockForCode("TCS").isFavorite());

        screen = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        // Each tap of this item sets all three stocks to favourite or clears all of them.
        shadowOf(screen).clickMenuItem(R.id.checkbox);
        assertEquals(3, appData().getFavStocks().size());
        shadowOf(screen).clickMenuItem(R.id.checkbox);
        assertEquals(0, appData().getFavStocks().size());

        list = screen.findViewById(R.id.contentList);
        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.search).getActionView();
        // Neither "tc" nor "INDUSTRIES" is cased as it appears in a name, so search ignores case.
        search.setQuery("tc", false);
        assertEquals("Tata Consultancy Services Limited", text(rows(list).get(0)));
        assertEquals(1, rows(list).size());
        search.setQuery("INDUSTRIES", false);
        assertEquals("Reliance Industries Limited", text(rows(list).get(0)));
        search.setQuery("", false);
        assertEquals(3, rows(list).size());
    }

    @Test
    public void stateSurvivesARestart() {
        appData().setTermsAccepted(true);
        downloadAll();
        restart();
        assertTrue(appData().isTermsAccepted());
        assertTrue(appData().getStartDate().equalsIgnoreCase(START_DATE));
        assertEquals("Acme Industries Limited", appData().getStockForCode("ACMEIND").getCompanyName());
        // After downloadAll three stocks are favourites and keep that across the restart.
        assertEquals(3, appData().getFavStocks().size());
        appData().readFavoriteStockPrices();
        // TCS has one price for each of the five DATA_DAYS.
        assertEquals(5, appData().getStockForCode("TCS").getDailyValues().size());
        for (DownloadedDate date : appData().getDownloadDateList())
            assertEquals(DATA_DAYS.contains(date.getDownloadDate().toUpperCase()), date.isDownloadStatus());
    }

    @Test
    public void fileLoggingAppendsEachMessage() throws Exception {
        AppDebugLog.setFileLogMode(true);
        AppDebugLog.println("first message");
        AppDebugLog.println("second message");
        AppDebugLog.setFileLogMode(false);
        String log = new String(Files.readAllBytes(appData().getDebugLogFile().toPath()));
        // The second message must follow the first in the file, so entries are appended in call
        // order.
        assertTrue(log.contains("first message") && log.indexOf("second message") > log.indexOf("first message"));
    }
}
