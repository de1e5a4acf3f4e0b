// Stand-in for the YouTube Android Player API. The real library is not served by Maven Central,
// so this small class keeps only the members this app calls.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING,
    NETWORK_ERROR,
    INTERNAL_ERROR,
    UNKNOWN_ERROR
}
