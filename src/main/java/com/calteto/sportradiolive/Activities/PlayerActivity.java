/*
 * Runs the full-screen player for the radio station held by RadiophonyService. Playback state is
 * shared through static Constant fields such as IS_PLAYING, CURRENT_POSITION, STREAMING_URL,
 * IMAGE_URL and the station, artist and album names; each control reads and rewrites them. After
 * each change it starts RadiophonyService and/or Notification_Service with ACTION_ENABLE_STICKING.
 * Stream metadata titles are split into artist and track, and these drive a JSON lookup of album
 * art that replaces the station image. A call-state listener pauses and later resumes playback,
 * and a local broadcast from SleepCounter ends the whole process once the sleep timer has
 * finished.
 */
package com.calteto.sportradiolive.Activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.calteto.sportradiolive.Constants.Constant;
import com.calteto.sportradiolive.Model.Model_Stations;
import com.calteto.sportradiolive.R;
import com.calteto.sportradiolive.Services.Notification_Service;
import com.calteto.sportradiolive.Services.RadiophonyService;
import com.calteto.sportradiolive.Utility.Blur;
import com.calteto.sportradiolive.Utility.ListPreference;
import com.calteto.sportradiolive.Utility.MyPreference;
import com.calteto.sportradiolive.Utility.SleepCounter;
import com.squareup.picasso.Picasso;
import com.vodyasov.amr.AudiostreamMetadataManager;
import com.vodyasov.amr.OnNewMetadataListener;
import com.vodyasov.amr.UserAgent;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so all five player buttons share one onClick, which dispatches
 * on the view id.
 */
public class PlayerActivity extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    /**
     * Stations stepped through by previous/next and used for the favourite star, indexed by
     * Constant.CURRENT_POSITION; GetStationList picks the source, and it must be filled before
     * SetMusicData runs.
     */
    List<Model_Stations> list_stations;
    /**
     * Set by SetMusicData from RadiophonyService; while null, SetMusicData changes no views and
     * AlbumArtParsing does not apply a fetched image.
     */
    Model_Stations station;

    ImageView iv_station;
    ImageView iv_background;
    TextView tv_station_name;
    TextView tv_artist;
    TextView tv_album;

    ImageView iv_playpause;
    ImageView iv_forward;
    ImageView iv_backward;
    ImageView iv_fav;
    ImageView iv_alarm;

    /**
     * Read once when the activity object is built; SetMetaData compares it with the KitKat API
     * level.
     */
    int currentapiVersion = Build.VERSION.SDK_INT;


    /**
     * Action that RegisterReciever listens for with a context-wide receiver; any broadcast
     * carrying it toggles playback exactly as a tap on the play/pause button would.
     */
    public static String RECIEVER_NOTI_PLAYPAUSE = "hello1";


    /**
     * Registered in onCreate and unregistered in onDestroy, so it is live for the whole life of
     * this screen.
     */
    PlayPause reciever_playpause;

    /**
     * Replaced with a new instance on every onResume, after the previous one is unregistered from
     * the local broadcast manager.
     */
    SleeperTimeBroadcast mSTimeBroadcast;
    /**
     * Action of the local broadcast that SleeperTimeBroadcast is registered for.
     */
    public static String MESSAGE_TIMER = "player";

    /**
     * Sets is_destroy after the default back handling. init and SetListeners reset the flag to
     * false when the screen is created again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Constant.is_destroy = true;
    }

    /**
     * Call order matters: init binds the views every later step touches, and GetStationList must
     * fill list_stations before SetMusicData indexes it with CURRENT_POSITION.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_player);

        init();
        LoadAd();
        SetToolBar();
        RegisterReciever();
        GetStationList();
        SetListeners();
        SetMusicData();

        // The listener is removed again in onDestroy with LISTEN_NONE, so call events stop
        // reaching this screen once it is gone.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /** Whether a call paused playback, so that idle resumes it. */
    private boolean pausedByCall;

    /**
     * Pauses on ringing or off-hook and resumes on idle. It updates iv_playpause directly and
     * starts the services with the same action the buttons use.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {

        // Ringing and off-hook pause only when a player exists.
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            // current call state
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                Log.i("Log", "State : RING RING");
                //your phone's ringing....
                if (RadiophonyService.exoPlayer != null) {
                    // The OR keeps an earlier true value. Ringing while playing sets it true and
                    // IS_PLAYING false; the off-hook event that follows then sees IS_PLAYING false
                    // but keeps the true, so idle still resumes.
                    pausedByCall = pausedByCall || Constant.IS_PLAYING;
                    RadiophonyService.getInstance().pause();
                    iv_playpause.setImageResource(R.drawable.play_btn);
                    // Starting Notification_Service after a pause lets it rebuild the
                    // notification, as HandlePlayPause does.
                    Intent intent = new Intent(PlayerActivity.this, Notification_Service.class);
                    intent.setAction(Constant.ACTION_ENABLE_STICKING);
                    startService(intent);
                    Constant.IS_PLAYING = false;

                }
            }

            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                Log.i("Log", "State : OFFHOOK");
                //talk on the phone...
                if (RadiophonyService.exoPlayer != null) {
                    pausedByCall = pausedByCall || Constant.IS_PLAYING;
                    RadiophonyService.getInstance().pause();
                    iv_playpause.setImageResource(R.drawable.play_btn);
                    Intent intent = new Intent(PlayerActivity.this, Notification_Service.class);
                    intent.setAction(Constant.ACTION_ENABLE_STICKING);
                    startService(intent);
                    Constant.IS_PLAYING = false;
                }
            }

            // Idle restarts playback and sets IS_PLAYING to true only when a call paused it. The
            // idle state reported when the listener is registered leaves a paused station paused.
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                Log.i("Log", "State : IDLE");
                // comeback to normal state
                if (RadiophonyService.exoPlayer != null && pausedByCall) {
                    // Cleared first, so a second idle report cannot restart playback again.
                    pausedByCall = false;
                    iv_playpause.setImageResource(R.drawable.pause_btn);
                    // Playback resumes by starting RadiophonyService with the sticking action, the
                    // same path HandlePlayPause uses, not by a direct call on the player.
                    Intent intent = new Intent(PlayerActivity.this, RadiophonyService.class);
                    intent.setAction(Constant.ACTION_ENABLE_STICKING);
                    startService(intent);

                    Intent intent1 = new Intent(PlayerActivity.this, Notification_Service.class);
                    intent1.setAction(Constant.ACTION_ENABLE_STICKING);
                    startService(intent1);

                    Constant.IS_PLAYING = true;
                }
            }

        }

    };

    /**
     * Undoes each registration made in onCreate and onResume. LocalBroadcastManager ignores a
     * receiver it never registered, so the sleep receiver can be unregistered here even when the
     * count check skipped it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constant.is_destroy = true;
        unregisterReceiver(reciever_playpause);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops the receiver from the last resume before a new one is created, so at most one
        // sleep receiver is registered at a time.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
        mSTimeBroadcast = new SleeperTimeBroadcast();
        // Back on this screen, the home-pressed flag in Constant is cleared.
        Constant.HOME_PRESSED = false;

        // The sleep receiver is registered only when the stored count is 1, and a new instance
        // replaces the last one on every resume. It hears the MESSAGE_TIMER broadcast SleepCounter
        // sends, also while this screen is paused, until it is destroyed.
        if (MyPreference.getInstance(PlayerActivity.this).getCount() == 1) {
            IntentFilter intentFilter = new IntentFilter(MESSAGE_TIMER);
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mSTimeBroadcast, intentFilter);
        }

    }

    /**
     * Binds every view field. All other methods assume these are non-null, so this must run first
     * in onCreate.
     */
    public void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        iv_station = (ImageView) findViewById(R.id.iv_station);
        iv_background = (ImageView) findViewById(R.id.iv_background);
        tv_station_name = (TextView) findViewById(R.id.tv_station_name);

        tv_artist = (TextView) findViewById(R.id.tv_artist);

        iv_playpause = (ImageView) findViewById(R.id.iv_playupause);
        iv_forward = (ImageView) findViewById(R.id.iv_forward);
        iv_backward = (ImageView) findViewById(R.id.iv_backward);
        iv_fav = (ImageView) findViewById(R.id.iv_fav);
        iv_alarm = (ImageView) findViewById(R.id.iv_alarm);
        tv_album = (TextView) findViewById(R.id.tv_album);

        // Marks the screen as alive again after an earlier back press or destroy set the flag
        // true.
        Constant.is_destroy = false;

    }

    public void SetToolBar() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitleTextColor(Color.WHITE);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Sets the title through the support action bar, which exists only because
        // setSupportActionBar ran just above.
        getSupportActionBar().setTitle("Music Player");
    }

    public void SetListeners() {
        iv_playpause.setOnClickListener(this);
        iv_alarm.setOnClickListener(this);
        iv_backward.setOnClickListener(this);
        iv_forward.setOnClickListener(this);
        iv_fav.setOnClickListener(this);
        Constant.is_destroy = false;
    }

    /**
     * The "from" extra picks the station source, compared case-insensitively. "play" loads the
     * saved list and restores the names last stored in Constant, "fav" loads the saved favourites,
     * and any other value loads the saved list.
     */
    public void GetStationList() {

        String isFrom = getIntent().getStringExtra("from");
        if (isFrom.equalsIgnoreCase("play")) {
            list_stations = ListPreference.getInstance(this).getList(PlayerActivity.this);
            tv_artist.setText(Constant.ARTIST_NAME);
            tv_album.setText(Constant.ALBUM_NAME);
            tv_station_name.setText(Constant.RADIO_STATION_NAME);
            // STOP is set only when the screen is opened from an already-playing station.
            Constant.STOP = true;
            Log.d("hello", "null");
        } else if (isFrom.equalsIgnoreCase("fav")) {
            list_stations = MyPreference.getInstance(this).getFavorites(PlayerActivity.this);
        } else {
            list_stations = ListPreference.getInstance(this).getList(PlayerActivity.this);
        }

    }

    /**
     * Both branches load the same artwork, the same favourite star and the same metadata. They
     * differ in the button icon and in the extra pause call when IS_PLAYING is false.
     */
    public void SetMusicData() {
        station = RadiophonyService.getInstance().getPlayingRadioStation();
        if (station != null) {
            if (Constant.IS_PLAYING) {
                iv_playpause.setImageResource(R.drawable.pause_btn);
                Picasso.with(this).load(Constant.IMAGE_URL).into(iv_station);
                // The background is the same image as the station artwork, passed through the Blur
                // transformation.
                Picasso.with(this).load(Constant.IMAGE_URL).transform(new Blur(this, 25)).into(iv_background);
                // The favourite test uses the list entry at CURRENT_POSITION, so the position has
                // to be within list_stations.
                if (MyPreference.getInstance(PlayerActivity.this).isFavorite(list_stations.get(Constant.CURRENT_POSITION))) {
                    iv_fav.setImageResource(R.drawable.star_fill);
                } else {
                    iv_fav.setImageResource(R.drawable.star);
                }
                SetMetaData(Constant.STREAMING_URL);
            } else {

                iv_playpause.setImageResource(R.drawable.play_btn);
                RadiophonyService.getInstance().pause();
                Picasso.with(this).load(Constant.IMAGE_URL).into(iv_station);
                Picasso.with(this).load(Constant.IMAGE_URL).transform(new Blur(this, 25)).into(iv_background);
                if (MyPreference.getInstance(PlayerActivity.this).isFavorite(list_stations.get(Constant.CURRENT_POSITION))) {
                    iv_fav.setImageResource(R.drawable.star_fill);
                } else {
                    iv_fav.setImageResource(R.drawable.star);
                }
                SetMetaData(Constant.STREAMING_URL);
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sharemenu, menu);

        // Returning false from the item listener leaves the click unconsumed, so the normal
        // options-item handling still runs after Share.
        menu.findItem(R.id.action_share).setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        int itemClicked = menuItem.getItemId();
                        if (itemClicked == R.id.action_share) {
                            Share();
                        }
                        return false;
                    }
                });
        return true;
    }

    public void Share() {
        String station_name = tv_station_name.getText().toString();
        String artist_album = tv_artist.getText().toString() + " - " + tv_album.getText().toString();
        String message_1 = " I am Listening to " + artist_album + " on " + station_name;
        String message_2 = ".You too can listen by using this app: ";
        String app_link = "https://play.google.com/store/apps/details?id=com.calteto.sportradiolive";

        message_1 = message_1 + message_2;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message_1 + app_link);
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    public void RegisterReciever() {
        reciever_playpause = new PlayPause();
        // Registered with the activity context, not LocalBroadcastManager, so broadcasts sent
        // through the regular Context path reach it.
        registerReceiver(reciever_playpause, new IntentFilter(RECIEVER_NOTI_PLAYPAUSE));
    }

    /**
     * On newer devices the shared metadata manager watches the stream, and the listener rewrites
     * the views each time a new title arrives.
     */
    public void SetMetaData(String streaming_url) {

        // Only API levels above KitKat read stream metadata. Older devices show the station name from
        // the list and blank artist and album.
        if (currentapiVersion > Build.VERSION_CODES.KITKAT) {
            Uri uri = Uri.parse(streaming_url);
            OnNewMetadataListener onNewMetadataListener = new OnNewMetadataListener() {
                @Override
                public void onNewStreamTitle(String s, String streamTitle) {
                    Log.d("title2", streamTitle);
                    // Both branches strip the StreamUrl= marker. Only the first also removes URLs.
                    if (streamTitle.contains("http")) {

                        streamTitle = streamTitle.replaceAll("https?://\\S+\\s?", "");
                        Log.d("title", streamTitle);

                        if (streamTitle.contains("StreamUrl=")) {
                            streamTitle = streamTitle.replace("StreamUrl=", "");
                            Log.d("title1", streamTitle);
                        }
                    } else if (streamTitle.contains("StreamUrl=")) {
                        streamTitle = streamTitle.replace("StreamUrl=", "");
                    }
                    // Titles that arrive while paused are ignored, and so is the notification
                    // refresh.
                    if (Constant.IS_PLAYING) {
                        tv_station_name.setText(Constant.RADIO_STATION_NAME);
                        Intent intent = new Intent(PlayerActivity.this, Notification_Service.class);
                        intent.setAction(Constant.ACTION_ENABLE_STICKING);
                        startService(intent);

                        // Titles look like "artist - track"
                        if (streamTitle.contains("-")) {
                            // Splits at the first hyphen only, and both parts keep their spaces.
                            // "Band - Song" gives "Band " and " Song", and "A - B - C" gives "A "
                            // and " B - C"; the views show them untrimmed.
                            String artistName = streamTitle.substring(0, streamTitle.indexOf('-'));
                            String albumName = streamTitle.substring(streamTitle.indexOf('-') + 1, streamTitle.length());
                            Constant.ARTIST_NAME = artistName;
                            Constant.ALBUM_NAME = albumName;
                            tv_artist.setText(artistName);
                            tv_album.setText(albumName);
                            // UTF-8 is a charset every Java platform must support, so the encoding
                            // calls in AlbumArtParsing do not fail with this exception in
                            // practice; the catch is there for the checked exception.
                            try {
                                AlbumArtParsing(artistName, albumName);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            tv_artist.setText("");
                            tv_album.setText("");
                        }

                    }
                }

                @Override
                public void onNewHeaders(String s, List<String> list, List<String> list1, List<String> list2, List<String> list3, List<String> list4) {
                    //we got headers
                }
            };

            //add listener to manager
            AudiostreamMetadataManager instance = AudiostreamMetadataManager.getInstance();
            // Uses the library's single shared instance with the current URL and listener, so each
            // call re-points it at the stream last passed in.
            instance.setUri(uri)
                    .setOnNewMetadataListener(onNewMetadataListener)
                    .setUserAgent(UserAgent.WINDOWS_MEDIA_PLAYER)
                    .start();
        } else {
            // Without metadata, the station name comes from the list entry at CURRENT_POSITION
            // instead of from Constant.
            tv_station_name.setText(list_stations.get(Constant.CURRENT_POSITION).getStation_name());
            tv_artist.setText("");
            tv_album.setText("");

        }
    }


    /**
     * Trims and URL-encodes both names, builds a JSON track-info query from LAST_FM_URL and
     * LAST_FM_KEY, and posts it asynchronously. On success it takes track.album.image[2]["#text"]
     * as the new artwork.
     */
    private void AlbumArtParsing(String artistname, String albumName) throws UnsupportedEncodingException {

        String mArtist_Name = artistname.trim();
        String mTrack_Name = albumName.trim();

        // URLEncoder turns spaces into "+" and escapes reserved characters, so "AC/DC" becomes
        // "AC%2FDC" and stays a single query value.
        String mArtist_Name_URL = URLEncoder.encode(mArtist_Name, "UTF-8");
        String mTrack_Name_URL = URLEncoder.encode(mTrack_Name, "UTF-8");


        String api_url = Constant.LAST_FM_URL + "?method=track.getinfo&api_key=" + Constant.LAST_FM_KEY + "&artist=" + mArtist_Name_URL + "&track=" + mTrack_Name_URL + "&format=json";

        AsyncHttpClient client = new AsyncHttpClient();
        // The failure callback is empty, so a request that fails keeps whatever artwork is already
        // showing.
        client.post(api_url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                System.out.println("----response album art 111----" + responseString);
                try {
                    JSONObject mObj_Response = new JSONObject(responseString);
                    String model = mObj_Response.getString("track");

                    JSONObject modeljson = new JSONObject(model);
                    // This tests the raw JSON text of the track object. If the word appears but
                    // there is no album key, getString throws and the catch branch runs.
                    if (model.contains("album")) {
                        String version = modeljson.getString("album");

                        JSONObject versionOBJ = new JSONObject(version);

                        JSONArray versionDetails = versionOBJ.getJSONArray("image");
                        // An image array with fewer than three entries throws JSONException here,
                        // which also ends in the catch branch.
                        JSONObject imageObj = versionDetails.getJSONObject(2);

                        String imagepath = imageObj.getString("#text");


                        // An empty path, or no station, keeps the current artwork and skips the
                        // notification refresh.
                        if (station != null && !imagepath.isEmpty()) {
                            Constant.IMAGE_URL = imagepath;
                            Picasso.with(PlayerActivity.this).load(Constant.IMAGE_URL).into(iv_station);
                            Picasso.with(PlayerActivity.this).load(Constant.IMAGE_URL).transform(new Blur(PlayerActivity.this, 25)).into(iv_background);
                            Constant.IMAGE_URL = imagepath;

                            Intent intent = new Intent(PlayerActivity.this, Notification_Service.class);
                            intent.setAction(Constant.ACTION_ENABLE_STICKING);
                            startService(intent);

                        }
                        System.out.println("----response album art----" + imagepath);
                    }

                } catch (JSONException e) {
                    // On any parse error the artwork is reloaded from the IMAGE_URL already stored
                    // (the station image or earlier album art), and the notification is refreshed.
                    Picasso.with(PlayerActivity.this).load(Constant.IMAGE_URL).into(iv_station);
                    Picasso.with(PlayerActivity.this).load(Constant.IMAGE_URL).transform(new Blur(PlayerActivity.this, 25)).into(iv_background);
                    Intent intent = new Intent(PlayerActivity.this, Notification_Service.class);
                    intent.setAction(Constant.ACTION_ENABLE_STICKING);
                    startService(intent);

                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through without effect.
        switch (v.getId()) {
            case R.id.iv_playupause:

                HandlePlayPause();
                break;

            case R.id.iv_backward:
                SetPrevious();
                break;

            case R.id.iv_forward:
                SetNext();
                break;

            case R.id.iv_alarm:
                SetAlarm();
                break;

            case R.id.iv_fav:
                AddFavourite();
                break;
        }
    }

    /**
     * Needs the adView element in the music_player layout; it runs right after init in onCreate.
     */
    public void LoadAd() {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.banner_ad_unit_id));

        // Gets the ad view defined in the layout.
        AdView mAdView = (AdView) findViewById(R.id.adView);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
    }

    /**
     * Toggles on the shared IS_PLAYING flag. It is used by the button and by the PlayPause
     * broadcast receiver, so both keep the icon, the flag and the notification in step.
     */
    public void HandlePlayPause() {
        if (Constant.IS_PLAYING) {
            RadiophonyService.getInstance().pause();
            iv_playpause.setImageResource(R.drawable.play_btn);
            Constant.IS_PLAYING = false;
            Intent intent = new Intent(PlayerActivity.this, Notification_Service.class);
            intent.setAction(Constant.ACTION_ENABLE_STICKING);
            startService(intent);
        } else {
            iv_playpause.setImageResource(R.drawable.pause_btn);
            // Metadata reading restarts on resume before IS_PLAYING turns true. Titles only update
            // the views if the flag is true when the title callback runs.
            SetMetaData(Constant.STREAMING_URL);
            Constant.IS_PLAYING = true;

            Intent intent = new Intent(PlayerActivity.this, RadiophonyService.class);
            intent.setAction(Constant.ACTION_ENABLE_STICKING);
            startService(intent);

            Intent intent1 = new Intent(PlayerActivity.this, Notification_Service.class);
            intent1.setAction(Constant.ACTION_ENABLE_STICKING);
            startService(intent1);

        }

    }

    /**
     * Opens the sleep-timer screen. On return, onResume checks the stored count again and
     * registers the timer receiver if it is 1.
     */
    public void SetAlarm() {
        startActivity(new Intent(PlayerActivity.this, SleeperActivity.class));
    }

    /**
     * Wraps to the first station. With 5 stations at position 4, 4 + 1 = 5 is not below 5, so
     * playback moves to 0.
     */
    public void SetNext() {

        int position = Constant.CURRENT_POSITION + 1;
        if (position >= list_stations.size()) {
            position = 0;
            Constant.CURRENT_POSITION = 0;
        }
        Constant.STREAMING_URL = list_stations.get(position).getStreaming_url();


        // The suffix test is case-sensitive, so ".M3U8" URLs keep the artist and album views
        // visible.
        if (list_stations.get(position).getStreaming_url().endsWith(".m3u8")) {
            tv_artist.setVisibility(View.GONE);
            tv_album.setVisibility(View.GONE);
        } else {
            tv_artist.setVisibility(View.VISIBLE);
            tv_album.setVisibility(View.VISIBLE);
        }


        // Constant is updated before SetMusicData, because that method reads CURRENT_POSITION,
        // IMAGE_URL and STREAMING_URL.
        Constant.CURRENT_POSITION = position;
        Constant.RADIO_STATION_NAME = "";
        Constant.IMAGE_URL = list_stations.get(position).getImage_url();
        Constant.RADIO_STATION_NAME = list_stations.get(position).station_name;
        tv_station_name.setText(Constant.RADIO_STATION_NAME);
        SetMusicData();

        Intent intent = new Intent(PlayerActivity.this, RadiophonyService.class);
        intent.setAction(Constant.ACTION_ENABLE_STICKING);
        startService(intent);

        // After the service start, the service is initialized with the chosen station, and the
        // notification is refreshed last.
        RadiophonyService.initialize(getApplicationContext(), list_stations.get(position), 1);

        Intent intent1 = new Intent(PlayerActivity.this, Notification_Service.class);
        intent1.setAction(Constant.ACTION_ENABLE_STICKING);
        startService(intent1);

    }

    /**
     * Wraps to the last station. From position 0 the value becomes -1, so with 5 stations it moves
     * to 4.
     */
    public void SetPrevious() {
        int position = Constant.CURRENT_POSITION - 1;
        if (position < 0) {
            position = list_stations.size() - 1;
            Constant.CURRENT_POSITION = position;
        }
        Constant.STREAMING_URL = list_stations.get(position).getStreaming_url();


        if (list_stations.get(position).getStreaming_url().endsWith(".m3u8")) {
            tv_artist.setVisibility(View.GONE);
            tv_album.setVisibility(View.GONE);
        } else {
            tv_artist.setVisibility(View.VISIBLE);
            tv_album.setVisibility(View.VISIBLE);
        }

        Constant.CURRENT_POSITION = position;
        Constant.IMAGE_URL = list_stations.get(position).getImage_url();
        Constant.RADIO_STATION_NAME = "";
        Constant.RADIO_STATION_NAME = list_stations.get(position).station_name;
        tv_station_name.setText(Constant.RADIO_STATION_NAME);
        SetMusicData();

        Intent intent = new Intent(PlayerActivity.this, RadiophonyService.class);
        intent.setAction(Constant.ACTION_ENABLE_STICKING);
        startService(intent);

        // Same sequence as SetNext: start the service, initialize it with the chosen station, then
        // refresh the notification.
        RadiophonyService.initialize(getApplicationContext(), list_stations.get(position), 1);

        Intent intent1 = new Intent(PlayerActivity.this, Notification_Service.class);
        intent1.setAction(Constant.ACTION_ENABLE_STICKING);
        startService(intent1);

    }

    /**
     * Builds the entry from the Constant fields of what is playing, not from list_stations. The
     * star icon flips before the stored favourites are updated.
     */
    public void AddFavourite() {
        Model_Stations model_stations = new Model_Stations();
        model_stations.station_name = Constant.RADIO_STATION_NAME;
        model_stations.image_url = Constant.IMAGE_URL;
        model_stations.streaming_url = Constant.STREAMING_URL;

        if (MyPreference.getInstance(this).isFavorite(model_stations)) {
            iv_fav.setImageResource(R.drawable.star);
            MyPreference.getInstance(this).removeFavorite(PlayerActivity.this, model_stations);
        } else {

            iv_fav.setImageResource(R.drawable.star_fill);
            MyPreference.getInstance(this).addFavorite(PlayerActivity.this, model_stations);
        }
    }

    /**
     * Logs the flag before toggling. The receiver takes no data from the intent, and each matching
     * broadcast causes one toggle.
     */
    public class PlayPause extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("----playpause Event-----");
            System.out.println("----playpause value-----" + Constant.IS_PLAYING);
            HandlePlayPause();
        }
    }

    /**
     * Cancels this app's notification with id 2; it is called only from the sleep receiver just
     * before the process ends.
     */
    public void clearNotification() {
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(2);
    }

    /**
     * Acts on each MESSAGE_TIMER broadcast only when SleepCounter reports the timer finished. In
     * that case it clears the notification, finishes every activity in the task affinity and kills
     * the process; otherwise it only logs.
     */
    private class SleeperTimeBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (SleepCounter.timer_finished) {
                clearNotification();
                finishAffinity();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);

            } else {
                Log.d("finish!", "finish!");
            }
        }
    }
}
