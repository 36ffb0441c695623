/*
 * Activity that shows a URL from the intent's url extra in a WebView, under a toolbar titled from
 * the optional title extra. Setup runs in a fixed order: the views are found, setToolbar settles
 * the title and back navigation, then the page loads with a progress bar that stays until
 * onPageFinished hides it. Links tapped inside the page are not opened in place; they are handed
 * to another app through ACTION_VIEW. When the title equals the terms screen title, an agree
 * button can be shown, and its handler records acceptance and moves on to the settings or
 * favourites screen.
 */
package com.nortevia.customviews;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.nortevia.custom.activities.RootActivity;
import com.nortevia.data.AppDebugLog;
import com.nortevia.data.ApplicationData;
import com.nortevia.stockanalyzer.FavouriteStockActivity;
import com.nortevia.stockanalyzer.R;
import com.nortevia.stockanalyzer.SettingActivity;

public class  CustomWebView extends RootActivity {
  String url="";
  /**
   * This is a separate field from the parent's private appData; initialize fills it.
   */
  private ApplicationData appData;
  private Toolbar toolbar;
  private String title;
  private Button btnAgree;
  private WebView webview;
  private ProgressBar progress;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.customwebview);
    btnAgree = findViewById(R.id.btnAgree);
    toolbar = findViewById(R.id.toolbar);
    progress = findViewById(R.id.progress);
    initialize();
  }

  /**
   * setToolbar has to run first because it sets title, which the check at the end of this method
   * reads.
   */
  private void initialize() {
    setToolbar();
    appData = ApplicationData.getSharedInstance();
    appData.setActivityOrientation(this);
    progress.setVisibility(View.GONE);
    url = getIntent().getStringExtra("url");
    AppDebugLog.println("url : "+url);
    webview = findViewById(R.id.webView);
    webview.getSettings().setJavaScriptEnabled(true);
    webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webview.getSettings().setLoadsImagesAutomatically(true);
    webview.getSettings().setSaveFormData(true);

    webview.setWebViewClient(new HelloWebViewClient());
    webview.loadUrl(url);
    // The bar is shown right after loading starts, and the client's onPageFinished hides it again.
    showProgressDialog();

    if (title.equals(getString(R.string.title_terms_screen))) {
      setDetails();
    }

  }



  /**
   * Both overrides return true, so the WebView never navigates to a tapped link itself. The
   * platform calls one overload or the other depending on its version.
   */
  private class HelloWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      AppDebugLog.println("In 1st shouldOverrideUrlLoading : " + view.getUrl());
      openUrl(Uri.parse(url));
      return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      AppDebugLog.println("In 2nd shouldOverrideUrlLoading : " + request.getUrl());
      openUrl(request.getUrl());
      return true;

    }

    @Override
    public void onPageFinished(WebView view, String url) {
      cancelProgressDialog();
    }

    /**
     * handler.cancel stops the load, so a page with a certificate error is not displayed.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      super.onReceivedSslError(view, handler, error);
      handler.cancel();
    }


  }


  @Override
  public void onBackPressed() {
    closeScreen();
  }

  /**
   * Closing plays a left-in, right-out animation so the screen slides away toward the right.
   */
  private void closeScreen() {
    finish();
    overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
  }

  /**
   * The title defaults to app_name unless a title extra is present. The terms screen keeps the
   * agree button and gets no back icon. Every other title hides the button and gets a back arrow
   * that closes the screen.
   */
  private void setToolbar() {
    title = getString(R.string.app_name);
    if (getIntent().hasExtra("title")) {
      title = getIntent().getStringExtra("title");
    }
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle(title);
    if (title.equals(getString(R.string.title_terms_screen))) {
      title = getString(R.string.title_terms_screen);
    } else {
      btnAgree.setVisibility(View.GONE);
      Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.icon_back);
      toolbar.setNavigationIcon(upArrow);
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          closeScreen();
        }
      });
    }

  }

  /**
   * On the terms screen the button becomes visible only when the isAgreeBtnVisible extra is true;
   * otherwise it keeps the visibility set in the layout.
   */
  private void setDetails() {
    boolean isAgreeBtnVisible = false;
    if (getIntent().hasExtra("isAgreeBtnVisible")) {
      isAgreeBtnVisible = getIntent().getBooleanExtra("isAgreeBtnVisible", false);
    }
    if (isAgreeBtnVisible) {
      btnAgree.setVisibility(View.VISIBLE);
    }

  }

  /**
   * The public method with a single View parameter matches the XML onClick handler signature. An
   * empty stored start date sends the user to SettingActivity with showDatePicker set; any other
   * date leads to FavouriteStockActivity. finish removes this screen so that back does not return
   * to it.
   */
  public void agreeClicked(View view) {
    appData.setTermsAccepted(true);
    Intent intent;
    if (appData.getStartDate().equalsIgnoreCase("")) {
      intent = new Intent(CustomWebView.this, SettingActivity.class);
      intent.putExtra("showDatePicker",true);
    } else {

      intent = new Intent(CustomWebView.this, FavouriteStockActivity.class);

    }
    startActivity(intent);

    finish();
  }


  private void openUrl(Uri url) {
    AppDebugLog.println("In openUrl : " + url);
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(url);
    // A link that no installed app can handle is not opened.
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    }
  }

  private void showProgressDialog() {
    progress.setVisibility(View.VISIBLE);
  }

  private void cancelProgressDialog() {
    progress.setVisibility(View.GONE);
  }

  /**
   * Hides the progress bar before the activity is torn down.
   */
  @Override
  protected void onDestroy() {
    cancelProgressDialog();
    super.onDestroy();
  }
}
