package com.valmerel.test2019;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valmerel.test2019.Beacon.UI.Act_Promotion;
import com.valmerel.test2019.Beacon.UI.Act_PromotionPdfView;
import com.valmerel.test2019.GCM.CallVerCheck;
import com.valmerel.test2019.util.BudUtil;

import java.util.HashMap;
import java.util.Map;

public class Act_Home extends AppCompatActivity implements CallVerCheck {

    // The native screens the event page opens through cfm://<name>?<extras> links.
    private static final Map<String, Class<?>> SCREENS = new HashMap<>();
    static {
        // A host missing from this map makes openScreen return without starting anything.
        SCREENS.put("pdf", com.valmerel.sicem2019b.Act_PdfView.class);
        SCREENS.put("photo", Act_PhotoView.class);
        SCREENS.put("map", Act_MapView.class);
        SCREENS.put("link", Act_Link.class);
        SCREENS.put("notice", Act_CallNotifications.class);
        SCREENS.put("promotion", Act_Promotion.class);
        SCREENS.put("promotionpdf", Act_PromotionPdfView.class);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        assert getSupportActionBar() != null;
        getSupportActionBar().hide();
        WebView mWebView = findViewById(R.id.wv_home);
        // JavaScript, DOM storage and the database are switched on so that the page's scripts, and
        // the data they store, work inside the app.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("cfm://")) {
                    openScreen(Uri.parse(url));
                } else
                    view.loadUrl(url);
                return true;
            }
        });
        mWebView.loadUrl(BudUtil.getEventURL(this));
        BudUtil.getInstance().GcmCall(this, BudUtil.getShareValue(this, BudUtil.USER_GCM), this,
                BudUtil.getShareValue(this, BudUtil.USER_ID), this);
    }

    private void openScreen(Uri link) {
        Class<?> screen = SCREENS.get(link.getHost());
        if (screen == null)
            return;
        Intent intent = new Intent(this, screen);
        for (String name : link.getQueryParameterNames()) {
            intent.putExtra(name, link.getQueryParameter(name));
        }
        startActivity(intent);
    }

    @Override
    public void callVerCheck(String url) {
        // The dialog has only a positive button. OK opens the given URL with ACTION_VIEW.
        new AlertDialog.Builder(this).setMessage(getString(R.string.newVersion))
                .setPositiveButton(getString(R.string.ok), (dialog, which) ->
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)))).show();
    }
}
