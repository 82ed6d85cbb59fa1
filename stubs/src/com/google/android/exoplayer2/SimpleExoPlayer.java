// Stand-in for the ExoPlayer 2.x playback engine at the API this app calls (not served at that API):
// it decodes and sounds nothing; it keeps, and logs, the source it was prepared with and whether it plays.
package com.google.android.exoplayer2;

import android.util.Log;

import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer {
    private static final String TAG = "ExoPlayerStandIn";
    private volatile MediaSource source;
    private volatile boolean playWhenReady;

    public void prepare(MediaSource source) {
        this.source = source;
        Log.i(TAG, "prepared " + source);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        Log.i(TAG, (playWhenReady ? "playing " : "paused ") + source);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** The prepared source, or null while idle. */
    public MediaSource getMediaSource() {
        return source;
    }

    /** Whether a source is prepared and set to play. */
    public boolean isPlaying() {
        return source != null && playWhenReady;
    }

    public void stop() {
        Log.i(TAG, "stopped " + source);
        source = null;
    }

    public void release() {
        source = null;
        playWhenReady = false;
    }
}
