/*
 * Shows one web page in a WebView. createIntent puts the URL into the "url" extra, and init reads
 * it back, wires the toolbar back button to finish and calls loadWebPage. loadWebPage passes the
 * URL through ConfigurationHelper.pageUrl before loading it, and links clicked inside the page go
 * through the same pageUrl step. A progress bar tracks loading, and onDestroy tears the WebView
 * down.
 */
package com.fendatix.evpop.activity.web;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fendatix.base.activity.DkBaseActivity;
import com.fendatix.common.base.BasePresenter;
import com.fendatix.common.support.ConfigurationHelper;
import com.fendatix.evpop.R;
import com.fendatix.evpop.app.App;

/**
 * 简单封装的一个加载网页的activity
 * 使用时在BaseWebActivity.createIntent(url);在传递参数的时候把要加载的url传进去就可以
 */
public class BaseWebActivity extends DkBaseActivity {

    private ProgressBar progressBar;
    private WebView webView;

    /**
     * The extra key "url" must match the key init reads with getStringExtra; the intent targets
     * the application context rather than a calling activity.
     */
    public static Intent createIntent(String url) {
        Intent intent = new Intent(App.getCoreApplication(), BaseWebActivity.class);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_web_layout;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        // A missing or empty URL ends init before the back button, title and WebView are set up,
        // so the screen stays bare and webView stays null.
        if (TextUtils.isEmpty(url)){
            Log.e(TAG, "url is empty");
            return;
        }

        ((AppCompatImageView) findViewById(R.id.id_toolbar_left)).setOnClickListener(BackClickListener.create(this));
        ((AppCompatTextView) findViewById(R.id.id_toolbar_title)).setText(getStringResource(R.string.user_agreement));
        // The title is always the user_agreement string, whatever URL is shown.
        loadWebPage(url);
    }

    /**
     * Package-private so BackClickListener can call it; the clicked view is not used.
     */
    void onBackClick(View v) {
        finish();
    }

    private void loadWebPage(final String url) {
        progressBar = (ProgressBar) findViewById(R.id.id_progress_bar);
        webView = (WebView) findViewById(R.id.id_web_view);
        // pageUrl maps the raw URL to the address the WebView actually loads; in-page navigation
        // below goes through the same mapping.
        webView.loadUrl(ConfigurationHelper.pageUrl(url));

        WebSettings webSettings = webView.getSettings();
        //支持JS
        webSettings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden rather than filled; nothing shows it again, so later
                // in-page loads show no progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.e(TAG, "url:" + request.getUrl());
                // Each link the page follows is mapped through pageUrl and loaded in this same
                // WebView; returning true tells the WebView not to load the original request
                // itself.
                view.loadUrl(ConfigurationHelper.pageUrl(request.getUrl().toString()));
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so pages with invalid certificates are
                // not shown.
                handler.cancel();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // webView is only set once a non-empty URL was loaded, hence the null check; child views
        // are removed before destroy and the field is cleared, and any exception is only printed
        // so finishing goes on.
        try {
                if (webView != null) {
                    webView.removeAllViews();
                    webView.destroy();
                    webView=null;
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
