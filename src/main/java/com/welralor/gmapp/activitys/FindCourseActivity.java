/*
 * Lists sixteen hard-coded offers in a vertical list with dividers and toasts the title of a
 * tapped offer. The offers list exists from construction, so OfferAdapter can be built on it in
 * onCreate. loadOffers runs last because it notifies that adapter after adding the items. The
 * floating action button only shows a snackbar.
 */
package com.welralor.gmapp.activitys;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.welralor.gmapp.R;
import com.welralor.gmapp.adapters.OfferAdapter;
import com.welralor.gmapp.models.Offer;
import com.welralor.gmapp.support.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.List;

public class FindCourseActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private OfferAdapter adapter;
    /**
     * Initialized at declaration so it is non-null before OfferAdapter receives it in onCreate.
     */
    private List<Offer> offers = new ArrayList<>();
    private void loadOffers() {
        // Each Offer takes a title, a place label and a string value. Every entry here uses the
        // same value, and several later entries repeat the same title and place, which still show
        // as separate rows.
        Offer a = new Offer("New Year Offer", "Kerala","2000");
        offers.add(a);
        a = new Offer("Intro Offer", "Dubai","2000");
        offers.add(a);
        a = new Offer("some other...", "Mavelikara","2000");
        offers.add(a);
        a = new Offer("some more...", "Thiruvalla","2000");
        offers.add(a);
        a = new Offer("extra details...", "Changanassery","2000");
        offers.add(a);
        a = new Offer("Brightpath", "pathanamthitta","2000");
        offers.add(a);
        a = new Offer("Brightpath", "adoor","2000");
        offers.add(a);
        a = new Offer("Brightpath", "Chengannur","2000");
        offers.add(a);
        a = new Offer("Brightpath", "Others","2000");
        offers.add(a);
        a = new Offer("Brightpath", "Kozhencherry","2000");
        offers.add(a);
        a = new Offer("Brightpath", "Kozhencherry","2000");
        offers.add(a);
        a = new Offer("Brightpath", "Kozhencherry","2000");
        offers.add(a);
        a = new Offer("Brightpath", "Kozhencherry","2000");
        offers.add(a);
        a = new Offer("Brightpath", "Kozhencherry","2000");
        offers.add(a);
        a = new Offer("Brightpath", "Kozhencherry","2000");
        offers.add(a);
        a = new Offer("Brightpath", "Kozhencherry","2000");
        offers.add(a);
        // One notify after all adds, so the list redraws once with all sixteen rows. The adapter
        // field must already be set by onCreate when this runs.
        adapter.notifyDataSetChanged();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_course);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The snackbar's Action button is given a null listener, so it has no click
                // effect.
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // Valid only after setSupportActionBar above has installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        adapter = new OfferAdapter(offers);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The touch listener's position indexes offers directly; rows follow list order.
                Offer offer = offers.get(position);
                Toast.makeText(getApplicationContext(), offer.getTitle() + " is selected!", Toast.LENGTH_SHORT).show();
            }
        }));

        // Runs after setAdapter so the notify reaches the attached adapter.
        loadOffers();



    }

}
