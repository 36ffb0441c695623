/*
 * Base activity that checks a caller-supplied set of runtime permissions, asks for the missing
 * ones, and reports success through a PermissionRequestInterface callback. It also wires a toolbar
 * SearchView whose text changes go to a SearchListInterface. A subclass calls setPermissionView,
 * which runs requestPermissions. The system answers in onRequestPermissionsResult, which then
 * reports success, offers a retry dialog handled by onClick, or sends the user to the app's
 * settings screen. The isPermissionCheck flag links goToSettings to onResume, so coming back from
 * settings re-runs the check. Search setup is separate and needs the options menu passed to
 * setSearchView.
 */
package com.nortevia.stockanalyzer;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.nortevia.data.ApplicationData;
import com.nortevia.interfaces.PermissionRequestInterface;
import com.nortevia.interfaces.SearchListInterface;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class PermissionRequestActivity extends AppCompatActivity implements DialogInterface.OnClickListener, SearchView.OnQueryTextListener {

    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 1111;
    private ApplicationData appData;
    private String[] permissions;
    private PermissionRequestInterface permissionRequestInterface;
    /**
     * Set only by goToSettings and cleared in every onResume, so only the first resume after the
     * settings screen was opened repeats the permission check.
     */
    private boolean isPermissionCheck;
    public MenuItem btnSearch;
    private SearchView searchView;
    private Menu menu;
    private int themeColor;
    private SearchListInterface searchListInterface;
    private int curTabIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appData = ApplicationData.getSharedInstance();
        // Starts false so the first onResume, which follows onCreate, does not run a check before
        // a subclass has supplied any permissions through setPermissionView.
        isPermissionCheck = false;
    }

    /**
     * Entry point for subclasses. It stores the list and the callback, then checks at once. Both
     * fields must be set before requestPermissions, onResume or the retry button run, since those
     * read them.
     */
    public void setPermissionView(String[] permissions, PermissionRequestInterface permissionRequestInterface) {
        this.permissions = permissions;
        this.permissionRequestInterface = permissionRequestInterface;
        requestPermissions();
    }

    /**
     * Private, so a subclass's own requestGranted does not override it. It forwards to whatever
     * callback was stored and does nothing if none was.
     */
    private void requestGranted() {
        if (permissionRequestInterface != null)
            permissionRequestInterface.requestGranted();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissions() {
        Context context = appData.getAppContext();
        // Collects only the permissions not yet granted, so the system dialog shows just those. If
        // none are missing, the callback fires at once with no dialog. For example, with three
        // permissions of which one is missing, the array passed on has length one.
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.size() > 0) {
            String[] array = new String[denied.size()];
            denied.toArray(array);
            // Activity.requestPermissions exists from API 23 on, hence the TargetApi annotation.
            // The answer arrives later in onRequestPermissionsResult.
            requestPermissions(array, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        } else {
            requestGranted();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Pairs each permission name with its result by index. The system passes both arrays with
        // the same length.
        HashMap<String, Integer> permissionResults = new HashMap<>();
        for (int index = 0; index < permissions.length; index++) {
            permissionResults.put(permissions[index], grantResults[index]);
        }

        // An interrupted request delivers empty arrays, which grant nothing.
        boolean allGranted = grantResults.length > 0;
        boolean neverAsk = false;

        // A denial for which the system still allows an explanation only clears allGranted. The
        // first denial without that option ends the loop, since one such permission is enough to
        // need the settings route.
        for (String permission : permissionResults.keySet()) {
            if (permissionResults.get(permission) == PackageManager.PERMISSION_GRANTED) {
                continue;
            } else if (shouldShowRequestPermissionRationale(permission)) {
                allGranted = false;
            } else {
                // Denied with "don't ask again": only the settings screen can grant it now
                allGranted = false;
                neverAsk = true;
                break;
            }
        }

        // A permanent denial wins and shows the settings dialog, even if other permissions were
        // only denied. Only when nothing was denied does the callback fire. Otherwise a retry
        // dialog is shown, with this activity as the listener for its buttons.
        if (neverAsk) {

            appData.showUserAlert(this, getString(R.string.alert_title_message),
                    getString(R.string.alert_body_settings_permission), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            goToSettings();
                        }
                    });

        } else {
            if (allGranted) {
                requestGranted();
            } else {
                appData.showConfirmationAlert(this, getString(R.string.alert_title_message),
                        getString(R.string.alert_body_permission_not_granted), getString(R.string.btn_retry)
                        , getString(R.string.btn_cancel), this, this);
            }
        }
    }

    /**
     * Opens this app's system details page, identified by a package URI, and raises the flag so
     * the next onResume checks again when the user returns.
     */
    private void goToSettings() {
        Intent myAppSettings = new Intent();
        myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(myAppSettings);
        isPermissionCheck = true;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int clickType) {

        if (clickType == DialogInterface.BUTTON_POSITIVE) {
            requestPermissions();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPermissionCheck) {
            requestPermissions();
        }
        isPermissionCheck = false;
    }

    public void setCurTabIndex(int curTabIndex) {
        this.curTabIndex = curTabIndex;
    }

    public void setSearchListInterface(SearchListInterface searchListInterface) {
        this.searchListInterface = searchListInterface;
    }

    /**
     * Expects the inflated options menu with an R.id.action_search item whose action view is a
     * SearchView. Any exception, such as from a missing item, is caught and printed, and the steps
     * after it are skipped.
     */
    public void setSearchView(Menu menu) {
        this.menu = menu;
        try {
            btnSearch = this.menu.findItem(R.id.action_search);
            btnSearch.getIcon();
            searchView = (SearchView) btnSearch.getActionView();
            EditText searchEditText = searchView
                    .findViewById(R.id.search_src_text);
            // The search text is white, as the toolbar's title.
            themeColor = ContextCompat.getColor(this, R.color.white);
            searchEditText.setTextColor(themeColor);
            searchEditText.setHintTextColor(themeColor);
            searchView.setSubmitButtonEnabled(false);
            // Registering this activity sends every keystroke to onQueryTextChange.
            searchView.setOnQueryTextListener(this);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView.setSearchableInfo(searchManager
                    .getSearchableInfo(getComponentName()));
            // Last, since newer Android versions block this hidden field's lookup.
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSearchResult(String query) {
        if (searchListInterface != null)
            searchListInterface.searchList(query);
    }

    public void closeSearchView() {
        if (btnSearch != null) {
            MenuItemCompat.collapseActionView(btnSearch);
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        showSearchResult(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        return false;
    }
}
