package mx.obbevo.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.android.utilities.Net;

import mx.obbevo.R;

import unnamed.PageLoadClient;

/**
 * Shows the page of the "url" extra inside the app; the loader stays up until the page loads.
 */
public class WebViewActivity extends AppCompatActivity {
    public static final String EXTRA_URL = "url";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PageLoadClient(this));
        webView.loadUrl(Net.route(getIntent().getStringExtra(EXTRA_URL)));
    }
}
