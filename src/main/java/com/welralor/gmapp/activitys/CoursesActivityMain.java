/*
 * Shows seven hard-coded course cards in a two-column grid. Tapping a card opens CoursesActivity
 * with that course's rank and name, but only when a network is available. The course list is
 * created empty and handed to CourseCardAdapter. The grid is configured before the list is filled,
 * because populateCourses notifies the adapter and so needs it to exist.
 */
package com.welralor.gmapp.activitys;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.welralor.gmapp.R;
import com.welralor.gmapp.adapters.CourseCardAdapter;
import com.welralor.gmapp.models.ProgressItem;
import com.welralor.gmapp.support.DialogHelper;
import com.welralor.gmapp.support.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.List;

public class CoursesActivityMain extends AppCompatActivity {

    /**
     * Index 0 is empty so each name sits at the index equal to the rank given to that course in
     * populateCourses, for example index 1 and rank 1 for the code school.
     */
    public static String[] courseNames = { "", "BRIGHTPATH CODE SCHOOL", "BRIGHTPATH MEDIA STUDIO", "BRIGHTPATH DRAFTING LAB",
            "BRIGHTPATH BUSINESS SCHOOL", "BRIGHTPATH LANGUAGE SCHOOL", "BRIGHTPATH SYSTEMS LAB", "BRIGHTPATH APPS"};
    private RecyclerView recyclerView;
    private CourseCardAdapter adapter;
    private List<ProgressItem> courses;
    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        // applyDimension multiplies dp by the screen density; at density 2.0, 10 dp becomes 20.0,
        // rounded to 20 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    private void populateCourses() {

        final int[] CourseImages = {
                R.drawable.gsoft_courses,
                R.drawable.gm_courses,
                R.drawable.gcadd_courses,
                R.drawable.gfinance_courses,
                R.drawable.genglish_courses,
                R.drawable.ghn_courses,
                R.drawable.gmob_courses
        };

        // Ranks run 1 to 7 in card order and are sent as the COURSE_ID extra when a card is
        // tapped.
        ProgressItem c = new ProgressItem("BRIGHTPATH CODE SCHOOL",13, CourseImages[0],1);
        courses.add(c);

        c = new ProgressItem("BRIGHTPATH MEDIA STUDIO",8, CourseImages[1],2);
        courses.add(c);

        c = new ProgressItem("BRIGHTPATH DRAFTING LAB",12, CourseImages[2],3);
        courses.add(c);

        c = new ProgressItem("BRIGHTPATH BUSINESS SCHOOL",14, CourseImages[3],4);
        courses.add(c);

        c = new ProgressItem("BRIGHTPATH LANGUAGE SCHOOL",1, CourseImages[4],5);
        courses.add(c);

        c = new ProgressItem("BRIGHTPATH SYSTEMS LAB",11, CourseImages[5],6);
        courses.add(c);

        c = new ProgressItem("BRIGHTPATH APPS",14, CourseImages[6],7);
        courses.add(c);

        // Tells the adapter, built in onCreate on this list, to rebind after all seven additions.
        adapter.notifyDataSetChanged();
    }

    /**
     * A null active network counts as offline; in that case the no-internet dialog is shown before
     * returning false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (!isConnected) {
            new DialogHelper(this).showNoInternetDialog();
        }

        return isConnected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courses_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        courses = new ArrayList<>();
        adapter = new CourseCardAdapter(this, courses);

        // The span count of 2 here and in the decoration below must agree, or the column math in
        // getItemOffsets puts spacing on the wrong sides.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        populateCourses();

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The touch listener's position indexes courses directly, so card order must equal
                // list order.
                ProgressItem course = courses.get(position);
                Toast.makeText(getApplicationContext(), course.getName() + " is selected!", Toast.LENGTH_SHORT).show();


                // When offline, isNetworkAvailable has already shown the dialog, so nothing more
                // is done here.
                if(isNetworkAvailable()){
                    Intent intent=new Intent(getBaseContext(),CoursesActivity.class);
                    intent.putExtra("COURSE_ID",course.getRank());
                    intent.putExtra("COURSE_NAME",course.getName());
                    startActivity(intent);
                }

            }
        }));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        /**
         * When true, outer edges get full spacing and the first row gets top spacing; when false,
         * spacing appears only between items.
         */
        private boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // The left and right shares of neighbouring columns add up to spacing. With
                // spanCount 2 and spacing 27 px, column 0 gets left 27 and right 13, and column 1
                // gets left 27 - 13 = 14 and right 27, so the middle gap is 27 despite integer
                // division.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row, positions below spanCount, gets top spacing; later rows are
                // separated by the bottom spacing of the row above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Outer edges get nothing: with spanCount 2 and spacing 20, column 0 gets left 0
                // and right 10, and column 1 gets left 10 and right 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
