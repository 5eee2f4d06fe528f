/*
 * Opens a WebView and loads the URL given in the "url" extra, using the WebView's default settings
 * and its own navigation handling.
 */
package com.valmerel.test2019;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class Act_Link extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_link);
        WebView wv_link = findViewById(R.id.wv_link);
        wv_link.loadUrl(getIntent().getStringExtra("url"));
    }
}
