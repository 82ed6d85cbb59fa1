// Stand-in for the ExoPlayer 2.x playback engine at the API this app calls (not served at that API):
// a source played again from its start each time it ends.
package com.google.android.exoplayer2.source;

public class LoopingMediaSource implements MediaSource {
    private final MediaSource child;

    public LoopingMediaSource(MediaSource child) {
        this.child = child;
    }

    @Override
    public String toString() {
        return "looping " + child;
    }
}
