/*
 * Shows job entries as cards with title, description, vacancy and location, plus an apply button
 * that opens the apply link in a web view inside a bottom sheet. A null entry in the list is a
 * placeholder: getItemViewType marks it as a loading row, onCreateViewHolder inflates the loading
 * layout for it, and onBindViewHolder sends each holder to the matching bind method by its class.
 * A card slides in from the left when its position is further down than any position animated
 * before, which lastAnimatedPosition tracks. The context must be an Activity, because the click
 * handler casts it.
 */
package com.welralor.gmapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welralor.gmapp.R;
import com.welralor.gmapp.models.VideoEntry;

import java.util.List;

public class JobAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * May be null, in which case the list shows no rows.
     */
    private List<VideoEntry> jobs;

    private final int TYPE_JOB = 0, TYPE_LOADING = 1;
    /**
     * Highest position animated so far. The start value of -1 lets position 0 animate on its first
     * bind.
     */
    private int lastAnimatedPosition = -1;
    private Context context;

    public class JobViewHolder extends RecyclerView.ViewHolder {
        private TextView designationView, descriptionView, vacancyView, locationView;
        private Button applyButton;

        public JobViewHolder(View view) {
            super(view);
            designationView = (TextView) view.findViewById(R.id.textViewDesignation);
            descriptionView = (TextView) view.findViewById(R.id.textViewDescription);
            vacancyView = (TextView) view.findViewById(R.id.textViewVacancy);
            locationView = (TextView) view.findViewById(R.id.textViewLocation);
            applyButton = (Button) view.findViewById(R.id.buttonApply);
        }
    }

    public JobAdapter(Context context, List<VideoEntry> jobs) {
        this.jobs = jobs;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return jobs == null ? 0 : jobs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if( viewType == TYPE_JOB ) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_get_a_job, parent, false);
            return new JobViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if( holder instanceof JobViewHolder ) {
            bindJob( (JobViewHolder) holder, position );
        } else if( holder instanceof LoadingViewHolder ) {
            bindLoading( (LoadingViewHolder) holder, position );
        }
    }

    /**
     * Loading rows need no data, and the inflated progress bar is shown as is.
     */
    private void bindLoading(final LoadingViewHolder holder, int position) {

    }

    private void bindJob(final JobViewHolder holder, int position) {
        final VideoEntry job = jobs.get(position);
        holder.designationView.setText(job.getTitle());
        holder.descriptionView.setText(job.getDescription());
        holder.vacancyView.setText(job.getVacancy());
        holder.locationView.setText(job.getLocation());

        animateItem(holder.itemView, position);

        // Only entries with an apply link get a click listener on the apply button.
        if( !job.hasApplyLink() ) {
            // The button is hidden, not just left without a listener, because a recycled card may
            // have shown it for a previous entry.
            holder.applyButton.setVisibility(View.GONE);
        } else {
            holder.applyButton.setVisibility(View.VISIBLE);
            holder.applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is built fresh on every tap and inflated without a parent, since
                    // the dialog supplies its own container.
                    View sheetView = ((Activity)context).getLayoutInflater().inflate(R.layout.bottom_sheet_webview, null);
                    BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
                    mBottomSheetDialog.setContentView(sheetView);
                    mBottomSheetDialog.show();

                    final TextView linkView = (TextView) sheetView.findViewById(R.id.linkUrl);
                    // The apply link is both shown in linkView and loaded in the WebView.
                    linkView.setText(job.getApplyLink());
                    WebView webView = (WebView) sheetView.findViewById(R.id.webView);
                    webView.loadUrl(job.getApplyLink());
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(new WebViewClient(){
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            linkView.setText(url);
                            return false;
                        }
                    });
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry means a loading row. getItemCount returns 0 for a null list, so this is
        // never reached with one.
        return jobs.get( position) == null ? TYPE_LOADING : TYPE_JOB;
    }

    private void animateItem(View view, int position) {
        // For example, after binding positions 0 to 4 the value is 4. Rebinding 2 while scrolling
        // back up does not animate, but binding 5 does and sets the value to 5.
        if( position > lastAnimatedPosition ) {
            view.startAnimation( AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left) );
            lastAnimatedPosition = position;
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        public LoadingViewHolder(View itemView) {
            super(itemView);

            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
}
