/*
 * Robolectric tests that walk the app's start-up path in the JVM. The path runs from the splash
 * screen through the storage permission request and its refusal dialogs, then the terms page and
 * the settings screen, and ends at the favourites list. A last test checks that the custom views
 * read their XML attributes. The statically imported AppTestHelper members start, answer and
 * relaunch activities and reach the stored app data, and the tests chain them in the order the app
 * expects. The framework state they check, such as requested permissions, started intents, loaded
 * URLs and drawables, is read through Robolectric shadows.
 */
package com.nortevia.stockanalyzer;

import static com.nortevia.stockanalyzer.AppTestHelper.*;
import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.nortevia.customviews.CustomLblView;
import com.nortevia.customviews.CustomTextView;
import com.nortevia.customviews.CustomWebView;
import com.nortevia.customviews.OptionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void newInstallShowsVersionAsksPermissionsThenShowsTerms() {
        StartUpActivity splash = launch();
        assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.versionCode)).getText().toString());
        assertTrue(Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions)
                .contains("android.permission.WRITE_EXTERNAL_STORAGE"));

        // The second argument 0 equals PackageManager.PERMISSION_GRANTED, and the -1 used later
        // equals PERMISSION_DENIED. On a fresh install, granting leads to the terms page, which
        // keeps its agree button visible.
        Activity terms = answerPermissions(splash, 0);
        assertTrue(terms instanceof CustomWebView);
        assertEquals("file:///android_asset/terms.html",
                shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, terms.findViewById(R.id.btnAgree).getVisibility());
    }

    /**
     * Covers three launches whose start screen depends on what was stored before: terms accepted,
     * then a start date, then a favourite stock.
     */
    @Test
    public void agreeingOpensSettingsAndLaterStartsRouteBySetup() throws Exception {
        Activity terms = answerPermissions(launch(), 0);
        terms.findViewById(R.id.btnAgree).performClick();
        assertTrue(next(terms) instanceof SettingActivity);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        assertTrue(appData().isTermsAccepted());

        // The relaunch lands on settings rather than terms, so the test relies on the accepted
        // terms surviving the restart.
        restart();
        appData().setStartDate(START_DATE);
        Activity settings = answerPermissions(launch(), 0);
        assertTrue(settings instanceof SettingActivity);
        // A start date alone is not enough to pass settings, and the date picker is still
        // requested through the intent extra.
        assertTrue(settings.getIntent().getBooleanExtra("showDatePicker", false));

        addStock("TCS", "Tata Consultancy Services Limited", true);
        restart();
        assertTrue(answerPermissions(launch(), 0) instanceof FavouriteStockActivity);
        // FirebaseMessaging here is the stub class whose private topics set only records
        // subscriptions, so reflection is the only way to read it.
        Field topics = FirebaseMessaging.class.getDeclaredField("topics");
        topics.setAccessible(true);
        assertTrue(((Set<?>) topics.get(FirebaseMessaging.getInstance())).contains("general_notification"));
    }

    @Test
    public void refusedPermissionsAskAgainOrLeadToSystemSettings() {
        StartUpActivity splash = launch();
        splash.onRequestPermissionsResult(1111, new String[0], new int[0]); // an interrupted request
        // Marking every requested permission as one that should show a rationale models a plain
        // refusal, so the app can still ask again.
        for (String permission : shadowOf(splash).getLastRequestedPermission().requestedPermissions)
            shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        // A null result means a refusal starts no activity and leaves the user on the splash
        // screen.
        assertNull(answerPermissions(splash, -1));
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Retry", retry.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click queued before the test compares the
        // permission requests.
        shadowOf(getMainLooper()).idle();
        // A different request object proves the Retry button asked for the permissions again
        // rather than only closing the dialog.
        assertNotSame(first, shadowOf(splash).getLastRequestedPermission());

        // With no rationale to show, Android treats the refusal as permanent, and the dialog's
        // positive button sends the user to this app's system details page instead.
        for (String permission : shadowOf(splash).getLastRequestedPermission().requestedPermissions)
            shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        assertNull(answerPermissions(splash, -1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.nortevia.stockanalyzer", intent.getDataString());
    }

    @Test
    public void settingsListsRowsAndOpensAboutUs() {
        Intent atStart = new Intent().putExtra("showDatePicker", true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, atStart).setup().get();
        // Without a stored start date, leaving settings is blocked, so no activity follows.
        settings.onBackPressed();
        assertNull(next(settings));

        appData().setStartDate(START_DATE);
        settings = Robolectric.buildActivity(SettingActivity.class, atStart).setup().get();
        ListView list = settings.findViewById(R.id.listview);
        // The adapter is expected to hold exactly four rows, and the about-us row is at position
        // 3.
        assertEquals(4, list.getAdapter().getCount());
        View startDateRow = list.getAdapter().getView(0, null, list);
        // The row text joins the label and the stored date with " | ", for example "Start date | "
        // followed by START_DATE.
        assertEquals("Start date | " + START_DATE, text(startDateRow));
        assertEquals(R.drawable.icon_start_date, shadowOf(((android.widget.ImageView) startDateRow
                .findViewById(R.id.image)).getDrawable()).getCreatedFromResId());

        shadowOf(list).performItemClick(3);
        CustomWebView about = next(settings);
        assertEquals("file:///android_asset/about_us.html",
                shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(View.GONE, about.findViewById(R.id.btnAgree).getVisibility());
        WebView webView = about.findViewById(R.id.webView);
        // Calling the page's WebViewClient directly stands in for tapping a link inside the
        // about-us HTML. The app is expected to open the link in an outside ACTION_VIEW activity.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.nseindia.com/");
        Intent link = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.nseindia.com/", link.getDataString());
        ((Toolbar) about.findViewById(R.id.toolbar)).getChildAt(1).performClick();
        assertTrue(about.isFinishing());

        // Once a start date exists, going back from settings opens favourites and finishes
        // settings, so settings does not stay in the back stack.
        settings.onBackPressed();
        assertTrue(next(settings) instanceof FavouriteStockActivity);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void customViewsTakeTheirXmlAttributes() {
        // The views are built straight from Robolectric attribute sets on a bare Activity, so no
        // layout is inflated.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomLblView lblView = new CustomLblView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.lbl1Str, "Open").addAttribute(R.attr.lbl2Str, "1500")
                .addAttribute(R.attr.lblTxtColor, "#FF0000").addAttribute(R.attr.isDivider, "true").build());
        assertEquals("Open", lblView.getTxtLbl1().getText().toString());
        assertEquals("1500", lblView.getTxtLbl2().getText().toString());
        // The colour string "#FF0000" has no alpha part, so it becomes fully opaque red,
        // 0xFFFF0000.
        assertEquals(0xFFFF0000, lblView.getTxtLbl2().getCurrentTextColor());
        assertEquals(View.VISIBLE, lblView.getImgDivider().getVisibility());
        // Without the colour attribute, the second label falls back to opaque black, 0xFF000000.
        assertEquals(0xFF000000, new CustomLblView(activity, Robolectric.buildAttributeSet().build())
                .getTxtLbl2().getCurrentTextColor());

        OptionView optionView = new OptionView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.lblStr, "Favourites").addAttribute(R.attr.icon_res, "@drawable/icon_favourite").build());
        assertEquals("Favourites", optionView.getTxtLbl().getText().toString());
        assertEquals(R.drawable.icon_favourite, shadowOf(optionView.getImgIcon().getDrawable()).getCreatedFromResId());

        CustomTextView textView = new CustomTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontPath, "fonts/DejaVuSans.ttf").build());
        // The font path is read from the attribute and loaded from the app's assets, so a non-null
        // typeface means the asset was found.
        assertNotNull(textView.getTypeface());
        // These two calls fix the return contract of setCustomFont: true for a null path and false
        // when the font file cannot be loaded.
        assertTrue(textView.setCustomFont(activity, null));
        assertFalse(textView.setCustomFont(activity, "fonts/missing.ttf"));
    }
}
