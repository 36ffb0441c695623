package com.nortevia.stockanalyzer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevia.data.ApplicationData;
import com.nortevia.data.Stock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user does, in Robolectric, against the stand-ins that stubs/start.sh runs.
 */
public final class AppTestHelper {

    /** The first day that the NSE stand-in's data holds. */
    public static final String START_DATE = "10DEC2026";
    /** The days that the stand-in has archives of; 17DEC2026 is a holiday to it. */
    public static final List<String> DATA_DAYS = Arrays.asList("10DEC2026", "11DEC2026", "14DEC2026", "15DEC2026", "16DEC2026");

    public static ApplicationData appData() {
        return ApplicationData.getSharedInstance();
    }

    /** Stores a stock as a download and the equity list do. */
    public static Stock addStock(String code, String name, boolean favourite) {
        Stock stock = new Stock();
        stock.setCode(code);
        appData().insertStock(stock);
        stock.setCompanyName(name);
        stock.setFavorite(favourite);
        appData().updateStock(stock);
        return stock;
    }

    /** A new start of the app's process over the same database. */
    public static void restart() {
        ((StockAnalyzer) RuntimeEnvironment.getApplication()).onCreate();
    }

    /** Starts the launcher activity as Android does. */
    public static StartUpActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartUpActivity.class);
        return Robolectric.buildActivity(StartUpActivity.class, intent).setup().get();
    }

    /** Answers the activity's permission request, if it made one, as the user; waits out the splash and opens the next screen. */
    public static Activity answerPermissions(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, result);
            if (result == 0)
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // as the system's answer does, so that the activity may ask again
            ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return next(activity);
    }

    /** Opens the activity that the app started last, or returns null when it started none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null)
            return null;
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Answers settings' date picker as the user. */
    public static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the download screen from the start date, taps "Download all" and waits for the walk and the equity list. */
    public static BhavcopyDownloadDateActivity downloadAll() {
        appData().setStartDate(START_DATE);
        BhavcopyDownloadDateActivity screen = Robolectric.buildActivity(BhavcopyDownloadDateActivity.class).setup().get();
        shadowOf(screen).clickMenuItem(R.id.btn_download_all);
        waitFor(() -> appData().getStockForCode("NEWLIST") != null
                && !appData().getStockForCode("NEWLIST").getCompanyName().equals("NEWLIST")
                && screen.findViewById(R.id.containerProgress).getVisibility() == View.GONE);
        return screen;
    }

    /** Lays the list out and returns its rows. */
    public static List<View> rows(RecyclerView list) {
        shadowOf(getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    /** The texts that a row shows, joined by " | ". */
    public static String text(View row) {
        if (row instanceof TextView)
            return ((TextView) row).getText().toString();
        List<String> texts = new ArrayList<>();
        if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                String text = text(((ViewGroup) row).getChildAt(i));
                if (!text.isEmpty())
                    texts.add(text);
            }
        }
        return String.join(" | ", texts);
    }
}
