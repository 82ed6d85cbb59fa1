/*
 * Sleep timer built on CountDownTimer that starts itself when constructed and shares its state
 * through static fields. Each tick formats the remaining time as HH:MM:SS into timerValue and
 * broadcasts it locally to the sleeper receiver. When the countdown finishes, it flags the timer
 * as done, broadcasts to the sleeper, home and player receivers, and clears SleeperActivity's
 * counter reference. Every broadcast uses the static activity context, so that context must be set
 * first; otherwise the exception is caught and only printed.
 */
package com.calteto.sportradiolive.Utility;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;

import com.calteto.sportradiolive.Activities.HomeActivity;
import com.calteto.sportradiolive.Activities.PlayerActivity;
import com.calteto.sportradiolive.Activities.SleeperActivity;

public class SleepCounter extends CountDownTimer {

    public static Context activity;
    public static boolean counterIsLaunched, timer_finished;
    public static String timerValue;
    public boolean timeChanged = false;
    private Intent mSleeperIntent, mHomeIntent, mPlayerIntent;


    public SleepCounter(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        counterIsLaunched = true;
        timer_finished = false;
        mSleeperIntent = new Intent("sleeper_time_broadcast");
        mHomeIntent = new Intent(HomeActivity.MESSAGE_TIMER);
        mPlayerIntent = new Intent(PlayerActivity.MESSAGE_TIMER);
        // Calling start here means callers only construct the timer, with counterIsLaunched
        // already true for the first tick.
        start();
    }

    @Override
    public void onFinish() {
        try {
            // The flags change before any broadcast, so receivers that read these static fields
            // see the timer as stopped.
            counterIsLaunched = false;
            timer_finished = true;
            LocalBroadcastManager.getInstance(activity).sendBroadcast(
                    mSleeperIntent);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(
                    mHomeIntent);

            LocalBroadcastManager.getInstance(activity).sendBroadcast(
                    mPlayerIntent);

            SleeperActivity.mSleepCounter = null;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTick(long millisUntilFinished) {
        try {
            if (counterIsLaunched) {


                // The modulo wraps hours at 24. For example, 3,723,000 ms gives 1 hour, 62 % 60 =
                // 2 minutes and 3723 % 60 = 3 seconds, which becomes "01:02:03".
                String hours = Long
                        .toString((millisUntilFinished / (1000 * 60 * 60)) % 24);

                // Pads single digits so that each field is always two characters wide.
                if (hours.length() == 1)
                    hours = "0" + hours;
                // minutes
                String minutes = Long
                        .toString((millisUntilFinished / (1000 * 60)) % 60);
                if (minutes.length() == 1)
                    minutes = "0" + minutes;
                // seconds
                String seconds = Long.toString((millisUntilFinished / 1000) % 60);
                if (seconds.length() == 1)
                    seconds = "0" + seconds;

                timerValue = hours + ":" + minutes + ":" + seconds;


                LocalBroadcastManager.getInstance(activity).sendBroadcast(
                        mSleeperIntent);

                counterIsLaunched = true;
                // When timeChanged is set, start() restarts the countdown from the original
                // millisInFuture.
                if (timeChanged) {
                    start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
