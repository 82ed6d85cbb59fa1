/*
 * Checks the home screen from launch: toolbar title, drawer entries, and the station grid filled
 * from the server's answer and saved to the station list. Each test starts from AppHost.startApp
 * and works on the HomeActivity it returns; tests that play push the queued service starts through
 * AppHost.runStartedServices and assert on static fields in Constant and RadiophonyService. Other
 * tests cover the search filter, a failed reload, the now-playing bar, drawer navigation, the exit
 * dialog with its System.exit caught by ExitTrap, push registration, and the play/pause receiver
 * kept across a Home key press.
 */
package com.calteto.sportradiolive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calteto.sportradiolive.Activities.FavouriteActivity;
import com.calteto.sportradiolive.Activities.HomeActivity;
import com.calteto.sportradiolive.Activities.PlayerActivity;
import com.calteto.sportradiolive.Activities.SettingsActivity;
import com.calteto.sportradiolive.Constants.Constant;
import com.calteto.sportradiolive.Notifications.RegistrationIntentService;
import com.calteto.sportradiolive.Services.Notification_Service;
import com.calteto.sportradiolive.Services.RadiophonyService;
import com.calteto.sportradiolive.Utility.AdPreference;
import com.calteto.sportradiolive.Utility.ListPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Station names in grid order: index 1 is the station the play test taps, and index 3 is the
     * one whose URL is an HLS playlist.
     */
    static final List<String> STATIONS = Arrays.asList("Sport Talk One", "Goal Radio", "Match Day FM", "Stadium Live HLS");

    ActivityController<HomeActivity> controller;
    HomeActivity home;

    @Before
    public void start() throws Exception {
        controller = AppHost.startApp();
        // The activity is kept apart from its controller because most tests need only the
        // activity, while lifecycle tests drive the controller.
        home = controller.get();
    }

    @Test
    public void launcherShowsToolbarDrawerAndGrid() {
        assertEquals(home.getString(R.string.app_name), home.getSupportActionBar().getTitle());
        ListView drawer = home.findViewById(R.id.lv_drawer);
        assertEquals(Arrays.asList("Following", "Rate App", "More Apps", "Settings"),
                Arrays.asList(drawer.getAdapter().getItem(0), drawer.getAdapter().getItem(1),
                        drawer.getAdapter().getItem(2), drawer.getAdapter().getItem(3)));
        assertNotNull(((RecyclerView) home.findViewById(R.id.recyclerview)).getLayoutManager());
    }

    @Test
    public void gridShowsAndSavesTheServersStations() {
        assertEquals(STATIONS, AppHost.gridNames(home));
        // The saved list matches the grid: its fourth entry keeps both the name and the .m3u8
        // playlist URL.
        assertEquals(STATIONS.get(3), ListPreference.getInstance(home).getList(home).get(3).getStation_name());
        assertTrue(ListPreference.getInstance(home).getList(home).get(3).getStreaming_url().endsWith("/hls/stadium.m3u8"));
    }

    @Test
    public void failedAnswerLeavesTheGridAsItWas() throws Exception {
        // Points the next load at a missing path, so CallApi gets a failed answer; the grid must
        // keep the four stations it already had.
        Constant.API_URL = AppHost.base() + "/missing.xml";
        home.CallApi();
        // A condition that never holds makes idleUntil idle until it gives up, so the failed
        // request is done before the grid is read.
        AppHost.idleUntil(() -> false);
        assertEquals(STATIONS, AppHost.gridNames(home));
    }

    @Test
    public void searchFiltersByNameIgnoringCaseAndEmptyShowsAll() {
        SearchView search = searchView();
        // GOAL in capitals still matches Goal Radio; a query with no match empties the grid, and
        // an empty query brings back all four stations.
        search.setQuery("GOAL", false);
        assertEquals(Arrays.asList("Goal Radio"), AppHost.gridNames(home));
        search.setQuery("no such station", false);
        assertEquals(Arrays.asList(), AppHost.gridNames(home));
        search.setQuery("", false);
        assertEquals(STATIONS, AppHost.gridNames(home));
    }

    @Test
    public void tappingAStationPlaysItAndOpensThePlayer() throws Exception {
        // Services queued at launch are run first, so the list returned after the tap holds only
        // the services the tap started.
        AppHost.runStartedServices();
        AppHost.clickStation(home, 1);

        assertEquals("Goal Radio", Constant.RADIO_STATION_NAME);
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("home", player.getStringExtra("from"));
        // A previous ad time above zero is the mark the shown interstitial leaves in the ad
        // preference.
        assertTrue("the interstitial was shown", AdPreference.getInstance(home).get_prev_time() > 0);

        // The tap starts the playback service and then the notification service, in that order and
        // no others.
        assertEquals(Arrays.asList(RadiophonyService.class, Notification_Service.class), AppHost.runStartedServices());
        assertTrue(AppHost.idleUntil(() -> RadiophonyService.exoPlayer.isPlaying()));
        // A plain stream URL is played as a progressive source, not as HLS.
        assertEquals("progressive " + AppHost.base() + "/stream/goal", RadiophonyService.exoPlayer.getMediaSource().toString());
    }

    @Test
    public void nowPlayingBarShowsTheStationAndItsArrowOpensThePlayer() throws Exception {
        View bar = home.findViewById(R.id.relative);
        assertEquals(View.GONE, bar.getVisibility());
        AppHost.clickStation(home, 0);
        // The intent from the station tap is consumed here, so it is not mistaken later for the
        // one the arrow starts.
        shadowOf(home).getNextStartedActivity();
        Constant.ARTIST_NAME = "Alpha Band ";
        Constant.ALBUM_NAME = " First Light";
        // Artist and album are set directly, and then a pause and resume makes home redraw the bar
        // from Constant.
        controller.pause().resume();

        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Sport Talk One", ((TextView) home.findViewById(R.id.tv_station_name)).getText().toString());
        // Artist and album are joined with " - " and their own spaces are kept, so "Alpha Band "
        // and " First Light" give "Alpha Band  -  First Light".
        assertEquals("Alpha Band  -  First Light", ((TextView) home.findViewById(R.id.tv_artist)).getText().toString());
        home.findViewById(R.id.iv_go).performClick();
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // Opened from the bar, the player is told "play", whereas a station tap tells it "home".
        assertEquals("play", player.getStringExtra("from"));
    }

    @Test
    public void drawerEntriesOpenFavouritesStorePagesAndSettings() {
        ListView drawer = home.findViewById(R.id.lv_drawer);
        // performItemClick gets the same value as position and id, 0 to 3 in drawer order.
        drawer.performItemClick(null, 0, 0);
        assertEquals(FavouriteActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        drawer.performItemClick(null, 1, 1);
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID, rate.getDataString());
        drawer.performItemClick(null, 2, 2);
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(Constant.DEVELOPER_ACCOUNT, more.getDataString());
        drawer.performItemClick(null, 3, 3);
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksToExitNoClosesTheDialogYesStopsPlaybackAndEndsTheApp() throws Exception {
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // "No" only dismisses the dialog; nothing is playing yet at this point.
        dialog.findViewById(R.id.tv_no).performClick();
        assertFalse(dialog.isShowing());

        AppHost.clickStation(home, 0);
        AppHost.runStartedServices();
        home.onBackPressed();
        // "Yes" calls System.exit; ExitTrap turns that into a returned status so the test can go
        // on, and the app exits with status 1.
        int status = ExitTrap.run(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick());
        assertEquals(1, status);
        // Before exiting, the app stops the playback service and starts the notification service
        // with ACTION_DISABLE_STICKING.
        assertEquals(RadiophonyService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        Intent notification = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Constant.ACTION_DISABLE_STICKING, notification.getAction());
    }

    @Test
    public void startRegistersForPushOnceWhileNotYetSent() throws Exception {
        // The first launch starts the registration service and stores sentTokenToServer as true;
        // launching home again with that flag set starts no registration.
        assertTrue(AppHost.runStartedServices().contains(RegistrationIntentService.class));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("sentTokenToServer", false));
        AppHost.launchHome();
        assertFalse(AppHost.runStartedServices().contains(RegistrationIntentService.class));
    }

    @Test
    public void homeKeyKeepsThePlayPauseReceiverRegistered() {
        // The Home key is reported as a close-system-dialogs broadcast with reason "homekey", and
        // home sets HOME_PRESSED when it gets one.
        home.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppHost.idleUntil(() -> Constant.HOME_PRESSED);
        assertTrue(Constant.HOME_PRESSED);
        controller.pause();
        // After Home, pausing keeps the play/pause receiver registered.
        assertEquals(1, playPauseReceivers());
        // Back on home, the next pause without Home drops its one receiver.
        controller.resume();
        // Resuming does not add a second receiver.
        assertEquals(1, playPauseReceivers());
        controller.pause();
        assertEquals(0, playPauseReceivers());
    }

    int playPauseReceivers() {
        // Counts the application receivers that match the play/pause action, through Robolectric's
        // shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE)).size();
    }

    SearchView searchView() {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The search item is waited for, since the toolbar menu may not be inflated yet when the
        // activity is created.
        AppHost.idleUntil(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
        return (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
    }
}
