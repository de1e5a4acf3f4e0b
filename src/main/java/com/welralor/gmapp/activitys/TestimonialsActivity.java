/*
 * Lists testimonials fetched with a POST to getTestimonials. onCreate hands the adapter the same
 * list instance that the response listener later appends to, so the single notifyDataSetChanged
 * after the loop is what makes the new cards appear. Offline, the request is skipped and the list
 * stays empty.
 */
package com.welralor.gmapp.activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welralor.gmapp.R;
import com.welralor.gmapp.adapters.TestimonialAdapter;
import com.welralor.gmapp.models.Testimonial;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Testimonials fetched from the backend, one card each.
 */
public class TestimonialsActivity extends AppCompatActivity {

    private TestimonialAdapter adapter;
    /**
     * Shared with the adapter and only appended to, from the response listener.
     */
    private List<Testimonial> testimonials;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testimonials);
        setTitle("Testimonials");

        RecyclerView recyclerView = findViewById(R.id.recyclerTestimonials);
        testimonials = new ArrayList<>();
        adapter = new TestimonialAdapter(this, testimonials);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        if (EnquiryActivity.isNetworkAvailable(this)) {
            fetchTestimonials();
        }
    }

    private void fetchTestimonials() {
        // There is no getParams override, so this POST carries no form fields.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/control/getTestimonials",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msgCode = jsonObject.getJSONObject("msg").getString("id");

                            // Any other msg.id leaves the list empty, without a message.
                            if (msgCode.equals("200")) {
                                JSONArray data = jsonObject.getJSONArray("data");
                                // Each entry needs name, text and image strings; a missing key
                                // throws and stops the loop, leaving earlier entries in the list,
                                // and leads to the toast.
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject item = data.getJSONObject(i);
                                    testimonials.add(new Testimonial(item.getString("name"),
                                            item.getString("text"), item.getString("image")));
                                }
                                // One refresh after the whole batch rather than one per item.
                                adapter.notifyDataSetChanged();
                            }

                        } catch (Exception e) {
                            Toast.makeText(TestimonialsActivity.this, "" + e, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport failures are only logged; the list stays as it is.
                        error.printStackTrace();
                    }
                }
        );
        Volley.newRequestQueue(this).add(postRequest);
    }
}
