/*
 * Lists the courses of one division by posting its id to getCourses and appending each returned
 * row to a list the adapter already holds. onCreate reads the id and title from the intent, binds
 * the RecyclerView and, when online, calls fetchCourses. The response listener adds one
 * ContentItem per entry of the reply's data array, then notifies the adapter once.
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
import com.welralor.gmapp.adapters.CourseAdapter;
import com.welralor.gmapp.models.ContentItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The courses of one division (extras COURSE_ID 1-7 and COURSE_NAME from CoursesActivityMain).
 */
public class CoursesActivity extends AppCompatActivity {

    private CourseAdapter adapter;
    private List<ContentItem> courses;
    /**
     * 0 when the COURSE_ID extra is missing; getParams sends it as the courseId form field.
     */
    private int courseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courses);

        courseId = getIntent().getIntExtra("COURSE_ID", 0);
        setTitle(getIntent().getStringExtra("COURSE_NAME"));

        RecyclerView recyclerView = findViewById(R.id.recyclerCourses);
        // The adapter keeps this same list instance, so rows added in the response listener show
        // up once notifyDataSetChanged runs.
        courses = new ArrayList<>();
        adapter = new CourseAdapter(courses);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Offline, the shared check shows its dialog and fetchCourses is skipped, so the list
        // stays empty.
        if (EnquiryActivity.isNetworkAvailable(this)) {
            fetchCourses();
        }
    }

    private void fetchCourses() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/control/getCourses",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msgCode = jsonObject.getJSONObject("msg").getString("id");

                            // Any other msg.id adds nothing and shows no message.
                            if (msgCode.equals("200")) {
                                JSONArray data = jsonObject.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject item = data.getJSONObject(i);
                                    // Each entry must carry courseName, courseDuration and
                                    // courseYear as strings; a missing key throws, stops the loop
                                    // and ends in the toast below.
                                    courses.add(new ContentItem(item.getString("courseName"),
                                            item.getString("courseDuration"), item.getString("courseYear")));
                                }
                                adapter.notifyDataSetChanged();
                            }

                        } catch (Exception e) {
                            Toast.makeText(CoursesActivity.this, "" + e, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport failures are only logged; the list stays as it was.
                        error.printStackTrace();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Concatenation turns the int into its decimal text, so a courseId of 3 is sent as
                // "3".
                params.put("courseId", "" + courseId);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(postRequest);
    }
}
