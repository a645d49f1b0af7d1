// Stand-in for YouTube's Android Player API initialization result (com.google.android.youtube.player.YouTubeInitializationResult), not served by any registry.
package com.google.android.youtube.player;

/** Why a thumbnail view could not start: here only a missing API key. */
public enum YouTubeInitializationResult {
    INVALID_API_KEY
}
