/*
 * Shows interview tips page by page, fetched from a server with Volley POST requests. initViews
 * builds the list and adapter, asks for page 1 and then attaches a scroll listener. When the last
 * row is fully visible, the listener appends a placeholder row, waits two seconds and asks for the
 * next page. The loading flag is set by the scroll listener and cleared by fetchTips' callbacks,
 * so a second page load cannot start while one is pending. pageNo is captured per request as
 * askedPage and sets which page the server is asked for; callbacks return early once the fragment
 * is detached.
 */
package com.welralor.gmapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.welralor.gmapp.activitys.MasterActivity;
import com.welralor.gmapp.adapters.NewsAdapter;
import com.welralor.gmapp.models.InterviewTip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterviewTipsFragment extends Fragment {
	
	
	private RecyclerView recyclerView;
	android.support.v4.app.FragmentActivity mActivity;
	private NewsAdapter adapter;
	private List<InterviewTip> items;
	
	/**
	 * True from the moment a page load is scheduled until a fetch succeeds, fails on the network
	 * or finds the device offline. An answer whose code is not "200", or one that fails to parse,
	 * leaves it true, and the scroll listener then starts no further loads.
	 */
	private boolean loading = false;
	private ShimmerFrameLayout shimmerLayout;
	private LinearLayout emptyLayout;
	/**
	 * Next page to request, starting at 1; advanced in getParams and wound back by the error
	 * listener.
	 */
	private int pageNo = 1;
	
	private void initScrollListener()
	{
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				LinearLayoutManager mLayoutManager = (LinearLayoutManager)
						recyclerView.getLayoutManager();
				// Example: with 10 rows the load starts once row 9 is fully visible. With no rows,
				// or none fully visible, both sides are -1, so a scroll callback then also starts
				// a load.
				if (!loading) {
					if (mLayoutManager != null &&
							mLayoutManager.findLastCompletelyVisibleItemPosition() == items.size() - 1) {
						loadNextPage();
						// loadNextPage only schedules work, so this flag is set before the delayed
						// fetch runs and later scroll callbacks skip this block.
						loading = true;
					}
				}

			}
		});
	}
	
	// Shows a loading row at the end, then fetches the next page after a short delay.
	private void loadNextPage() {
		
		items.add(null);
		adapter.notifyItemInserted(items.size() - 1);
		
		// The no-argument Handler posts to the looper of the thread running the scroll callback,
		// so the runnable runs on that same thread 2000 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Finds the first null entry, the placeholder added above, and takes it out before
				// the new page's rows are appended.
				int scrollPosition = items.indexOf(null);
				items.remove(scrollPosition);
				adapter.notifyItemRemoved(scrollPosition);

				fetchTips();

			}
		}, 2000);
	}
	
	private View initViews (View view) {
		
		shimmerLayout = (ShimmerFrameLayout) view.findViewById(R.id.shimmer_view_container);
		emptyLayout = (LinearLayout) view.findViewById(R.id.noContentsLayout);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerInterviewTips);
		// The adapter receives this same list, so rows added to items later show once the adapter
		// is notified.
		items = new ArrayList<>();
		
		adapter = new NewsAdapter(mActivity, items);
		recyclerView.setAdapter(adapter);

		
		// Page 1 is requested here with loading still false; later pages come only through the
		// scroll listener attached next.
		fetchTips();

		initScrollListener();
		
		return view;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_interview_tips, container, false);
		return initViews(view);
	}

	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		if (activity instanceof Activity) {
			// Assumes the host is a support FragmentActivity; fetchTips further needs it to be a
			// MasterActivity.
			this.mActivity = (android.support.v4.app.FragmentActivity) activity;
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
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that network callbacks arriving after detach see null and return without
		// touching views.
		mActivity = null;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	public void fetchTips() {
		
		// With no attached activity nothing is requested and loading is left as it was.
		if (mActivity!=null) {
			// getParams moves pageNo on before the answer comes
			final int askedPage = pageNo;
			
			// The host must be a MasterActivity, or this cast throws.
			final boolean status = ((MasterActivity) mActivity).isOnline();
			
			if (status) {
				StringRequest postRequest = new StringRequest(Request.Method.POST, "http://app.example/control//getInterviewTipsList",
						new Response.Listener<String>()
						{
							@Override
							public void onResponse(String response) {
								if (mActivity == null) return;
								try {
									
									JSONObject jsonObject = new JSONObject(response);
									JSONObject msgObject = jsonObject.getJSONObject("msg");
									String msgCode = msgObject.getString("id");
									String msgDescription = msgObject.getString("msg");

									// The status code arrives as a string inside the "msg" object,
									// so it is compared as text.
									if (msgCode.equals("200")) {

										JSONArray tipArray = jsonObject.getJSONArray("data");
										shimmerLayout.stopShimmer();
										shimmerLayout.setVisibility(View.GONE);
										emptyLayout.setVisibility(View.GONE);
										
										for (int i = 0; i < tipArray.length(); i++) {
											JSONObject tipObject = tipArray.getJSONObject(i);
											int interviewId = tipObject.getInt("interviewId");
											String title = tipObject.getString("interviewTitle");
											// optString gives an empty string when the description
											// is missing, while a missing id or title throws and
											// ends in the catch block.
											String description = tipObject.optString("interviewDescription");
											String type = "tips";
											items.add(new InterviewTip(interviewId, title, description, type, ""));
										}

										adapter.notifyDataSetChanged();
										loading = false;
									} else {

										// Only an unsuccessful first page shows the empty-state
										// layout; a non-200 answer for a later page changes
										// nothing on screen.
										if (askedPage==1) {
											shimmerLayout.stopShimmer();
											shimmerLayout.setVisibility(View.GONE);
											emptyLayout.setVisibility(View.VISIBLE);
										}
									}
									
								} catch (Exception e) {

									shimmerLayout.stopShimmer();
									shimmerLayout.setVisibility(View.GONE);

									// The exception's text is shown to the user; loading stays
									// true.
									Toast.makeText(mActivity, ""+e, Toast.LENGTH_LONG).show();
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								error.printStackTrace();
								if (mActivity == null) return;
								// the same page is asked for again on the next scroll
								pageNo = askedPage;
								// Clearing loading lets the next scroll to the end retry the same
								// page.
								loading = false;
								shimmerLayout.stopShimmer();
								shimmerLayout.setVisibility(View.GONE);
								Toast.makeText(mActivity, "Network Error", Toast.LENGTH_LONG).show();
							}
						}
				) {
					// Each request asks for the next page; a retry of it asks for the same page again.
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("pageNo", ""+askedPage);
						// Example: askedPage 3 sends pageNo "3" and sets pageNo to 4, on the first
						// send and on any retry alike.
						pageNo = askedPage + 1;
						return params;
					}
				};
				// A new request queue is created for each fetch, with the host activity as its
				// context.
				Volley.newRequestQueue(mActivity).add(postRequest);

			} else {
				shimmerLayout.stopShimmer();
				shimmerLayout.setVisibility(View.GONE);
				// Offline: the list stays as it is and loading is cleared, so a later scroll to
				// the end tries again.
				loading = false;
			}
		}
	}
	
	
}
