package com.valmerel.test2019;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valmerel.test2019.util.BudUtil;

public class Act_CallNotifications extends AppCompatActivity {

    /**
     * Used by loadUrl and by the client it installs to reload followed links.
     */
    private WebView mWebView;
    private Context mContext;
    private String vID;
    /**
     * Kept so onDestroy can remove the "vid" extra from the same intent that onResume read.
     */
    private Intent intent;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_voting);
        mContext = this;
        assert getSupportActionBar() != null;
        getSupportActionBar().hide();
        mWebView = findViewById(R.id.wv_voting);
        // The notice page's scripts get JavaScript, DOM storage and database storage.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Lets the window dismiss the keyguard and show over the lock screen, and keeps the screen
        // on while it is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Replaces the plain client set above, so the page's console output is written to the
        // error log under this activity's tag.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {

                try {
                    Log.e("Act_CallNotifications", consoleMessage.message());
                } catch (Exception e) {
                    // Both paths return the default handling, so logging never changes the return
                    // value.
                    return super.onConsoleMessage(consoleMessage);
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // getIntent returns whatever onNewIntent last stored, so bringing the activity back with a
        // new "vid" reloads the page for that id.
        intent = getIntent();
        vID = intent.getStringExtra("vid");
        try {
            // With base "B" and vid "7" the URL is "B/notice/7"; String.concat throws
            // NullPointerException on a null argument, so a missing "vid" ends in the catch below
            // and nothing is loaded.
            String Url = BudUtil.getEventURL(mContext).concat("/notice/").concat(vID);
            Log.e("url", Url);
            loadUrl(Url);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    public void loadUrl(String Url) {
        mWebView.loadUrl(Url);
        // shouldOverrideUrlLoading returns true in both branches, so the WebView never navigates
        // on its own: the close scheme finishes the activity, and any other URL is loaded
        // explicitly into the same view.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("Act_CallNotifications", url);
                if (url.startsWith("cfm://close")) {
                    finish();
                } else
                    mWebView.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        intent.removeExtra("vid");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Updates the stored intent only for a non-null intent, so onResume keeps the last valid
        // one.
        if (intent != null) {
            setIntent(intent);
        }
    }
}
