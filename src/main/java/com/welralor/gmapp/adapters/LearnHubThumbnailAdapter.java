/*
 * Shows learning hub videos as cards whose thumbnails come from the YouTube player library rather
 * than a plain image load. bindThumbnail sets the title and tags the thumbnail view with its item,
 * then schedules initialization after a random wait. When the wait ends, the callback checks the
 * tag, initializes the view and points the library's thumbnail loader at the video code. It
 * releases the loader once the image has loaded or failed. Spreading the starts out in time means
 * the visible cards do not all initialize at the same moment.
 */
package com.welralor.gmapp.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.welralor.gmapp.R;
import com.welralor.gmapp.models.LearnHubItem;

import java.util.List;

/**
 * One card per video, titled with the item's title. videos must be non-null, since its size
 * is read without a guard.
 */
public class LearnHubThumbnailAdapter extends RecyclerView.Adapter<LearnHubThumbnailAdapter.ThumbnailViewHolder> {

    private List<LearnHubItem> videos;
    private Context context;
    private boolean ready = true;

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public YouTubeThumbnailView youtubeThumbnailView;

        public ThumbnailViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            youtubeThumbnailView = (YouTubeThumbnailView) view.findViewById(R.id.youtubeThubnail);
        }
    }


    public LearnHubThumbnailAdapter(Context context, List<LearnHubItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    /**
     * Inflates a card without attaching it, because RecyclerView adds it to the parent itself.
     */
    public ThumbnailViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_learnhub_thumbnail, parent, false);

        return new ThumbnailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
        bindThumbnail(holder, position);
    }

    public void bindThumbnail(final ThumbnailViewHolder holder, final int position)
    {
        // holder and item are final so the delayed callback can reach them. The card is tagged with
        // its item, so a callback whose holder was rebound before the delay ended does nothing.
        final LearnHubItem item = videos.get(position);
        holder.titleView.setText(item.getTitle());
        holder.youtubeThumbnailView.setTag(item);


        // Initialize the thumbnail view after a random delay
        new Handler().postDelayed(new Runnable() {
            @Override
        public void run() {
                // The check is by reference, so only the same item object that was bound counts as
                // a match.
                if (holder.youtubeThumbnailView.getTag() != item) return;
                holder.youtubeThumbnailView.initialize("YOUR_YOUTUBE_API_KEY", new YouTubeThumbnailView.OnInitializedListener() {
                    @Override
                    public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult initializationResult) {
                        ready = true;
                    }

                    @Override
                    public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, final YouTubeThumbnailLoader youTubeThumbnailLoader) {

                        // The loader fetches the thumbnail for this code into the view it was
                        // initialized with, and reports the result through the listener set below.
                        youTubeThumbnailLoader.setVideo(item.getVideoCode());

                        youTubeThumbnailLoader.setOnThumbnailLoadedListener(new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
                            @Override
                            public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
                                // The loader is released on error as well, so a failed thumbnail
                                // does not keep it held.
                                youTubeThumbnailLoader.release();
                            }

                            @Override
                            public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String s) {
                                // Release the loader once the thumbnail has been loaded
                                youTubeThumbnailLoader.release();
                            }
                        });

                        ready = true;

                    }
                });
        }
    }, (long) (500 + (Math.random() * 9000)));
    }

}
