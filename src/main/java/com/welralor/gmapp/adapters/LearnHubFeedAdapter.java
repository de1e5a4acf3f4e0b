/*
 * Shows learning hub items as cards with title, description and a YouTube thumbnail that Glide
 * fetches from an image address built from the item's video code. A null entry stands for a
 * loading row: getItemViewType picks the type from the entry, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder routes by holder class. A null list gives zero rows.
 */
package com.welralor.gmapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welralor.gmapp.R;
import com.welralor.gmapp.models.LearnHubItem;

import java.util.List;

public class LearnHubFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<LearnHubItem> feeds;
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder. Any value
     * other than TYPE_FEED gets the loading layout.
     */
    private final int TYPE_FEED = 0, TYPE_LOADING = 1;
    private boolean animationsEnabled = true;
    private Context context;

    public class FeedViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, descriptionView;
        public ImageView thumbnailView;

        public FeedViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.learnHubTitle);
            descriptionView = (TextView) view.findViewById(R.id.tetxViewDescription);
            thumbnailView = (ImageView) view.findViewById(R.id.youtubeThubnailImageView);
        }
    }

    public LearnHubFeedAdapter(Context context, List<LearnHubItem> feeds) {
        this.context = context;
        this.feeds = feeds;
    }

    @Override
    public int getItemCount() {
        return feeds == null ? 0 : feeds.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if( viewType == TYPE_FEED ) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_learnhubb_feeds, parent, false);
            return new FeedViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);
            return new LearnHubFeedAdapter.LoadingViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if( holder instanceof FeedViewHolder) {
            bindFeed( (FeedViewHolder) holder, position );
        } else if( holder instanceof LoadingViewHolder) {
            bindLoading( (LoadingViewHolder) holder, position );
        }
    }

    /**
     * Loading rows carry no data, and their progress bar shows as inflated.
     */
    private void bindLoading(final LoadingViewHolder holder, int position) {

    }

    private void bindFeed(final FeedViewHolder holder, int position) {
        LearnHubItem item = feeds.get(position);

        holder.titleView.setText(item.getTitle());
        holder.descriptionView.setText(item.getDescription());

        // The video code is placed between a fixed YouTube thumbnail prefix and suffix, so for
        // code abc the address ends in /vi/abc/0.jpg. Glide loads it asynchronously and cancels an
        // earlier load still pending on the same view.
        Glide.with(context)
                .load("https://img.youtube.com/vi/"+item.getVideoCode()+"/0.jpg")
                .into(holder.thumbnailView);

    }

    @Override
    public int getItemViewType(int position) {
        // A null entry selects the loading layout, and every other entry is a feed card.
        return feeds.get(position) == null ? TYPE_LOADING : TYPE_FEED;
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
}
