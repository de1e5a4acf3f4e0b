package com.welralor.gmapp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.welralor.gmapp.R;
import com.welralor.gmapp.adapters.RecommendCourseAdapter;
import com.welralor.gmapp.models.Progress;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a division; once one is picked, a button leads on to choosing a centre.
 * The course id is the row's position + 1, as the ranks of CoursesActivityMain.
 */
public class RecomendACourseActivity extends AppCompatActivity {

    private List<Progress> courses;
    private Button selectCentreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recomend_a_course);
        setTitle("Recommend a course");

        courses = new ArrayList<>();
        // the divisions of CoursesActivityMain, whose names stand at their ids 1-7
        for (int id = 1; id < CoursesActivityMain.courseNames.length; id++) {
            courses.add(new Progress(CoursesActivityMain.courseNames[id], 0));
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerCourses);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecommendCourseAdapter(this, courses));

        selectCentreButton = findViewById(R.id.buttonSelectCentre);
        selectCentreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecomendACourseActivity.this, CentreActivity.class);
                intent.putExtra("ACTION_NAME", "COURSE_RECOMMENDER");
                intent.putExtra("SELECTED_COURSE_FROM_RECOMMENDER", firstSelectedCourseId());
                startActivity(intent);
            }
        });
    }

    /**
     * Called by RecommendCourseAdapter after each toggle: the select-centre button shows while a
     * course is selected.
     */
    public void advanceStep() {
        selectCentreButton.setVisibility(firstSelectedCourseId() != 0 ? View.VISIBLE : View.GONE);
    }

    // The id of the first selected course, 0 when none is.
    private int firstSelectedCourseId() {
        for (int i = 0; i < courses.size(); i++) {
            if (courses.get(i).getCount() != 0) {
                return i + 1;
            }
        }
        return 0;
    }
}
