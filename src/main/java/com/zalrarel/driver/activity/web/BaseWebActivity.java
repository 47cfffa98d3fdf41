/*
 * Shows the page named by the "url" extra in a WebView, with a toolbar back button and title. When
 * the extra is empty, init only logs: the toolbar stays unwired and webView stays null. loadPage
 * loads the address, enables JavaScript, ties the progress bar to page progress, and keeps link
 * navigation inside the same WebView. onDestroy tears the WebView down when one was created.
 */
package com.zalrarel.driver.activity.web;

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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fendatix.base.activity.DkBaseActivity;
import com.fendatix.common.base.BasePresenter;
import com.zalrarel.driver.R;
import com.zalrarel.driver.app.App;

public class BaseWebActivity extends DkBaseActivity {

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * The address travels as the "url" extra, which init reads back.
     */
    public static Intent newIntent(final String url) {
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
        // There is no presenter; the screen only displays web content.
        return null;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        final String url = getIntent().getStringExtra("url");
        // Nothing is loaded on this path, and the null check in onDestroy covers the unset
        // webView.
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "url is empty");
        } else {
            ((AppCompatImageView) findViewById(com.fendatix.base.R.id.id_toolbar_left))
                    .setOnClickListener(view -> finish());
            ((AppCompatTextView) findViewById(com.fendatix.base.R.id.id_toolbar_title))
                    .setText(getStringResource(R.string.user_agreement));

            loadPage(url);
        }
    }

    private void loadPage(final String url) {
        progressBar = (ProgressBar) findViewById(com.fendatix.base.R.id.id_progress_bar);
        webView = (WebView) findViewById(R.id.id_web_view);
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Lower values only update the bar's progress and leave
                // its visibility unchanged.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            // Every navigation loads the requested address in this WebView
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.e(TAG, "url:" + request.getUrl());
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A page with a certificate error is cancelled instead of being loaded.
                handler.cancel();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy, and the reference is cleared. Any exception is
        // only printed, so closing the screen always continues.
        try {
            if (webView != null) {
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
