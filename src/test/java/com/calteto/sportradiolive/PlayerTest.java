/*
 * Covers the player screen opened after playing a grid station with AppHost.playAndOpenPlayer: its
 * labels and artwork, next and previous with wrap-around, the favourite star, sharing, splitting
 * the stream title into artist and album, phone-call handling, and the sleep-timer button. The
 * helpers read the player field, so each test assigns it before calling them. Much of the screen
 * fills in as stream metadata and images arrive, so checks poll with AppHost.idleUntil instead of
 * asserting once. Each test starts the app and its services first and stops the stream reader
 * afterwards.
 */
package com.calteto.sportradiolive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calteto.sportradiolive.Activities.HomeActivity;
import com.calteto.sportradiolive.Activities.PlayerActivity;
import com.calteto.sportradiolive.Activities.SleeperActivity;
import com.calteto.sportradiolive.Constants.Constant;
import com.calteto.sportradiolive.Model.Model_Stations;
import com.calteto.sportradiolive.Services.RadiophonyService;
import com.calteto.sportradiolive.Utility.ListPreference;
import com.calteto.sportradiolive.Utility.MyPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    ActivityController<HomeActivity> home;
    /**
     * Set by each test before the text, image and showsBitmap helpers are used.
     */
    PlayerActivity player;

    @After
    public void stopStreamReader() throws Exception {
        AppHost.stopStreamReader();
    }

    @Before
    public void launch() throws Exception {
        home = AppHost.startApp();
        AppHost.runStartedServices();
    }

    String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    int image(int id) {
        // Resource id the view's drawable was created from, for icons set from resources.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    boolean showsBitmap(int id) {
        // True when the view holds a BitmapDrawable, the form loaded artwork takes.
        return ((ImageView) player.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void showsThePlayingStation() throws Exception {
        player = AppHost.playAndOpenPlayer(home, 1).get();
        assertTrue(AppHost.idleUntil(() -> text(R.id.tv_station_name).equals("Goal Radio")));
        assertTrue(AppHost.idleUntil(() -> showsBitmap(R.id.iv_station) && showsBitmap(R.id.iv_background)));
        // While playing, the button shows pause, and a station that is not a favourite shows the
        // empty star.
        assertEquals(R.drawable.pause_btn, image(R.id.iv_playupause));
        assertEquals(R.drawable.star, image(R.id.iv_fav));
    }

    @Test
    public void nextAndPreviousWrapAroundAndPlayThatStation() throws Exception {
        player = AppHost.playAndOpenPlayer(home, 3).get();
        // Forward from index 3, the last of four stations, wraps to index 0, Sport Talk One;
        // backward from 0 then wraps back to 3.
        player.findViewById(R.id.iv_forward).performClick();
        AppHost.runStartedServices();
        assertEquals(0, Constant.CURRENT_POSITION);
        assertEquals("Sport Talk One", text(R.id.tv_station_name));
        // STREAMING_URL follows the new station, and the player's source is polled until it is
        // that URL as a progressive source.
        assertTrue(AppHost.idleUntil(() -> ("progressive " + Constant.STREAMING_URL).equals(String.valueOf(RadiophonyService.exoPlayer.getMediaSource()))));
        assertTrue(Constant.STREAMING_URL.endsWith("/stream/sport-one"));

        player.findViewById(R.id.iv_backward).performClick();
        AppHost.runStartedServices();
        assertEquals(3, Constant.CURRENT_POSITION);
        assertEquals("Stadium Live HLS", text(R.id.tv_station_name));
        assertTrue(AppHost.idleUntil(() -> String.valueOf(RadiophonyService.exoPlayer.getMediaSource()).endsWith("/hls/stadium.m3u8")));
    }

    @Test
    public void starAddsAndRemovesThePlayingStationEvenWithAlbumArtShown() throws Exception {
        player = AppHost.playAndOpenPlayer(home, 0).get();
        // Album art from the metadata replaces IMAGE_URL before the star is tapped, and the
        // favourite check is made against the station as it is stored in the saved list.
        assertTrue(AppHost.idleUntil(() -> Constant.IMAGE_URL.endsWith("album_dawn.png")));
        Model_Stations listed = ListPreference.getInstance(player).getList(player).get(0);

        player.findViewById(R.id.iv_fav).performClick();
        assertTrue(MyPreference.getInstance(player).isFavorite(listed));
        // Each tap toggles: the first saves the favourite and fills the star, the second removes
        // it and empties the star.
        assertEquals(R.drawable.star_fill, image(R.id.iv_fav));

        player.findViewById(R.id.iv_fav).performClick();
        assertFalse(MyPreference.getInstance(player).isFavorite(listed));
        assertEquals(R.drawable.star, image(R.id.iv_fav));
    }

    @Test
    public void shareSendsWhatIsPlaying() throws Exception {
        player = AppHost.playAndOpenPlayer(home, 0).get();
        // The share text is built from the metadata, so the album is awaited before sharing.
        assertTrue(AppHost.idleUntil(() -> text(R.id.tv_album).equals(" First Light")));
        Toolbar toolbar = player.findViewById(R.id.toolbar);
        // The share item is waited for until the toolbar menu has been inflated.
        AppHost.idleUntil(() -> toolbar.getMenu().findItem(R.id.action_share) != null);
        toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);

        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text keeps the spaces the artist and album already have around the dash and names
        // the station after "on".
        assertEquals(" I am Listening to Alpha Band  -  First Light on Sport Talk One.You too can listen by using this app: "
                + "https://play.google.com/store/apps/details?id=com.calteto.sportradiolive", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void streamTitleFillsArtistAndAlbumThenAlbumArtAndNotification() throws Exception {
        player = AppHost.playAndOpenPlayer(home, 0).get();
        // "Alpha Band " and " First Light" keep their edge spaces, so the title is split at the
        // dash without trimming.
        assertTrue(AppHost.idleUntil(() -> text(R.id.tv_artist).equals("Alpha Band ") && text(R.id.tv_album).equals(" First Light")));
        String albumArt = AppHost.base() + "/images/album_dawn.png";
        // The album art URL is looked up only after the title and points to the test server's
        // images path.
        assertTrue(AppHost.idleUntil(() -> Constant.IMAGE_URL.equals(albumArt)));
        AppHost.runStartedServices();
        // Services are run so the notification refreshes and its second line shows the artist.
        assertEquals("Alpha Band ", ((TextView) AppHost.notificationView().findViewById(R.id.tv_radiostationname)).getText().toString());
    }

    @Test
    public void unknownTrackKeepsTheStationImageAndATitleWithoutDashClearsArtistAndAlbum() throws Exception {
        player = AppHost.playAndOpenPlayer(home, 2).get();
        String stationImage = Constant.IMAGE_URL;
        // The station first sends a title with an artist and then one with no dash, which clears
        // both fields; because no album art is known for that track, IMAGE_URL stays the station's
        // own image.
        assertTrue(AppHost.idleUntil(() -> text(R.id.tv_artist).equals("Epsilon ")));
        assertTrue(AppHost.idleUntil(() -> text(R.id.tv_artist).isEmpty() && text(R.id.tv_album).isEmpty()));
        assertEquals(stationImage, Constant.IMAGE_URL);
        assertTrue(stationImage.endsWith("/images/match_day.png"));
    }

    @Test
    public void ringingAndOffHookPauseAndIdleResumesWhatTheCallPausedWhileThePlayerIsOpen() throws Exception {
        ActivityController<PlayerActivity> first = AppHost.playAndOpenPlayer(home, 0);
        player = first.get();
        TelephonyManager telephony = (TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing and off-hook each pause playback and switch the button to play.
        for (int state : new int[]{TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK}) {
            shadowOf(telephony).setCallState(state);
            AppHost.runStartedServices();
            assertFalse(Constant.IS_PLAYING);
            assertFalse(RadiophonyService.exoPlayer.isPlaying());
            assertEquals(R.drawable.play_btn, image(R.id.iv_playupause));
        }
        // Going idle resumes, because it was the call that paused playback.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        AppHost.runStartedServices();
        assertTrue(Constant.IS_PLAYING);
        assertTrue(AppHost.idleUntil(() -> RadiophonyService.exoPlayer.isPlaying()));
        assertEquals(R.drawable.pause_btn, image(R.id.iv_playupause));

        // A closed player no longer hears calls.
        first.pause().stop().destroy();
        // After destroy, ringing leaves IS_PLAYING true, so the call listener went away with the
        // activity.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        AppHost.runStartedServices();
        assertTrue(Constant.IS_PLAYING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);

        // Opening the player, which hears the idle state at once, leaves a paused station paused.
        Intent open = new Intent(home.get(), PlayerActivity.class).putExtra("from", "play");
        // The first new player pauses with its button; the second one hears the idle state as soon
        // as it opens but must not resume playback it did not pause.
        Robolectric.buildActivity(PlayerActivity.class, open).setup().get().findViewById(R.id.iv_playupause).performClick();
        Robolectric.buildActivity(PlayerActivity.class, open).setup();
        AppHost.runStartedServices();
        assertFalse(Constant.IS_PLAYING);
        assertFalse(RadiophonyService.exoPlayer.isPlaying());
    }

    @Test
    public void alarmButtonOpensTheSleepTimer() throws Exception {
        player = AppHost.playAndOpenPlayer(home, 0).get();
        player.findViewById(R.id.iv_alarm).performClick();
        // The alarm icon starts SleeperActivity.
        assertEquals(SleeperActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }
}
