/*
 * Robolectric tests of the sleep timer screen reached from the player screen. Before each test the
 * app is started, its started services are run, and the player is opened on the first station;
 * openSleeper then clicks the alarm icon and builds SleeperActivity from the Intent the player
 * started. Tests set the hour and minute wheels by touch or setCurrentItem, then move the paused
 * main looper's clock forward so the countdown runs without real waiting. They check the timer
 * text, the static SleeperActivity and SleepCounter state that outlives any one screen, and what
 * happens when the timer runs out. After each test, AppHost.stopStreamReader is called.
 */
package com.calteto.sportradiolive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.calteto.sportradiolive.Activities.HomeActivity;
import com.calteto.sportradiolive.Activities.PlayerActivity;
import com.calteto.sportradiolive.Activities.SleeperActivity;
import com.calteto.sportradiolive.Constants.Constant;
import com.calteto.sportradiolive.Services.RadiophonyService;
import com.calteto.sportradiolive.Utility.SleepCounter;
import com.calteto.sportradiolive.Wheel.OnWheelScrollListener;
import com.calteto.sportradiolive.Wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
    ActivityController<HomeActivity> home;
    ActivityController<PlayerActivity> player;

    @After
    public void stopStreamReader() throws Exception {
        AppHost.stopStreamReader();
    }

    @Before
    public void openFromThePlayer() throws Exception {
        home = AppHost.startApp();
        AppHost.runStartedServices();
        player = AppHost.playAndOpenPlayer(home, 0);
    }

    /**
     * Robolectric records the Intent from startActivity instead of launching it, so the next
     * started Intent is taken and built by hand. The player is paused first, as Android would
     * pause it when another activity comes to the front.
     */
    ActivityController<SleeperActivity> openSleeper() {
        player.get().findViewById(R.id.iv_alarm).performClick();
        player.pause();
        return Robolectric.buildActivity(SleeperActivity.class, shadowOf(player.get()).getNextStartedActivity()).setup();
    }

    static String timer(SleeperActivity sleeper) {
        return ((TextView) sleeper.findViewById(R.id.tv_timer)).getText().toString();
    }

    /**
     * The event's down time is 0, x is fixed at 10 and meta state is 0, so only the action and the
     * y position matter to the wheel.
     */
    static void touch(WheelView wheel, int action, float y) {
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    /**
     * idleFor moves the main looper's clock forward by this many seconds and runs every task that
     * falls due on the way, such as delayed posts.
     */
    static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void wheelDragMovesTheValueAndTellsListenersAndATapSelectsTheItem() {
        SleeperActivity sleeper = openSleeper().get();
        WheelView minutes = sleeper.findViewById(R.id.wheel_minutes);
        List<String> scrolling = new ArrayList<>();
        minutes.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                scrolling.add("started");
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                scrolling.add("finished");
            }
        });
        // The height of one row sets every drag and tap distance below. The assertTrue makes sure
        // layout has run, so those distances are not zero.
        int item = minutes.getChildAt(0).getHeight();
        assertTrue(item > 0);

        // This drags from 4 rows down up to 1 row, a move of 3 rows. The test expects the wheel to
        // go from 0 to 3, the timer to read 00:03:00, and exactly one started/finished pair of
        // callbacks.
        touch(minutes, MotionEvent.ACTION_DOWN, 4 * item);
        touch(minutes, MotionEvent.ACTION_MOVE, item);
        touch(minutes, MotionEvent.ACTION_UP, item);
        assertEquals(3, minutes.getCurrentItem());
        assertEquals("00:03:00", timer(sleeper));
        assertEquals(List.of("started", "finished"), scrolling);

        // Items shown: current - 2 .. current + 2; a tap on the last one selects it.
        touch(minutes, MotionEvent.ACTION_DOWN, 4.5f * item);
        // With current item 3, rows 0 to 4 show items 1 to 5. A tap at 4.5 rows lands in the last
        // row, item 5, which then becomes the middle child.
        touch(minutes, MotionEvent.ACTION_UP, 4.5f * item);
        assertEquals(5, minutes.getCurrentItem());
        assertEquals("05", ((TextView) minutes.getChildAt(2)).getText().toString());
    }

    @Test
    public void timerCountsDownShowsHoursMinutesSecondsAndStops() {
        ActivityController<SleeperActivity> controller = openSleeper();
        SleeperActivity sleeper = controller.get();
        ((WheelView) sleeper.findViewById(R.id.wheel_hours)).setCurrentItem(1);
        ((WheelView) sleeper.findViewById(R.id.wheel_minutes)).setCurrentItem(2);
        // Hours 1 and minutes 2 make 01:02:00, so three seconds later the test expects 01:01:57.
        sleeper.findViewById(R.id.btn_start).performClick();
        advance(3);
        assertEquals("01:01:57", timer(sleeper));

        // The first screen is destroyed and a new one is built with no Intent. It must still show
        // 01:01:57 and keep counting, so the countdown is held outside the activity.
        controller.pause().stop().destroy();
        SleeperActivity again = Robolectric.buildActivity(SleeperActivity.class).setup().get();
        assertEquals("01:01:57", timer(again));
        advance(1);
        assertEquals("01:01:56", timer(again));

        // Stop must clear the static counter. Five seconds later the screen reads zeros, while
        // SleepCounter.timerValue keeps the last value shown, 01:01:56.
        again.findViewById(R.id.btn_stop).performClick();
        assertNull(SleeperActivity.mSleepCounter);
        advance(5);
        assertEquals("00:00:00", timer(again));
        assertEquals("01:01:56", SleepCounter.timerValue);
    }

    @Test
    public void finishedTimerClosesTheAppThroughHomesReceiver() throws Exception {
        ActivityController<SleeperActivity> sleeper = openSleeper();
        ((WheelView) sleeper.get().findViewById(R.id.wheel_minutes)).setCurrentItem(1);
        sleeper.get().findViewById(R.id.btn_start).performClick();
        // A one-minute timer is set and the sleeper screen is closed. Advancing 61 seconds takes
        // the clock just past the end of the timer, with the player resumed in front.
        sleeper.pause().stop().destroy();
        player.resume();

        // The test expects ExitTrap.run to give 0 for this run, and the finish to stop
        // RadiophonyService.
        assertEquals(0, ExitTrap.run(() -> advance(61)));
        assertTrue(SleepCounter.timer_finished);
        assertEquals(RadiophonyService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // A stream title may have refreshed the notification on the way.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .anyMatch(started -> Constant.ACTION_DISABLE_STICKING.equals(started.getAction())));
    }

    @Test
    public void finishedTimerClosesTheAppThroughThePlayersReceiver() throws Exception {
        // Home's receiver hears the timer first and would end the app before the player's does.
        java.lang.reflect.Field homeReceiver = HomeActivity.class.getDeclaredField("mSTimeBroadcast");
        // The field is private, so reflection opens it. Unregistering home's receiver from
        // LocalBroadcastManager leaves the player's receiver as the one that handles the finished
        // timer.
        homeReceiver.setAccessible(true);
        android.support.v4.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .unregisterReceiver((android.content.BroadcastReceiver) homeReceiver.get(home.get()));
        ActivityController<SleeperActivity> sleeper = openSleeper();
        ((WheelView) sleeper.get().findViewById(R.id.wheel_minutes)).setCurrentItem(1);
        sleeper.get().findViewById(R.id.btn_start).performClick();
        // Here the sleeper is only paused, not destroyed, before the player comes back to the
        // front.
        sleeper.pause();
        player.resume();

        assertEquals(0, ExitTrap.run(() -> advance(61)));
        assertTrue(player.get().isFinishing());
        // The test expects the player to be finishing and no notification to be left posted.
        assertFalse(shadowOf((NotificationManager) player.get().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size() > 0);
    }
}
