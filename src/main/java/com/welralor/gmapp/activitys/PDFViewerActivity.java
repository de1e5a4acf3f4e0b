/*
 * Shows the page at the URL passed in the "pdfurl" extra inside a WebView with JavaScript enabled.
 * Every link stays inside the WebView. A progress bar and a "Loading..." title appear until the
 * page reports full progress. The close menu item finishes the activity with a slide-down
 * transition.
 */
package com.welralor.gmapp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welralor.gmapp.R;

public class PDFViewerActivity extends AppCompatActivity {
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfviewer);

        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.webViewProgress);

        // Getting link from previous activity
        Intent intent = getIntent();
        String pdfUrl = intent.getStringExtra("pdfurl");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(pdfUrl);
        // Returning false lets the WebView load each link itself instead of handing it to another
        // app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Each update shows the bar again. At 100 the bar is hidden and the title goes
                // back to the app name. setProgress uses a 0 to 10000 scale, so 50 becomes 5000.
                progressBar.setIndeterminate(true);
                progressBar.setVisibility(View.VISIBLE);
                setTitle("Loading...");
                setProgress(progress * 100);
                if(progress == 100) {
                    // Hide progress bars after loading finishes
                    setTitle(R.string.app_name);
                    progressBar.setIndeterminate(false);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_general_close, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.menu_close_button) {
            finish();
            // Called right after finish so the closing animation replaces the default one.
            overridePendingTransition(R.anim.stay, R.anim.slide_down);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
