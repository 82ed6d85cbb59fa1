/*
 * Plays a radio stream with ExoPlayer inside a started service. Callers first call the static
 * initialize with a context and station, then start the service with the enable action. By then
 * onCreate has built the player, and ProgressTask prepares it off the main thread and starts
 * playback in onPostExecute. PlayStation runs the same steps through PlayCurrentTask. The player,
 * station, context and instance are static, so getInstance, Notification_Service and the tasks all
 * see the same state. Both stop and onDestroy release the player and set it to null.
 */
package com.calteto.sportradiolive.Services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.calteto.sportradiolive.Constants.Constant;
import com.calteto.sportradiolive.Model.Model_Stations;
import com.calteto.sportradiolive.R;

public class RadiophonyService extends Service {

    private static RadiophonyService service;
    /**
     * Context and station are set only by initialize and read by both tasks. If initialize never
     * ran, the resulting NullPointerExceptions are caught and only printed.
     */
    private static Context context;
    private static Model_Stations station;
    private AudioManager audioManager;
    private WifiManager.WifiLock wifiLock;
    static ProgressTask task;
    /**
     * Null before onCreate and after stop or onDestroy. Every use outside the two tasks checks for
     * null first.
     */
    public static SimpleExoPlayer exoPlayer;
    private static Uri uri;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();

        Log.d("APP", "service action:" + action);

        // Each enable action starts a new ProgressTask and overwrites the stored reference.
        if (Constant.ACTION_ENABLE_STICKING.equals(action)) {
            task = new RadiophonyService.ProgressTask();
            task.execute();
        } else if (Constant.ACTION_DISABLE_STICKING.equals(action)) {
            stopForeground(true);
            stopSelf();
        }

        return START_STICKY;
    }

    public RadiophonyService() {
    }

    /**
     * Must run before the enable action or PlayStation, since both tasks read the station and
     * context set here.
     */
    public static void initialize(Context cntx, Model_Stations station, int inwhich) {

        context = cntx;
        RadiophonyService.station = station;
        RadiophonyService.inwhich = inwhich;
        Log.e("inwhich", "");

    }

    public static RadiophonyService getInstance() {
        if (service == null) {
            service = new RadiophonyService();
        }
        return service;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private class ProgressTask extends AsyncTask<String, Void, Boolean> {

        protected void onPreExecute() {
        }

        /**
         * The args are ignored; the input comes from the static station.
         */
        protected Boolean doInBackground(final String... args) {

            try {
                // Also publishes the URL through Constant.STREAMING_URL for other code.
                Constant.STREAMING_URL = station.getStreaming_url();
                uri = Uri.parse(Constant.STREAMING_URL);


                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, getString(R.string.app_name)), bandwidthMeter);
                ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                // Both sources are built for every URL, but only one is passed to prepare.
                ExtractorMediaSource mediasource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
                HlsMediaSource mHlsMediaSource = new HlsMediaSource(uri, dataSourceFactory, 1, null, null);
                // The looping wrapper starts the HLS source again when it ends instead of letting
                // playback stop.
                LoopingMediaSource loopingSource = new LoopingMediaSource(mHlsMediaSource);

                // Chosen by suffix: a URL ending in .m3u8 gets the looping HLS source, and one
                // ending in .mp3 or anything else gets the extractor source. A .m3u8 URL followed
                // by a query string therefore takes the extractor path.
                if (Constant.STREAMING_URL.endsWith(".m3u8")) {
                    //prepare for m3u8 (HLS)

                    //Prepare the player with the source.
                    exoPlayer.prepare(loopingSource);


                } else {
                    //prepare for other streams, e.g. mp3
                    exoPlayer.prepare(mediasource);

                }


            } catch (IllegalArgumentException | IllegalStateException | SecurityException | NullPointerException e) {
                // Only these exceptions are caught, and they are only printed. The method still
                // returns true, so onPostExecute always runs its playback branch.
                e.printStackTrace();
            }

            return true;
        }

        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    // Runs on the main thread. The previous lock is released before a new one is
                    // made, so replaying does not leave an earlier lock held.
                    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    releaseWifiLock();
                    // WIFI_MODE_FULL keeps Wi-Fi active while the screen is off, so the stream
                    // keeps loading.
                    wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "RadiophonyLock");
                    wifiLock.acquire();
                    // If the player is null here, this throws a NullPointerException that the
                    // catch below prints.
                    exoPlayer.setPlayWhenReady(true);
                }
            } catch (NullPointerException pNull) {
                pNull.printStackTrace();
            }
        }
    }


    /**
     * Replays the station given to initialize without going through onStartCommand. exoPlayer must
     * already exist, which holds only after onCreate.
     */
    public void PlayStation() {
        //prepare and play the current station in the background
        PlayCurrentTask mAsyncRunner = new PlayCurrentTask();
        mAsyncRunner.execute();
    }

    private static int inwhich;

    /**
     * The steps match ProgressTask line for line, so a change to stream selection has to be made
     * in both.
     */
    private class PlayCurrentTask extends AsyncTask<String, Void, Boolean> {

        public PlayCurrentTask() {
        }

        protected void onPreExecute() {

        }

        protected Boolean doInBackground(final String... args) {

            try {
                Constant.STREAMING_URL = station.getStreaming_url();
                uri = Uri.parse(Constant.STREAMING_URL);

                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, getString(R.string.app_name)), bandwidthMeter);
                ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                ExtractorMediaSource mediasource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
                HlsMediaSource mHlsMediaSource = new HlsMediaSource(uri, dataSourceFactory, 1, null, null);
                LoopingMediaSource loopingSource = new LoopingMediaSource(mHlsMediaSource);

                if (Constant.STREAMING_URL.endsWith(".m3u8")) {
                    //prepare for m3u8 (HLS)

                    //Prepare the player with the source.
                    exoPlayer.prepare(loopingSource);


                } else {
                    //prepare for other streams, e.g. mp3
                    exoPlayer.prepare(mediasource);

                }


            } catch (IllegalArgumentException | IllegalStateException | SecurityException | NullPointerException e) {
                e.printStackTrace();
            }

            return true;
        }

        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    releaseWifiLock();
                    wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "RadiophonyLock");
                    wifiLock.acquire();
                    exoPlayer.setPlayWhenReady(true);
                }
            } catch (NullPointerException pNull) {
                pNull.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The player exists only from onCreate until onDestroy. Otherwise the static exoPlayer
            // is null. From onCreate on, getInstance returns this running service.
            exoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(), new DefaultLoadControl());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        service = this;
    }

    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.stop();
        }
    }

    public void start() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }

    }


    public void stop() {
        // Acts only while playWhenReady is set. Afterwards exoPlayer is null, so start and pause
        // do nothing. The tasks' prepare calls then throw a caught NullPointerException until
        // onCreate runs again.
        if (exoPlayer != null && exoPlayer.getPlayWhenReady()) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
            releaseWifiLock();
            stopForeground(true);
        }


    }

    /** Releases the Wi-Fi lock a task took, if it still holds it. */
    private void releaseWifiLock() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    @Override
    public void onDestroy() {
        // Skipped entirely when stop has already released the player.
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
            releaseWifiLock();
            stopForeground(true);
            stopSelf();
            stopService(new Intent(RadiophonyService.this, RadiophonyService.class));
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 2 is the notification that Notification_Service posts as its foreground
            // notification.
            nMgr.cancel(2);
            Log.e("Destroyed", "Called");
        }
    }

    /**
     * Read by Notification_Service.onCreate; null until initialize runs.
     */
    public Model_Stations getPlayingRadioStation() {
        return station;
    }

}
