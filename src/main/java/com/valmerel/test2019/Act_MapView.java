/*
 * Shows a map page in a WebView under a title bar with a fixed color, loading the URL from the
 * "map" extra. A WebViewClient links the progress bar to page loads: it is shown when a page
 * starts and hidden when the page finishes or an error is reported. The title's back view, the
 * hardware Back key, onBackPressed and the public close handler all end in finish(). onDestroy
 * removes the "map" extra from the intent.
 */
package com.valmerel.test2019;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

public class Act_MapView extends AppCompatActivity {
    private Context mContext;
    private ProgressBar mProgress;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pdf_view);
        mContext = this;
        // A fixed color is used here, not the user color saved elsewhere.
        String userColor = "#33D3AF";
        getSupportActionBar().hide();

        TextView mTitle = findViewById(R.id.tv_title);
        findViewById(R.id.tv_back).setOnClickListener(this::onBackClicked);
        findViewById(R.id.ll_layout).setBackgroundColor(Color.parseColor(userColor));
        String mapUrl = getIntent().getStringExtra("map");
        mTitle.setText(getString(R.string.title_act_map_view));
        mProgress = findViewById(R.id.pb_progress);
        WebView mView = findViewById(R.id.wv_test);
        mView.getSettings().setJavaScriptEnabled(true);
        mView.setWebChromeClient(new WebChromeClient());
        mView.getSettings().setJavaScriptEnabled(true);
        mView.getSettings().setAllowContentAccess(true);
        // Software layer rendering and high render priority apply to this view only.
        mView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        mView.loadUrl(mapUrl);

        mView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start, including pages reached by following links, shows the spinner
                // again.
                mProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgress.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // An error report hides the spinner too, so a failed load also clears it.
                mProgress.setVisibility(View.GONE);
            }
        });
    }
    void onBackClicked(View v){
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getIntent().removeExtra("map");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true for Back finishes here and skips the default back handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Takes a View so it can serve as a click handler, and simply finishes.
     */
    public void close(View view) {
        finish();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


}
