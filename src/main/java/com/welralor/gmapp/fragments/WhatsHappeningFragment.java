/*
 * Shows a paged feed of items from the backend in a RecyclerView on a MasterActivity screen.
 * bindViews creates the list and NewsAdapter and asks for the first page while a shimmer
 * placeholder runs. When the last row becomes completely visible, the scroll listener sets loading
 * and appends a null row; two seconds later that row is removed and fetchUpdates asks for the next
 * page. page is advanced when the request's params are built and restored on a network error. A
 * "200" reply appends items and clears loading, and a non-"200" reply for the first page shows the
 * empty layout.
 */
package com.welralor.gmapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.welralor.gmapp.R;
import com.welralor.gmapp.adapters.NewsAdapter;
import com.welralor.gmapp.activitys.MasterActivity;
import com.welralor.gmapp.models.InterviewTip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class WhatsHappeningFragment extends android.support.v4.app.Fragment {
    /**
     * Set in onAttach and cleared in onDetach. fetchUpdates and its callbacks check it, and
     * fetchUpdates casts it to MasterActivity.
     */
    android.support.v4.app.FragmentActivity activity;
    /**
     * The same list the adapter renders, so every change is followed by a notify call. During the
     * delay in loadMoreItems, it holds one null entry that marks the loading row.
     */
    private List<InterviewTip> updates;
    private NewsAdapter updatesAdapter;
    private RecyclerView recyclerView;
    /**
     * Stopped and hidden by a "200" reply, a first-page non-"200" reply, an exception, a network
     * error or a skipped request.
     */
    private ShimmerFrameLayout shimmerLayout;
    /**
     * Made visible only when the first page's reply is not "200"; a "200" reply hides it.
     */
    private LinearLayout emptyLayout;
    /**
     * Blocks further page requests while set. It returns to false when a reply has id "200", or
     * when the request fails or can't be made, so after any other reply or an exception,
     * scrolling loads no more pages.
     */
    private boolean loading = false;
    /**
     * The next page number to request, starting at 1; fetchUpdates copies it into askedPage.
     */
    private int page=1;

    public WhatsHappeningFragment() {
        // Required empty public constructor
    }

    private void setupScrollListener(){
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // getLayoutManager can return null before a layout manager is set; the check below
                // then skips the bottom test.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Triggers when the layout manager's findLastCompletelyVisibleItemPosition() equals the last index of updates. loading
                // is set right after, so later scroll events queue nothing while this load is
                // pending.
                if(!loading && linearLayoutManager != null ) {
                    if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == updates.size() - 1) {
                        //bottom of list!
                        loadMoreItems();
                        // Setting loading after the call still works because loadMoreItems only
                        // posts fetchUpdates for later. If fetchUpdates ran at once, its offline
                        // branch would clear loading and this line would set it back to true.
                        loading = true;
                    }
                }
            }
        });
    }

    /**
     * Example: with 10 items, the null row goes in at index 10 and notifyItemInserted(10) shows
     * it. After 2000 ms, indexOf(null) finds it, it is removed and the next page is fetched.
     */
    private void loadMoreItems() {
        updates.add(null);
        updatesAdapter.notifyItemInserted(updates.size() - 1);

        //Load more data for reyclerview
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //Remove loading item, wherever items appended during the delay have put it
                int scrollPosition = updates.indexOf(null);
                updates.remove(scrollPosition);
                updatesAdapter.notifyItemRemoved(scrollPosition);
                fetchUpdates();
            }
        }, 2000);
    }

    private View bindViews(final View fragmentView) {
        shimmerLayout = fragmentView.findViewById(R.id.shimmer_view_container);
        emptyLayout = (LinearLayout) fragmentView.findViewById(R.id.noContentsLayout);
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recyclerWhatsHappening);
        updates = new ArrayList<>();
        // The adapter gets this list instance, so rows appear by adding to updates and then
        // notifying.
        updatesAdapter = new NewsAdapter(activity, updates);
        recyclerView.setAdapter(updatesAdapter);
        setupScrollListener();
        // Asks for the first page as soon as the view is built; the shimmer shows until the
        // request completes.
        fetchUpdates();
        return fragmentView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_whats_happening, container, false);
        return bindViews(view);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity = (android.support.v4.app.FragmentActivity) context;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    public void fetchUpdates() {
        // Skipped when detached or offline. Then the placeholder stops and loading is cleared, so
        // a later scroll asks again.
        if (this.activity != null && ((MasterActivity)activity).isOnline()) {
            // getParams moves page on before the answer comes
            final int askedPage = page;
            final String url = "https://backend.example/control/getTechnologyUpdatesList";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (activity == null) return;
                            try {
                                JSONObject object = new JSONObject(response);
                                JSONObject jsonObjectMsg = object.getJSONObject("msg");
                                String id = jsonObjectMsg.getString("id");
                                String msg = jsonObjectMsg.getString("msg");

                                // A "200" reply with an empty data array adds nothing but still
                                // clears loading, so each later scroll to the bottom asks for the
                                // next page.
                                if (id.equals("200")) {
                                    JSONArray jsonArrayData = object.getJSONArray("data");
                                    shimmerLayout.stopShimmer();
                                    shimmerLayout.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.GONE);
                                    for (int i = 0; i < jsonArrayData.length(); i++) {
                                        JSONObject jsonObjectData = jsonArrayData.getJSONObject(i);
                                        // techId and techTopic are required: getInt and getString
                                        // throw when they are missing, which sends the whole page
                                        // to the catch. The other three fall back to an empty
                                        // string through optString.
                                        InterviewTip newsItem = new InterviewTip(
                                                jsonObjectData.getInt("techId"),
                                                jsonObjectData.getString("techTopic"),
                                                jsonObjectData.optString("techDescription"),
                                                jsonObjectData.optString("techType"),
                                                jsonObjectData.optString("techLink")
                                        );
                                        updates.add(newsItem);
                                    }
                                    // New items are appended after earlier pages, and the whole
                                    // list is redrawn.
                                    updatesAdapter.notifyDataSetChanged();
                                    loading = false;
                                }
                                else if(askedPage==1){
                                    shimmerLayout.stopShimmer();
                                    shimmerLayout.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                // A malformed reply or a missing required key lands here, and the
                                // exception text is shown in a toast.
                                shimmerLayout.stopShimmer();
                                shimmerLayout.setVisibility(View.GONE);
                                Toast.makeText(activity, "" + e, Toast.LENGTH_LONG).show();

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    if (activity == null) return;
                    // the same page is asked for again on the next scroll
                    page = askedPage;
                    // Clearing loading lets the next scroll to the bottom retry.
                    loading = false;
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    Toast.makeText(activity, "Network Error", Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map params = new HashMap();
                    // page advances when these params are built. The first build sends "1" and
                    // leaves page at 2; a retry of the same request sends the same page again.
                    params.put("pageNo", ""+askedPage);
                    page = askedPage + 1;
                    return params;
                }
            };

            // A new request queue is built for every page.
            Volley.newRequestQueue(activity).add(stringRequest);
        } else {
            // page is left unchanged, so the next attempt asks for the same page.
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
            loading = false;
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Once activity is cleared, pending callbacks return early and fetchUpdates makes no new
        // request.
        this.activity = null;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
