/*
 * Builds a WebView as the whole screen and loads the link; subclasses override showPage to choose
 * another link and title before calling up.
 */
package com.example.zhou.iwrite;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page at the extra LINK, titled with the extra TITLE.
 */
public class WebContentActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage(getIntent().getStringExtra("LINK"), getIntent().getStringExtra("TITLE"));
    }

    protected void showPage(String strLink, String strTitle) {
        WebView webView = new WebView(this);
        // Tests find the WebView as the content frame's first child.
        setContentView(webView);
        setTitle(strTitle);
        webView.loadUrl(strLink);
    }
}
