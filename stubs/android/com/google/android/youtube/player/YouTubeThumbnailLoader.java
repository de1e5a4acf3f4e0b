// Stand-in for the YouTube Android Player API. The real library is not served by Maven Central,
// so this small class keeps only the members this app calls.
// It fetches no image: a "loaded" thumbnail marks the view with the video id as its content
// description.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;

public class YouTubeThumbnailLoader {

    public interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
    }

    public enum ErrorReason {
        NETWORK_ERROR,
        INTERNAL_ERROR,
        UNKNOWN
    }

    private final YouTubeThumbnailView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnThumbnailLoadedListener listener;
    private String videoId;
    private boolean released;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    // Posted, so a listener set right after this call still hears about the thumbnail.
    public void setVideo(final String videoId) {
        this.videoId = videoId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                view.setContentDescription(videoId);
                if (listener != null) {
                    listener.onThumbnailLoaded(view, videoId);
                }
            }
        });
    }

    public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
        this.listener = listener;
    }

    // After release the loader calls no listener again.
    public void release() {
        released = true;
        listener = null;
    }
}
