/*
 * Shows a web page in an AdvancedWebView: onCreate loads the URL from the "url" intent extra, and
 * the activity forwards activity results, back presses and lifecycle events to the view. The
 * listener callbacks are all left empty.
 */
package com.talsarix.smslibrary.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talsarix.smslibrary.R;

import im.delight.android.webview.AdvancedWebView;

public class LoveWebViewActivity extends AppCompatActivity
        implements AdvancedWebView.Listener {
    private AdvancedWebView webView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results of activities the web view starts, such as a file chooser, reach it only through
        // this forward.
        webView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // A false result means the web view handled the press itself, for example by going back in
        // its page history; only a true result lets the activity close.
        if (!webView.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_web_view);

        Toolbar mtoolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mtoolbar);

        webView = findViewById(R.id.webview);
        webView.setListener(this, this);
        webView.loadUrl(getIntent().getStringExtra("url"));

    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity itself is torn down.
        webView.onDestroy();
        super.onDestroy();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onPause() {
        // On pause the web view stops before the activity; on resume the order is reversed.
        webView.onPause();
        super.onPause();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
