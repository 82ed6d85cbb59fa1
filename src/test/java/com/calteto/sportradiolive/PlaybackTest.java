/*
 * Tests RadiophonyService and Notification_Service through the app, not directly: each test starts
 * the app, runs its start-up services, plays a grid station with AppHost.play, and then checks the
 * static exoPlayer, the Wi-Fi lock count and the notification's view. Progressive and HLS stations
 * are told apart by the media source's description. Stopping through either the disable-sticking
 * action or the service instance must set the player to null and release the lock. Notification
 * tests check the foreground flag, title, play/pause icon and artwork, and that the notification's
 * buttons and the player's own button and broadcast keep playback and both icons in step.
 */
package com.calteto.sportradiolive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calteto.sportradiolive.Activities.HomeActivity;
import com.calteto.sportradiolive.Activities.PlayerActivity;
import com.calteto.sportradiolive.Constants.Constant;
import com.calteto.sportradiolive.Services.Notification_Service;
import com.calteto.sportradiolive.Services.RadiophonyService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    ActivityController<HomeActivity> home;
    /**
     * Application context used to start services and to reach the Wi-Fi and notification managers.
     */
    Context app;

    @After
    public void stopStreamReader() throws Exception {
        AppHost.stopStreamReader();
    }

    @Before
    public void playFromHome() throws Exception {
        home = AppHost.startApp();
        app = RuntimeEnvironment.getApplication();
        AppHost.runStartedServices();
    }

    int playPauseImage() {
        // Gives the resource id the notification's play/pause drawable was made from, for
        // comparison with play_btn or pause_btn.
        return shadowOf(((ImageView) AppHost.notificationView().findViewById(R.id.iv_playpause)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void serviceStreamsProgressiveStationsAndPausesAndStops() throws Exception {
        AppHost.play(home.get(), 0);
        assertEquals("progressive " + AppHost.base() + "/stream/sport-one", RadiophonyService.exoPlayer.getMediaSource().toString());
        // Pausing through the instance stops playback but leaves exoPlayer non-null, since the
        // next line reads it.
        RadiophonyService.getInstance().pause();
        assertFalse(RadiophonyService.exoPlayer.isPlaying());

        AppHost.play(home.get(), 2);
        assertEquals("progressive " + AppHost.base() + "/stream/match-day", RadiophonyService.exoPlayer.getMediaSource().toString());
        // After switching to a second station exactly one Wi-Fi lock is held, so switching does
        // not take another.
        assertEquals(1, wifiLocks());
        // The disable-sticking action both sets the player to null and releases the lock.
        app.startService(new Intent(app, RadiophonyService.class).setAction(Constant.ACTION_DISABLE_STICKING));
        AppHost.runStartedServices();
        assertNull(RadiophonyService.exoPlayer);
        assertEquals(0, wifiLocks());
    }

    @Test
    public void serviceLoopsHlsStationsAndItsInstanceStopsThem() throws Exception {
        AppHost.play(home.get(), 3);
        // The .m3u8 station is described as looping HLS, unlike the progressive sources above.
        assertEquals("looping HLS " + AppHost.base() + "/hls/stadium.m3u8", RadiophonyService.exoPlayer.getMediaSource().toString());
        // stop() through the instance has the same end state as the disable-sticking action.
        RadiophonyService.getInstance().stop();
        assertNull(RadiophonyService.exoPlayer);
        assertEquals(0, wifiLocks());
    }

    int wifiLocks() {
        // Active Wi-Fi locks as counted by Robolectric's WifiManager shadow.
        return shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getActiveLockCount();
    }

    @Test
    public void notificationShowsStationPlayPauseAndArtworkAndOpensThePlayer() throws Exception {
        AppHost.play(home.get(), 1);
        // The notification is built explicitly and then read back under id 2, the id the test
        // expects it to be posted under.
        Notification_Service.getInstance().CustomNotification();
        Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertTrue((note.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0);
        assertEquals("Goal Radio", ((TextView) AppHost.notificationView().findViewById(R.id.tv_title)).getText().toString());
        assertEquals(R.drawable.pause_btn, playPauseImage());
        // Artwork arrives later, so the test polls until the image view holds a bitmap.
        assertTrue(AppHost.idleUntil(() -> ((ImageView) AppHost.notificationView().findViewById(R.id.iv_station_img)).getDrawable() instanceof BitmapDrawable));

        // Tapping the artwork opens the player with from set to "play".
        AppHost.notificationView().findViewById(R.id.iv_station_img).performClick();
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("play", player.getStringExtra("from"));

        // The disable-sticking action on the notification service removes the notification, so no
        // view is left.
        app.startService(new Intent(app, Notification_Service.class).setAction(Constant.ACTION_DISABLE_STICKING));
        AppHost.runStartedServices();
        assertNull(AppHost.notificationView());
    }

    @Test
    public void notificationPlayPauseOnHomeTogglesPlaybackAndRefreshesTheNotification() throws Exception {
        AppHost.play(home.get(), 0);
        // After the tap the test waits for IS_PLAYING to flip, then runs the services the flip
        // started, then checks the player and the icon.
        AppHost.notificationView().findViewById(R.id.iv_playpause).performClick();
        AppHost.idleUntil(() -> !Constant.IS_PLAYING);
        AppHost.runStartedServices();
        assertFalse(RadiophonyService.exoPlayer.isPlaying());
        assertEquals(R.drawable.play_btn, playPauseImage());

        AppHost.notificationView().findViewById(R.id.iv_playpause).performClick();
        AppHost.idleUntil(() -> Constant.IS_PLAYING);
        AppHost.runStartedServices();
        assertTrue(AppHost.idleUntil(() -> RadiophonyService.exoPlayer.isPlaying()));
        assertEquals(R.drawable.pause_btn, playPauseImage());
    }

    @Test
    public void playerButtonAndNotificationBroadcastPauseAndResume() throws Exception {
        PlayerActivity player = AppHost.playAndOpenPlayer(home, 0).get();
        ImageView button = player.findViewById(R.id.iv_playupause);

        button.performClick();
        AppHost.runStartedServices();
        assertFalse(RadiophonyService.exoPlayer.isPlaying());
        assertEquals(R.drawable.play_btn, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The player's button pauses, and both its own icon and the notification's icon switch to
        // play.
        assertEquals(R.drawable.play_btn, playPauseImage());

        // The notification's broadcast reaches the open player, which resumes and switches both
        // icons back to pause.
        player.sendBroadcast(new Intent(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE));
        AppHost.idleUntil(() -> Constant.IS_PLAYING);
        AppHost.runStartedServices();
        assertTrue(AppHost.idleUntil(() -> RadiophonyService.exoPlayer.isPlaying()));
        assertEquals(R.drawable.pause_btn, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.pause_btn, playPauseImage());
    }
}
