/*
 * Shows one offer. Its video loads straight from the video_id extra, while the title and
 * description come from a POST to getOffer keyed by the OFR_ID extra. The video load runs before
 * the connectivity check, so it is attempted even offline, when fetchOffer is skipped and the two
 * text views stay as laid out. On a "200" reply, fetchOffer fills both views from the first
 * element of the data array.
 */
package com.welralor.gmapp.activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welralor.gmapp.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The offer behind the Home banner (extras OFR_ID and video_id): its title and description from
 * the backend, and its video.
 */
public class SingleOfferActivity extends AppCompatActivity {

    private TextView titleView;
    private TextView descriptionView;
    /**
     * Kept in a field because getParams runs later, when Volley builds the request body.
     */
    private String offerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_offer);

        titleView = findViewById(R.id.textViewOfferTitle);
        descriptionView = findViewById(R.id.textViewOfferDescription);
        WebView webView = findViewById(R.id.webView);

        offerId = getIntent().getStringExtra("OFR_ID");
        YoutubeActivity.loadVideo(webView, getIntent().getStringExtra("video_id"));

        if (EnquiryActivity.isNetworkAvailable(this)) {
            fetchOffer();
        }
    }

    private void fetchOffer() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/control/getOffer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msgCode = jsonObject.getJSONObject("msg").getString("id");

                            // Any other msg.id leaves both views unchanged, with no message.
                            if (msgCode.equals("200")) {
                                // Only the first entry is read; an empty array makes
                                // getJSONObject(0) throw, which ends in the toast below.
                                JSONObject offer = jsonObject.getJSONArray("data").getJSONObject(0);
                                titleView.setText(offer.getString("offerTitle"));
                                descriptionView.setText(offer.getString("offerDescription"));
                            }

                        } catch (Exception e) {
                            // The exception's text is shown as it is.
                            Toast.makeText(SingleOfferActivity.this, "" + e, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport failures are only logged; the views keep their layout text.
                        error.printStackTrace();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("offerId", offerId);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(postRequest);
    }
}
