// Stand-in for the ExoPlayer 2.x playback engine at the API this app calls (not served at that API):
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
