// Stand-in for the ExoPlayer 2.x playback engine at the API this app calls (not served at that API):
// an HLS playlist at one address.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public class HlsMediaSource implements MediaSource {
    private final Uri uri;

    public HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, int minLoadableRetryCount, Handler eventHandler, Object eventListener) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "HLS " + uri;
    }
}
