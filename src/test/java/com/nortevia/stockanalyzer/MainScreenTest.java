/*
 * Checks the favourites screen, reached the way a user reaches it: terms accepted, every date
 * downloaded, one more favourite without prices, permissions granted and the splash waited out.
 * Rows are compared as joined texts from AppTestHelper.text, so each expected string is the stock
 * name, then the trend line built by trends(). The tests also cover search, opening settings, the
 * live-price alert for a tapped row and the update announcement.
 */
package com.nortevia.stockanalyzer;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.nortevia.stockanalyzer.AppTestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevia.data.AppConstant;
import com.nortevia.parser.ParseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Text of a row's trend view in daily, weekly, monthly order. A favourite with no prices shows
     * NONE three times.
     */
    private static String trends(String daily, String weekly, String monthly) {
        return "TREND ### Daily : " + daily + " Weekly : " + weekly + " Monthly : " + monthly;
    }

    /** Sets the app up as a user does (terms, all downloads, one more favourite that has no prices) and starts it. */
    private static FavouriteStockActivity startMainScreen() {
        appData().setTermsAccepted(true);
        downloadAll();
        addStock("HDFCBANK", "HDFC Bank Limited", true);
        // A result of 0 is PERMISSION_GRANTED, so every requested permission is granted before the
        // splash opens the next screen.
        return (FavouriteStockActivity) answerPermissions(launch(), 0);
    }

    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list))
            texts.add(text(row));
        return texts;
    }

    private static View row(RecyclerView list, String name) {
        // get() throws when no row text starts with name, which fails the test.
        return rows(list).stream().filter(row -> text(row).startsWith(name)).findFirst().get();
    }

    private static String shownAlert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Empty instead of null when no alert exists, so waitFor can poll it with startsWith or
        // equals.
        return alert == null ? "" : shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage();
    }

    @Test
    public void listsTheFavouritesWithTheirTrends() {
        FavouriteStockActivity main = startMainScreen();
        RecyclerView list = main.findViewById(R.id.contentList);
        // HDFCBANK was added after the downloads, so it has no prices and shows NONE for all three
        // trends.
        assertEquals(Arrays.asList("HDFC Bank Limited | " + trends("NONE", "NONE", "NONE"),
                "Infosys Limited | " + trends("NEGATIVE", "POSITIVE", "POSITIVE"),
                "Reliance Industries Limited | " + trends("POSITIVE", "POSITIVE", "POSITIVE"),
                "Tata Consultancy Services Limited | " + trends("NEGATIVE", "NEGATIVE", "NEGATIVE")), texts(list));

        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingActivity settings = next(main);
        shadowOf((ListView) settings.findViewById(R.id.listview)).performItemClick(SettingActivity.FAVOURITE);
        FavouriteActivity favourites = next(settings);
        // Stars the stock on the favourites screen, then closes that screen and settings to come
        // back to main.
        row(favourites.findViewById(R.id.contentList), "Acme").findViewById(R.id.blank_star).performClick();
        favourites.finish();
        settings.onBackPressed();
        // onResume is called directly, so the new first row shows that the list reloads favourites
        // on resume.
        getInstrumentation().callActivityOnResume(main);
        assertEquals("Acme Industries Limited | " + trends("POSITIVE", "POSITIVE", "POSITIVE"), texts(list).get(0));
    }

    @Test
    public void searchNarrowsTheListAndSettingsOpens() {
        FavouriteStockActivity main = startMainScreen();
        RecyclerView list = main.findViewById(R.id.contentList);
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // "tcs" is not contained in the stock's name, so this match must come from its code,
        // ignoring case.
        search.setQuery("tcs", false);
        assertEquals(0xFFFFFFFF, ((TextView) search.findViewById(R.id.search_src_text)).getCurrentTextColor());
        assertEquals("Tata Consultancy Services Limited | " + trends("NEGATIVE", "NEGATIVE", "NEGATIVE"), texts(list).get(0));
        search.setQuery("BANK", false);
        assertEquals(Arrays.asList("HDFC Bank Limited | " + trends("NONE", "NONE", "NONE")), texts(list));
        search.setQuery("", false);
        // An empty query brings back all four favourites.
        assertEquals(4, texts(list).size());

        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertTrue(next(main) instanceof SettingActivity);
    }

    @Test
    public void aTapShowsTheLivePriceWithSupportAndTargets() {
        FavouriteStockActivity main = startMainScreen();
        row(main.findViewById(R.id.contentList), "Reliance").performClick();
        // The live price is fetched in the background, so the alert is awaited. Its message lists
        // price, open, high, low, change, support and two targets, one to a line.
        waitFor(() -> shownAlert().startsWith("Reliance"));
        assertEquals("Reliance Industries Limited: Last traded price: 1601\nOpen: 1585\nDay high: 1610\nDay low: 1580\n"
                + "Change: " + AppConstant.numberFormat.format(0.95) + "%\nSupport price: 1585\nTarget 1: 1613.3\nTarget 2: 1626.7",
                shownAlert());
    }

    @Test
    public void anAvailableUpdateIsAnnouncedAndNoneIsNot() {
        appData().setTermsAccepted(true);
        appData().setStartDate(START_DATE);
        addStock("TCS", "Tata Consultancy Services Limited", true);
        FavouriteStockActivity main = (FavouriteStockActivity) answerPermissions(launch(), 0);
        // Only TCS is a favourite here. The update check made at launch answers with version 1.1,
        // which raises this alert.
        waitFor(() -> shownAlert().equals("Message: Version 1.1 of the app is available."));

        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // A no-update answer, sent through the same completion callback, must not raise a new
        // dialog; assertSame shows the latest one is unchanged.
        ParseManager.parseCheckForUpdateResponse("{\"code\": 7}", null);
        main.backgroundActivityComp("", AppConstant.HttpRequestType.CheckForUpdate, null);
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }
}
