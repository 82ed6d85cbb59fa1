package com.calteto.sportradiolive;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric as Android does (HomeActivity's launcher Intent), against the
 * stand-in server already running at Constant.API_URL, and prints the stations the home screen
 * shows. Not a test: the README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void start() throws Exception {
        Activity home = AppHost.launchHome().get();
        AppHost.idleUntil(() -> !AppHost.gridNames(home).isEmpty());
        System.out.println("Stations on the home screen:");
        for (String name : AppHost.gridNames(home)) {
            System.out.println("  " + name);
        }
    }
}
