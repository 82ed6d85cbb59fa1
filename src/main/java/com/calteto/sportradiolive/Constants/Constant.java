package com.calteto.sportradiolive.Constants;

import android.content.BroadcastReceiver;

/**
 * Static state and settings shared by every screen and service: the playing station, the player's
 * flags and the addresses the app talks to.
 */
public class Constant {

    public static final String ACTION_ENABLE_STICKING = "com.calteto.sportradiolive.ENABLE_STICKING";
    public static final String ACTION_DISABLE_STICKING = "com.calteto.sportradiolive.DISABLE_STICKING";

    public static boolean IS_PLAYING = false;
    public static boolean NOTIFICATION_CREATED = false;
    public static boolean HOME_PRESSED = false;
    public static boolean STOP = false;
    public static boolean is_registered = false;
    /** Whether the player screen is closed (true until one opens). */
    public static boolean is_destroy = true;

    public static String RADIO_STATION_NAME = "";
    public static String ARTIST_NAME = "";
    public static String ALBUM_NAME = "";
    public static String STREAMING_URL = "";
    public static String IMAGE_URL = "nothing";
    public static int CURRENT_POSITION = 0;

    public static BroadcastReceiver playPause;

    /** The station XML; by default the stand-in server of stubs/ on this machine. */
    public static String API_URL = System.getProperty("radio.api_url", "http://localhost:8765/stations.xml");
    /** Last.fm's API address; a run may point it at the stand-in server. */
    public static String LAST_FM_URL = System.getProperty("radio.lastfm_url", "http://ws.audioscrobbler.com/2.0/");
    public static String DEVELOPER_ACCOUNT = "https://play.google.com/store/apps/developer?id=Calteto";
    public static String LAST_FM_KEY = System.getProperty("radio.lastfm_key", "lastfm-api-key");
}
