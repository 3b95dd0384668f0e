/*
 * Shows a web page inside the app. launch starts this activity for a result with the address in an
 * extra, and onCreate configures a WebView and loads that address. Back presses walk the page
 * history before finishing with RESULT_OK. Load progress and the page title flow from the
 * WebChromeClient into the progress bar and the toolbar title.
 */
package com.jaltafen.ble.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltafen.ble.R;

public class BrowserActivity extends AppCompatActivity {

    /**
     * Extra key shared by launch, which writes the address, and onCreate, which reads it back.
     */
    private static final String KEY_URL = "url";

    /**
     * Started for a result, so the caller's onActivityResult receives requestCode once the user
     * backs out past the first page.
     */
    public static void launch(Activity activity, String url, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, BrowserActivity.class);
        intent.putExtra(KEY_URL, url);
        activity.startActivityForResult(intent, requestCode);
    }

    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.webView) WebView webView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout; progressBar and webView are null before this.
        ButterKnife.bind(this);

        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow goes through onBackPressed, so it also steps back through page history
        // before leaving.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onBackPressed();
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default handling cancels the load on certificate errors.
                super.onReceivedSslError(view, handler, error);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // Progress runs from 0 to 100. At 40 the bar is visible at 40 percent, and at 100
                // it is hidden.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The support action bar exists here because setSupportActionBar ran above with
                // the layout's toolbar.
                getSupportActionBar().setTitle(title);
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setAppCacheEnabled(false);
        settings.setDomStorageEnabled(false);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // setMixedContentMode exists only from API 21, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }

    @Override public void onBackPressed() {
        // The activity finishes only when the WebView has no earlier page. It reports RESULT_OK
        // without a data intent.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
