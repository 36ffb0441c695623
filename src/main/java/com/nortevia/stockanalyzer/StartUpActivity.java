/*
 * Splash screen that shows the app version and makes sure the listed permissions are granted, on
 * API 23 and above through the PermissionRequestActivity base class. It then waits
 * AppConstant.SPLASH_SCREEN_TIMEOUT milliseconds and routes to the next screen. The base class
 * calls back requestGranted when nothing is missing, and that starts the timer. When the timer
 * finishes, closeScreen uses values stored in ApplicationData to choose the terms page, the
 * settings screen with its date picker, or the favourite-stock screen, then finishes the splash.
 */
package com.nortevia.stockanalyzer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.nortevia.customviews.CustomWebView;
import com.nortevia.data.AppConstant;
import com.nortevia.data.ApplicationData;
import com.nortevia.interfaces.PermissionRequestInterface;

public class StartUpActivity extends PermissionRequestActivity
        implements PermissionRequestInterface {

    private CountDownTimer lTimer;
    private ImageView imageView;
    private ApplicationData appData;
    private TextView versionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so the base class has its own ApplicationData reference before
        // startApp asks it to check permissions.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up);
        versionCode = findViewById(R.id.versionCode);
        imageView = findViewById(R.id.splash_imageview);
        initialize();
    }

    private void initialize() {
        appData = ApplicationData.getSharedInstance();
        appData.setActivityOrientation(this);
        setVersion();
        startApp();
    }

    private void closeScreen() {
        Intent intent;
        // Terms come first. Once they are accepted, a missing start date or an empty favourites
        // list sends the user to settings with the picker open. Only a complete setup subscribes
        // to the general_notification topic and opens the favourite-stock list. finish removes the
        // splash from the back stack.
        if (appData.isTermsAccepted()) {
            String startDate = appData.getStartDate();
            if (startDate.equalsIgnoreCase("") || appData.getFavStocks().size() == 0) {
                intent = new Intent(this, SettingActivity.class);
                intent.putExtra("showDatePicker", true);
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic("general_notification");
                intent = new Intent(this, FavouriteStockActivity.class);
            }

        } else {
            intent = new Intent(this, CustomWebView.class);
            intent.putExtra("url", "file:///android_asset/terms.html");
            intent.putExtra("title", getString(R.string.title_terms_screen));
            intent.putExtra("isAgreeBtnVisible", true);
        }
        startActivity(intent);
        finish();
    }

    private void startApp() {
        // Runtime permission requests exist only from API 23. Below that the timer starts right
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.VIBRATE,
                    Manifest.permission.WAKE_LOCK,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            };
            // Passes this activity as the callback, so the base class's success path ends in
            // requestGranted below.
            super.setPermissionView(permissions, this);
        } else {
            requestGranted();
        }
    }

    private void setVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String title = getResources().getString(R.string.lbl_version);
            String version = title + " " + packageInfo.versionName;

            versionCode.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode.setVisibility(View.GONE);
        }
    }

    private void startTimer() {
        // One-shot delay; the 100 ms tick interval does nothing because onTick is empty.
        lTimer = new CountDownTimer(AppConstant.SPLASH_SCREEN_TIMEOUT, 100) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                closeScreen();
            }
        }.start();
    }

    @Override
    public void requestGranted() {
        startTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash closed before the timer fires opens no further screen.
        if (lTimer != null)
            lTimer.cancel();
    }
}
