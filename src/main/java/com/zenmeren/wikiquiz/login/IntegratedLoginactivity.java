/*
 * Opens the account session's login page full screen in a WebView. The plain WebViewClient keeps
 * navigation inside this view instead of sending links to a browser.
 */
package com.zenmeren.wikiquiz.login;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AccountManager;

/**
 * Stand-in for the world's own sign-in service, which is not part of this app: it shows the
 * world's login page in a web view.
 */
public class IntegratedLoginactivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView page = new WebView(this);
        page.setWebViewClient(new WebViewClient());
        setContentView(page);
        // Requires an account session; getSession() is used here without a null check.
        page.loadUrl(AccountManager.getSession().getLoginUrl());
    }
}
