package com.welralor.gmapp.activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welralor.gmapp.R;

/**
 * Plays a YouTube video (extra VIDEO_CODE) in a WebView under its title and description.
 */
public class YoutubeActivity extends AppCompatActivity {

    /**
     * Loads the embed page of a YouTube code, set up as PDFViewerActivity sets up its WebView.
     * SingleOfferActivity uses it too.
     */
    static void loadVideo(WebView webView, String videoCode) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps followed links inside this WebView.
                return false;
            }
        });
        webView.loadUrl("https://www.youtube.com/embed/" + videoCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        TextView titleView = findViewById(R.id.textViewVideoTitle);
        TextView descriptionView = findViewById(R.id.textViewVideoDescription);
        WebView webView = findViewById(R.id.webView);

        titleView.setText(getIntent().getStringExtra("VIDEO_TITLE"));
        descriptionView.setText(getIntent().getStringExtra("VIDEO_DESCRIPTION"));
        loadVideo(webView, getIntent().getStringExtra("VIDEO_CODE"));
    }
}
