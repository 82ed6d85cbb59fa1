/*
 * Drives the favourites screen under Robolectric, reached the way a user reaches it: each test
 * starts the app, runs the services queued at start-up, and opens favourites by tapping the home
 * drawer's first entry. Favourites are seeded before the screen opens by copying stations from the
 * saved station list into the favourites preference, so the screen finds them when it is created.
 * Tests check the empty text, the listed order, playing from the list and stepping through it in
 * the player, the sleep-timer receiver count across resumes, and the notification's play/pause
 * broadcast. The stream reader is stopped after every test.
 */
package com.calteto.sportradiolive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.calteto.sportradiolive.Activities.FavouriteActivity;
import com.calteto.sportradiolive.Activities.HomeActivity;
import com.calteto.sportradiolive.Activities.PlayerActivity;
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

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    /**
     * Home controller started before each test; its activity is the Context for the preferences
     * and the source of the intent that opens favourites.
     */
    ActivityController<HomeActivity> home;

    @After
    public void stopStreamReader() throws Exception {
        AppHost.stopStreamReader();
    }

    @Before
    public void launch() throws Exception {
        home = AppHost.startApp();
        AppHost.runStartedServices();
    }

    /** Opens favourites from the home drawer's Following, as the app does. */
    ActivityController<FavouriteActivity> openFavourites() {
        ((ListView) home.get().findViewById(R.id.lv_drawer)).performItemClick(null, 0, 0);
        // The Intent queued by the drawer click is taken as it is, so favourites gets exactly the
        // extras home sent.
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        // Home is paused and stopped before favourites is set up, matching the lifecycle it goes
        // through when the new screen covers it.
        home.pause().stop();
        return Robolectric.buildActivity(FavouriteActivity.class, open).setup();
    }

    /**
     * Positions index the saved station list and are added in argument order; an out-of-range
     * position throws from List.get, leaving the earlier ones saved.
     */
    void saveFavourites(int... positions) {
        List<Model_Stations> stations = ListPreference.getInstance(home.get()).getList(home.get());
        for (int position : positions) {
            MyPreference.getInstance(home.get()).addFavorite(home.get(), stations.get(position));
        }
    }

    @Test
    public void noFavouritesShowsTheText() {
        FavouriteActivity favourites = openFavourites().get();
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.tv_nofav).getVisibility());
        // With nothing saved the list is given no adapter at all, not an empty one.
        assertNull(((RecyclerView) favourites.findViewById(R.id.recyclerview)).getAdapter());
    }

    @Test
    public void listsFavouritesAndATapPlaysItThenThePlayerMovesThroughThem() throws Exception {
        saveFavourites(2, 0);
        ActivityController<FavouriteActivity> favourites = openFavourites();
        assertEquals(View.GONE, favourites.get().findViewById(R.id.tv_nofav).getVisibility());
        // Saved as positions 2 then 0, the grid shows Match Day FM first and Sport Talk One
        // second, so it keeps the order they were added.
        assertEquals(Arrays.asList("Match Day FM", "Sport Talk One"), AppHost.gridNames(favourites.get()));

        // Grid index 1 is Sport Talk One, whose stream path ends in /stream/sport-one, and the
        // player is told it came from favourites.
        PlayerActivity player = AppHost.playAndOpenPlayer(favourites, 1).get();
        assertEquals("fav", player.getIntent().getStringExtra("from"));
        assertTrue(RadiophonyService.exoPlayer.getMediaSource().toString().endsWith("/stream/sport-one"));

        // Forward from Sport Talk One, the last of two favourites, wraps to Match Day FM; over all
        // stations it would have gone to Goal Radio, so the player steps through the favourites
        // list.
        player.findViewById(R.id.iv_forward).performClick();
        AppHost.runStartedServices();
        assertEquals("Match Day FM", Constant.RADIO_STATION_NAME);
        // The new source is polled for rather than read once, because it may not be in place when
        // the flag is.
        assertTrue(AppHost.idleUntil(() -> String.valueOf(RadiophonyService.exoPlayer.getMediaSource()).endsWith("/stream/match-day")));

        // With the player open over favourites, the notification's play/pause toggles once.
        player.sendBroadcast(new Intent(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE));
        // The main looper is run so the broadcast is delivered before the flag is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(Constant.IS_PLAYING);
    }

    @Test
    public void resumingAgainKeepsOneSleepTimerReceiverAndClosingDropsIt() throws Exception {
        ActivityController<FavouriteActivity> favourites = openFavourites();
        // After two resume cycles there are still two receivers, one for home and one for
        // favourites, so a resume does not stack registrations.
        favourites.pause().resume().pause().resume();
        assertEquals(2, sleepTimerReceivers());
        favourites.pause().stop().destroy();
        // Destroying favourites leaves only home's receiver.
        assertEquals(1, sleepTimerReceivers());
    }

    /** Home's and favourites' receivers for the sleep timer's end, as LocalBroadcastManager holds them. */
    @SuppressWarnings("unchecked")
    int sleepTimerReceivers() throws Exception {
        // Reads LocalBroadcastManager's private action-to-receivers map by reflection; the count
        // is the list size under the sleep-timer action, and with no receivers under that action
        // at all get returns null and size() throws.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        return ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(home.get()))).get(HomeActivity.MESSAGE_TIMER).size();
    }

    @Test
    public void notificationPlayPauseTogglesPlaybackHere() throws Exception {
        saveFavourites(1);
        ActivityController<FavouriteActivity> favourites = openFavourites();
        AppHost.play(favourites.get(), 0);
        assertTrue(RadiophonyService.exoPlayer.isPlaying());

        favourites.get().sendBroadcast(new Intent(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE));
        // The flag is awaited first, then the queued services are run, and only then is the
        // player's state checked.
        AppHost.idleUntil(() -> !Constant.IS_PLAYING);
        AppHost.runStartedServices();
        assertFalse(RadiophonyService.exoPlayer.isPlaying());

        favourites.get().sendBroadcast(new Intent(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE));
        AppHost.idleUntil(() -> Constant.IS_PLAYING);
        AppHost.runStartedServices();
        // Resumed playback is polled for, as the player may not report playing as soon as the
        // services have run.
        assertTrue(AppHost.idleUntil(() -> RadiophonyService.exoPlayer.isPlaying()));
    }
}
