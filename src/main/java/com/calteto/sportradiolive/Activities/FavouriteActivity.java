/*
 * Lists the user's saved favourite stations in a two-column staggered grid and starts playback
 * when one is tapped. onCreate finds views, loads a banner, takes the RadiophonyService instance
 * and registers the play/pause receiver. It then sets up the toolbar and grid, and fills the grid
 * from MyPreference or shows the no-favourites text. A tap copies the station into Constant's
 * static fields, starts RadiophonyService and Notification_Service, and opens PlayerActivity. A
 * sleep timer receiver is replaced on every resume and ends the whole process once the timer is
 * done. CallApi and Parse form a second path that fetches station XML and rebuilds the grid from
 * it.
 */
package com.calteto.sportradiolive.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calteto.sportradiolive.Constants.Constant;
import com.calteto.sportradiolive.Model.Model_Stations;
import com.calteto.sportradiolive.R;
import com.calteto.sportradiolive.Services.Notification_Service;
import com.calteto.sportradiolive.Services.RadiophonyService;
import com.calteto.sportradiolive.Utility.MyPreference;
import com.calteto.sportradiolive.Utility.SleepCounter;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FavouriteActivity extends AppCompatActivity {
    RadiophonyService service;
    Toolbar toolbar;
    RecyclerView recyclerView;
    /**
     * Backing list for the grid; the adapter and the click handler both index into it, so both
     * must refer to the same list.
     */
    List<Model_Stations> list_stations;
    StationsListAdapter adapter;
    /**
     * Public action and extra keys; the play/pause receiver below registers for PlayerActivity's
     * action string, and the timer receiver for HomeActivity's.
     */
    public static String RECIEVER_NOTI_PLAYPAUSE = "com.sekhontech.noti.playpause";
    public static String IMAGE_URL = "image_url";
    public static String STREAM_URL = "stream_url";
    public static String POSITION = "position";
    public static String MESSAGE_TIMER = "home";
    SleeperTimeBroadcast mSTimeBroadcast;
    TextView tv_nofav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);
        // init must run first because every later step uses the views or the list it sets.
        // SetupRecyclerView gives the grid its layout manager before SetAdapter attaches data.
        init();
        LoadAd();
        SetService();
        RegisterReciever();
        SetupToolBar();
        SetupRecyclerView();
        SetAdapter();
    }

    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {
        List<Model_Stations> list;
        String colors[] = {"#74AFAD", "#D9853B", "#ECECEA", "#000000", "#E9E581", "#A2AB58", "#404040", "#F2AE72", "#8C4646", "#D96459", "#BFAF80", "#59323C", "#EEAA7B", "#E7DFDD", "#6D7993"};

        /**
         * Keeps a reference to the given list rather than a copy, so later changes to it show
         * after notifyDataSetChanged.
         */
        StationsListAdapter(List<Model_Stations> list) {
            this.list = list;
        }

        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_list_row, parent, false);
            return new StationViewHolder(v);
        }

        @Override
        public void onBindViewHolder(StationViewHolder holder, int position) {
            holder.tv_station_name.setText(list.get(position).getStation_name());
            // Picasso fetches the station image by its URL and sets it on the row's image view
            // without blocking the bind.
            Picasso.with(FavouriteActivity.this).load(list.get(position).getImage_url()).into(holder.iv_station);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class StationViewHolder extends RecyclerView.ViewHolder
        {
            TextView tv_station_name, tv_genre_name;
            ImageView iv_station, iv_play;
            CardView cardView;
            FrameLayout relative;
            ImageView iv_fav;

            public StationViewHolder(View v) {
                super(v);
                tv_station_name =v.findViewById(R.id.tv_station_name);
                iv_station = v.findViewById(R.id.iv_station);
                iv_play = v.findViewById(R.id.iv_play);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The holder's current position; list_stations is the very list the
                        // adapter was built from in both SetAdapter and Parse, so the index
                        // matches the tapped row.
                        int position = getAdapterPosition();
                        // The tapped station becomes the shared current station in Constant's
                        // statics, and IS_PLAYING is set true, which PlayPause later flips.
                        Constant.RADIO_STATION_NAME = list_stations.get(position).station_name;
                        Constant.STREAMING_URL = list_stations.get(position).getStreaming_url();
                        Constant.CURRENT_POSITION = position;
                        Constant.IMAGE_URL = list_stations.get(position).getImage_url();
                        Constant.IS_PLAYING=true;

                        // Starts the playback service with the sticking action, hands it this
                        // station through initialize, and then starts the notification service
                        // with the same action.
                        Intent intent = new Intent(FavouriteActivity.this, RadiophonyService.class);
                        intent.setAction(Constant.ACTION_ENABLE_STICKING);
                        startService(intent);
                        RadiophonyService.initialize(getApplicationContext(), list_stations.get(position), 1);

                        Intent service = new Intent(FavouriteActivity.this, Notification_Service.class);
                        service.setAction(Constant.ACTION_ENABLE_STICKING);
                        startService(service);
                        // Opens the player screen, tagged with from=fav.
                        Intent i=new Intent(FavouriteActivity.this,PlayerActivity.class);
                        i.putExtra("from","fav");
                        startActivity(i);
                    }
                });

            }

        }

    }
        public void init() {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
            tv_nofav=(TextView) findViewById(R.id.tv_nofav);
            list_stations = new ArrayList<>();
        }

        public void SetupRecyclerView()
        {
            // Two columns scrolling vertically; the grid needs this layout manager before an
            // adapter can lay out rows.
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

        }
        public void SetService() {
            service = RadiophonyService.getInstance();
        }

        public void SetupToolBar() {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Favourites");
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationIcon(R.drawable.back_nav);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        public void SetAdapter()
        {
            // Replaces the empty list from init with the stored favourites. On null or empty, only
            // the no-favourites text is shown and the grid gets no adapter.
            list_stations=MyPreference.getInstance(FavouriteActivity.this).getFavorites(this);
            if(list_stations==null)
            {
                tv_nofav.setVisibility(View.VISIBLE);
            }
            else if(list_stations.isEmpty())
            {
                tv_nofav.setVisibility(View.VISIBLE);
            }
            else {
                adapter = new StationsListAdapter(list_stations);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

        }

        public void CallApi() {
            AsyncHttpClient client = new AsyncHttpClient();
            // Sends a GET to Constant.API_URL. A success hands the raw body bytes to Parse; a
            // failure is only logged, and the grid stays as it was.
            client.get(Constant.API_URL, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    Log.d("response", response.toString());
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(response);
                    Parse(inputStream);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                    Log.d("response", "failure");
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                }
            });
        }

        public void Parse(InputStream inputStream) {
            // Clears first, so a second fetch replaces the old stations instead of appending to
            // them.
            list_stations.clear();
            String image_url = "", streaming_url = "", station_name = "";
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(inputStream, null);
                int eventType = parser.getEventType();
                while ((eventType != XmlPullParser.END_DOCUMENT)) {
                    // getName returns null for text events, but it is dereferenced only in the
                    // START_TAG and END_TAG cases, where it is set.
                    String tagname = parser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            // Attributes are read on the opening tag and held until the closing
                            // tag builds the entry; getAttributeValue gives null for a missing
                            // attribute. For a station element with name A, image i and link s,
                            // one Model_Stations holding those three values is added.
                            if (tagname.equalsIgnoreCase("station")) {
                                station_name = parser.getAttributeValue(null, "name");
                                image_url = parser.getAttributeValue(null, "image");
                                streaming_url = parser.getAttributeValue(null, "link");
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (tagname.equalsIgnoreCase("station")) {
                                Model_Stations model_stations = new Model_Stations();
                                model_stations.setStation_name(station_name);
                                model_stations.setImage_url(image_url);
                                model_stations.setStreaming_url(streaming_url);
                                Log.d("url", String.valueOf(image_url));
                                list_stations.add(model_stations);
                            }
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An empty result leaves any existing adapter and rows in place.
            if (list_stations != null && !list_stations.isEmpty()) {
                adapter = new StationsListAdapter(list_stations);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            try {
                // The stream is closed after parsing, whether or not parsing succeeded.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }


    public void LoadAd()
    {
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.banner_ad_unit_id));
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dropping the receiver from the previous resume before creating a new one keeps at most
        // one timer receiver registered.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
        mSTimeBroadcast = new SleeperTimeBroadcast();
        // Registers only when the stored count is 1, listening for HomeActivity's action string
        // rather than this class's MESSAGE_TIMER. A new receiver replaces the last one on every
        // resume; it hears the timer also while this screen is paused, until it is destroyed.
        if (MyPreference.getInstance(FavouriteActivity.this).getCount() == 1)
        {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mSTimeBroadcast, new
                    IntentFilter(HomeActivity.MESSAGE_TIMER));
        }
    }

    private class SleeperTimeBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // timer_finished decides between ending the app and only logging. finishAffinity
            // closes this task's activities, then the process is killed, and System.exit follows
            // as the last step.
            if (SleepCounter.timer_finished)
            {
                finishAffinity();

                Process.killProcess(Process.myPid()); //Stops the app completely
                System.exit(0);
            } else {
                Log.d("finish!","finish!");
            }
        }
    }

    PlayPause reciever_playpause;

    public void RegisterReciever()
    {
        reciever_playpause = new PlayPause();
        // Registered once in onCreate through the context, not LocalBroadcastManager, so it can
        // receive broadcasts from outside this process, such as a notification's; onDestroy
        // unregisters it.
        registerReceiver(reciever_playpause, new IntentFilter(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers are dropped here; the timer receiver may never have been registered if
        // the stored count was not 1.
        unregisterReceiver(reciever_playpause);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
    }

    /**
     * Toggles playback on the notification's play/pause as HomeActivity's receiver does, unless the
     * player screen is open, which handles it itself.
     */
    public class PlayPause extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Constant.is_destroy) {
                return;
            }
            // Flips the shared flag and acts on the new value: true starts the service again,
            // false pauses the running instance. For example, IS_PLAYING true becomes false, so
            // playback pauses.
            Constant.IS_PLAYING = !Constant.IS_PLAYING;
            if (Constant.IS_PLAYING) {
                Intent play = new Intent(FavouriteActivity.this, RadiophonyService.class);
                play.setAction(Constant.ACTION_ENABLE_STICKING);
                startService(play);
            } else {
                RadiophonyService.getInstance().pause();
            }
            // The notification service is started in both branches, after the play or pause step.
            Intent notification = new Intent(FavouriteActivity.this, Notification_Service.class);
            notification.setAction(Constant.ACTION_ENABLE_STICKING);
            startService(notification);
        }
    }
}
