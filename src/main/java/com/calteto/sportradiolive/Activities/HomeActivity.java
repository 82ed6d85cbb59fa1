/*
 * Shows the radio station home screen. On create it fetches an XML station list over HTTP, parses
 * it into Model_Stations and shows them in a two-column grid that a toolbar search can filter.
 * Tapping a station writes it into Constant's static fields, starts RadiophonyService and
 * Notification_Service with the enable action, opens PlayerActivity, and shows an interstitial
 * when one is loaded and due. A play/pause receiver is registered again on each onResume and
 * toggles playback from Constant.IS_PLAYING, and a local sleep-timer receiver ends the process
 * once SleepCounter reports the timer finished. The exit dialog's yes button and onDestroy both
 * stop the radio service, send the disable action to Notification_Service and cancel notification
 * id 2.
 */
package com.calteto.sportradiolive.Activities;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calteto.sportradiolive.Constants.Constant;
import com.calteto.sportradiolive.Model.Model_Stations;
import com.calteto.sportradiolive.Notifications.RegistrationIntentService;
import com.calteto.sportradiolive.R;
import com.calteto.sportradiolive.Services.Notification_Service;
import com.calteto.sportradiolive.Services.RadiophonyService;
import com.calteto.sportradiolive.Utility.AdPreference;
import com.calteto.sportradiolive.Utility.HomeWatcher;
import com.calteto.sportradiolive.Utility.ListPreference;
import com.calteto.sportradiolive.Utility.MyPreference;
import com.calteto.sportradiolive.Utility.OnHomePressedListener;
import com.calteto.sportradiolive.Utility.SleepCounter;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HomeActivity extends AppCompatActivity implements AdapterView.OnItemClickListener , View.OnClickListener{
    private static final String TAG = "MainActivity";
    /**
     * Parse fills this list and hands the same object to StationsListAdapter, whose filter()
     * clears and refills it. Click handlers index it by adapter position, so the position and this
     * list stay in step even while a search is active.
     */
    List<Model_Stations> list_stations;
    Toolbar toolbar;
    RecyclerView recyclerView;
    ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    ListView lv_drawer;
    public static ImageView iv_now_playing;
    ImageView iv_go;
    FrameLayout frameLayout;
    List<String> list_drawer;
    StationsListAdapter adapter;
    AdRequest adRequest1;
    InterstitialAd interstitialAd;
    private long currentTime;
    private long lastTimeAdShown = System.currentTimeMillis();
    private long lastTimeAdFail = System.currentTimeMillis();
    /**
     * Starts true, so the first tap after an interstitial has loaded shows it. The ad listener
     * sets it to false once an ad closes.
     */
    private boolean isAdShown = true;
    private long prevTime = 0;
    private boolean isLoaded = false;
    RadiophonyService service;
    public static String STREAM_URL="stream_url";
    public static String IMAGE_URL="image_url";
    public static String POSITION="position";
    String[] list_drawer_array={"Following","Rate App","More Apps","Settings"};
    public static String RECIEVER_NOTI_PLAYPAUSE="hello";
    /**
     * Holds the receiver registered in RegisterReciever, or null after unRegister or onPause drops
     * it.
     */
    PlayPause reciever_playpause;


    /**
     * Back never finishes the screen directly. It always asks for confirmation first.
     */
    @Override
    public void onBackPressed() {
        Showdialoge();
    }

    /**
     * Builds a dialog without a title from R.layout.dialog that a touch outside cannot dismiss.
     * Yes tears down playback and ends the process, and no only closes the dialog.
     */
    public void Showdialoge()
    {
        final Dialog dialog=new Dialog(HomeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog);


        RelativeLayout rl= (RelativeLayout) dialog.findViewById(R.id.relative);

        final TextView tv_yes=(TextView)dialog.findViewById(R.id.tv_yes);
        final TextView tv_no=(TextView)dialog.findViewById(R.id.tv_no);


        // The listeners are attached after show(), but clicks arrive later on the same UI thread,
        // so none are missed.
        dialog.show();

        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The radio service is stopped, the notification service is told to disable, the
                // receiver is dropped and the notification is cancelled, all before the process is
                // killed.
                stopService(new Intent(getApplicationContext(), RadiophonyService.class));
                Intent notification_intent = new Intent(getApplicationContext(), Notification_Service.class);
                notification_intent.setAction(Constant.ACTION_DISABLE_STICKING);
                startService(notification_intent);
                unregisterReceiver(reciever_playpause);

                clearNotification();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
                finish();
                dialog.dismiss();
            }
        });

        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Cancels this app's notification with id 2, the same id that onDestroy cancels.
     */
    public void clearNotification() {

        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(2);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        init();
        SetupToolBar();
        SetupDrawer();
        LoadAd();
        Homewatcher();
        LoadInterstitial();
        SetService();
        SetupRecyclerView();
        CallApi();
        RegisterFCM();

    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after state restore, so the toolbar's drawer icon matches whether the drawer is
        // open or closed.
        drawerToggle.syncState();
    }
    /**
     * A Home press or long press sets Constant.HOME_PRESSED. onPause reads it to decide whether to
     * keep the play/pause receiver, and onResume clears it.
     */
    public void Homewatcher() {
        HomeWatcher mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
                @Override
                public void onHomePressed() {
                    Constant.HOME_PRESSED=true;
                }
                @Override
                public void onHomeLongPressed() {
                    Constant.HOME_PRESSED=true;
                }
            });
        mHomeWatcher.startWatch();
        }

    /**
     * The listener tracks the ad's life cycle. A closed ad requests the next one and clears
     * isAdShown, a load sets isLoaded and a failure clears it, and an opened ad stores its time in
     * AdPreference. The first request is made at the end.
     */
    public void LoadInterstitial()
    {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstetial_ad_unit_id));

        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInterstitial();
                isAdShown = false;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                isLoaded = false;
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // This stored open time is what the station click compares against to decide
                // whether an ad is due.
                prevTime = System.currentTimeMillis();
                AdPreference.getInstance(HomeActivity.this).save_prev_time(prevTime);

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                isLoaded = true;
            }
        });


        requestNewInterstitial();
    }
    /**
     * A fresh AdRequest is built for each load. This runs once at setup and again after every
     * close, so an ad can be ready for the next tap.
     */
    public void requestNewInterstitial() {
        adRequest1 = new AdRequest.Builder().build();


        interstitialAd.loadAd(adRequest1);
    }


    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here so that PlayPause toggles playback instead of unregistering itself.
        Constant.STOP=false;
        // Back on this screen, a receiver kept over a Home press is dropped for the new one, and the
        // flag is cleared.
        Constant.HOME_PRESSED=false;
        unRegister();
        RegisterReciever();
        // The old sleep-timer instance is removed from LocalBroadcastManager before the field gets
        // a new one, which leaves no earlier instance registered.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
        mSTimeBroadcast = new SleeperTimeBroadcast();
        // The now-playing bar appears only while IS_PLAYING is set. It is filled from the Constant
        // fields that a station tap wrote.
        if(Constant.IS_PLAYING)
        {
            frameLayout.setVisibility(View.VISIBLE);
            Picasso.with(HomeActivity.this)
                    .load(Constant.IMAGE_URL)
                    .into(iv_now_playing);
            tv_station_name.setText(Constant.RADIO_STATION_NAME);
            // For example, artist "A" and album "B" show as "A - B".
            tv_artist_name.setText(Constant.ARTIST_NAME+" - "+Constant.ALBUM_NAME);
            // A TextView runs a marquee ellipsize only while it is selected, if its layout asks
            // for one.
            tv_artist_name.setSelected(true);
        }
        else {
            frameLayout.setVisibility(View.GONE);
        }

        // The sleep-timer receiver is only registered when the stored count is exactly 1. It
        // replaces the last one, and hears the timer also while this screen is paused.
        if(MyPreference.getInstance(this).getCount()==1) {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mSTimeBroadcast, new IntentFilter(MESSAGE_TIMER));
        }
    }
    public static TextView tv_artist_name,tv_station_name;
    /**
     * Action name of the local broadcast that the sleep-timer receiver listens for.
     */
    public static String MESSAGE_TIMER = "home";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mymenu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = new SearchView(getSupportActionBar()
                .getThemedContext());
        searchView.setQueryHint("Search stations");
        android.support.v4.view.MenuItemCompat.setShowAsAction(item,
                android.support.v4.view.MenuItemCompat.SHOW_AS_ACTION_IF_ROOM
                        |
                        android.support.v4.view.MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        android.support.v4.view.MenuItemCompat.setActionView(item, searchView);


        changeSearchViewTextColor(searchView);


        // Replaces the plain hint set above with the string resource wrapped in a font tag, so the
        // hint shows white.
        searchView.setQueryHint(Html.fromHtml("<font color = #FFFFFF>"
                + getResources().getString(R.string.Search_Stations) + "</font>"));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                System.out.println("search query submit");

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                System.out.println("tap");
                // The adapter stays null until Parse has found at least one station, so typing
                // before that does nothing.
                if (adapter != null) {
                    adapter.filter(newText);
                }
                // Returning false leaves the SearchView to its default handling.
                return false;
            }
        });

        return true;
    }
    /**
     * Finds the inner autocomplete field by the support library's search_src_text id, then makes
     * its hint and text white at size 16.
     */
    private void changeSearchViewTextColor(ViewGroup viewGroup) {
        SearchView.SearchAutoComplete searchAutocomplete =
                (SearchView.SearchAutoComplete) viewGroup.findViewById(R.id.search_src_text);
        searchAutocomplete.setHintTextColor(getResources().getColor(android.R.color.white));
        searchAutocomplete.setTextSize(16.0f);

        searchAutocomplete.setTextColor(Color.WHITE);

    }
    /**
     * Starts RegistrationIntentService only when Play Services is usable and the default
     * preference "sentTokenToServer" is still false. A missing value counts as false.
     */
    public void RegisterFCM()
    {
        if (checkPlayServices()) {

            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(this);
            boolean sentToken = sharedPreferences
                    .getBoolean("sentTokenToServer", false);

            if (!sentToken && checkPlayServices()) {
                Intent intent = new Intent(this, RegistrationIntentService.class);
                startService(intent);
            }

        }
    }

    /**
     * Request code passed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Besides the view lookups, this creates list_stations, which Parse fills later. frameLayout
     * is the now-playing bar that onResume shows and hides.
     */
    public void init()
    {
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        recyclerView=(RecyclerView)findViewById(R.id.recyclerview);

        list_stations=new ArrayList<>();
        drawerLayout=(DrawerLayout)findViewById(R.id.drawerlayout);
        lv_drawer=(ListView)findViewById(R.id.lv_drawer);
        iv_now_playing=(ImageView)findViewById(R.id.iv_now_playing);
        frameLayout=(FrameLayout)findViewById(R.id.relative);
        tv_station_name=(TextView)findViewById(R.id.tv_station_name);
        tv_artist_name=(TextView)findViewById(R.id.tv_artist);
        iv_go=(ImageView)findViewById(R.id.iv_go);

    }
    /**
     * The activity itself handles drawer item clicks through onItemClick and iv_go clicks through
     * onClick.
     */
    public void SetupDrawer()
    {
        drawerToggle=setupDrawerToggle();
        drawerLayout.addDrawerListener(drawerToggle);

        lv_drawer.setOnItemClickListener(this);
        iv_go.setOnClickListener(this);

        DrawerAdapter adapter=new DrawerAdapter(this);
        lv_drawer.setDivider(null);
        lv_drawer.setAdapter(adapter);

        iv_now_playing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Ties the toolbar's navigation icon to the drawer. The two strings describe the open and
     * closed states.
     */
    private ActionBarDrawerToggle setupDrawerToggle() {
        return new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.drawer_open, R.string.drawer_close);
    }

    /**
     * Initializes MobileAds with the banner ad unit string, then loads a banner into R.id.adView.
     */
    public void LoadAd()
    {
        MobileAds.initialize(getApplicationContext(),getResources().getString(R.string.banner_ad_unit_id));
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }

    public void SetupRecyclerView()
    {

        // Two columns, scrolling vertically.
        StaggeredGridLayoutManager  manager=new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(manager);

    }
    public void SetService()
    {
        service = RadiophonyService.getInstance();
    }
    public void SetupToolBar()
    {
        // setSupportActionBar must come first, or getSupportActionBar has no action bar to return.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);

        toolbar.setTitleTextColor(Color.WHITE);

    }
    /**
     * Sends a GET request to Constant.API_URL. A success parses the body, while a failure is only
     * logged, which leaves the grid empty and the search inactive.
     */
    public void CallApi()
    {
        AsyncHttpClient client=new AsyncHttpClient();
        client.get(Constant.API_URL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.d("response",bytes.toString());
                // The raw body is wrapped as a stream, so Parse can read it with XmlPullParser.
                ByteArrayInputStream myStream = new ByteArrayInputStream(bytes);
                Parse(myStream);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                    Log.d("response","failure");
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }
        });

    }
    /**
     * Clears the list first, so a repeated call does not add the stations twice. With a null
     * encoding the parser works out the encoding itself.
     */
    public void Parse(InputStream myStream)
    {
        list_stations.clear();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(myStream, null);

            int eventType = xpp.getEventType();
            String name="";
            String image_url="";
            // These hold the last station's values until the next station start tag overwrites
            // them. getAttributeValue gives null for a missing attribute.
            String url="";
            // Station attributes are read on the opening tag and stored when the tag closes
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events, but it is only compared in the START_TAG and
                // END_TAG cases, where it is set.
                String tagname = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:


                        // A self-closing tag such as <station name="X" image="i" link="u"/> still
                        // yields both a START_TAG and an END_TAG event, so it becomes one
                        // Model_Stations(X, i, u).
                        if(tagname.equalsIgnoreCase("station"))
                        {
                            name=xpp.getAttributeValue(null, "name");
                            image_url=xpp.getAttributeValue(null, "image");
                            url=xpp.getAttributeValue(null, "link");

                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if(tagname.equalsIgnoreCase("station"))
                        {
                            Model_Stations track=new Model_Stations();
                            track.setStation_name(name);
                            track.setImage_url(image_url);
                            track.setStreaming_url(url);
                            Log.d("url",String.valueOf(image_url));

                            list_stations.add(track);

                        }
                        break;
                }
                eventType = xpp.next();
            }
        }

        catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A new adapter is only built when at least one station was parsed. With none, no adapter
        // is set and nothing is saved.
        if(list_stations!=null && !list_stations.isEmpty()) {
            adapter = new StationsListAdapter(list_stations);
            recyclerView.setAdapter(adapter);
            ListPreference.getInstance(this).SaveList(this,list_stations);
            adapter.notifyDataSetChanged();
        }
        try {
            myStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * list is the activity's list_stations itself and is what the grid shows. temp is a copy of
     * every station taken at construction and is the source that filter rebuilds from.
     */
    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder>
    {
        String[] colors = new String[]{"#74AFAD", "#D9853B", "#ECECEA",
                "#000000", "#E9E581", "#A2AB58", "#404040", "#F2AE72",
                "#8C4646", "#D96459", "#BFAF80", "#59323C", "#EEAA7B",
                "#E7DFDD", "#6D7993"};
        List<Model_Stations> list;
        List<Model_Stations> temp;
        StationsListAdapter(List<Model_Stations> list_stations)
        {
            list =list_stations;
            temp=new ArrayList<>();
            temp.addAll(list_stations);
        }

        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_list_row,parent,false);
            return new StationViewHolder(view);
        }

        /**
         * Shows the name of the station at this position and loads its image with Picasso.
         */
        @Override
        public void onBindViewHolder(StationViewHolder holder, int position) {
            holder.tv_station_name.setText(list.get(position).getStation_name());

            Picasso.with(HomeActivity.this)
                    .load(list.get(position).getImage_url())
                    .into(holder.iv_station);


        }
        /**
         * Lowercases the query in the default locale and rebuilds the shown list from temp. For
         * example, with "Sport FM" and "Radio One", the query "SPORT" becomes "sport" and leaves
         * only "Sport FM". An empty query restores every station.
         */
        public void filter(String charText)
        {
            charText = charText.toLowerCase(Locale.getDefault());
            list.clear();
            if (charText.length() == 0)
            {
                list.addAll(temp);
            }
            else
            {
                for (Model_Stations wp : temp)
                {
                    if (wp.getStation_name().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        list.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }
        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        /**
         * Each holder sets its own click listener. The listener reads the bound position at click
         * time, not at creation.
         */
        public class StationViewHolder extends RecyclerView.ViewHolder {

            TextView tv_station_name,tv_genre_name;
            ImageView iv_station,iv_fav,iv_play;
            FrameLayout relative;
            CardView cardView;
            public StationViewHolder(View itemView) {
                super(itemView);

                tv_station_name=(TextView)itemView.findViewById(R.id.tv_station_name);

                iv_station=(ImageView)itemView.findViewById(R.id.iv_station);

                iv_play=(ImageView) itemView.findViewById(R.id.iv_play);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        currentTime = System.currentTimeMillis();

                        // Due when the time stored at the last ad open is not later than now. For
                        // example, stored 1000 and now 1500 gives 500, which is at least 0.
                        final boolean isAdDue = (currentTime - AdPreference.getInstance(HomeActivity.this).get_prev_time() >= 0);
                        // Shows an ad only when one is loaded and either no ad has closed yet or
                        // the stored open time has passed.
                        if (interstitialAd.isLoaded() && (isAdShown || isAdDue)) {



                            int x = getAdapterPosition();
                            // The chosen station is published through Constant. onResume reads
                            // RADIO_STATION_NAME, IMAGE_URL and IS_PLAYING from here to fill the
                            // now-playing bar.
                            Constant.RADIO_STATION_NAME = list_stations.get(x).station_name;
                            Constant.STREAMING_URL = list_stations.get(x).getStreaming_url();
                            Constant.CURRENT_POSITION = x;
                            Constant.IMAGE_URL = list_stations.get(x).getImage_url();
                            Constant.IS_PLAYING = true;
                            // Cleared here. RegisterReciever sets it true again when the next
                            // play/pause receiver is registered.
                            Constant.is_registered = false;

                            Intent notification_intent = new Intent(HomeActivity.this, RadiophonyService.class);
                            notification_intent.setAction(Constant.ACTION_ENABLE_STICKING);
                            startService(notification_intent);
                            // Hands the selected station, with the argument 1, to
                            // RadiophonyService.
                            RadiophonyService.initialize(getApplicationContext(), list_stations.get(x), 1);


                            Intent intent = new Intent(HomeActivity.this, Notification_Service.class);
                            intent.setAction(Constant.ACTION_ENABLE_STICKING);
                            startService(intent);


                            Intent i = new Intent(HomeActivity.this, PlayerActivity.class);
                            // Opened with "from" set to "home". iv_go's handler sends "play"
                            // instead.
                            i.putExtra("from", "home");
                            startActivity(i);
                            // The interstitial is shown after PlayerActivity is started.
                            interstitialAd.show();
                            Log.d("MyAd", "show");

                        } else {

                            // Same steps as above, but without showing an ad.
                            int x = getAdapterPosition();
                            Constant.RADIO_STATION_NAME = list_stations.get(x).station_name;
                            Constant.STREAMING_URL = list_stations.get(x).getStreaming_url();
                            Constant.CURRENT_POSITION = x;
                            Constant.IMAGE_URL = list_stations.get(x).getImage_url();
                            Constant.IS_PLAYING = true;
                            Constant.is_registered = false;

                            Intent notification_intent = new Intent(HomeActivity.this, RadiophonyService.class);
                            notification_intent.setAction(Constant.ACTION_ENABLE_STICKING);
                            startService(notification_intent);
                            RadiophonyService.initialize(getApplicationContext(), list_stations.get(x), 1);


                            Intent intent = new Intent(HomeActivity.this, Notification_Service.class);
                            intent.setAction(Constant.ACTION_ENABLE_STICKING);
                            startService(intent);


                            Intent i = new Intent(HomeActivity.this, PlayerActivity.class);
                            i.putExtra("from", "home");
                            startActivity(i);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns true only on SUCCESS. Otherwise it shows the resolution dialog when the error is
     * user-resolvable, or logs and finishes this activity, and then returns false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


        // Positions follow DrawerAdapter's fixed order: Following, Rate App, More Apps, Settings.
        // Each case closes the drawer first.
        switch (i)
        {
            case 0:
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent=new Intent(HomeActivity.this,FavouriteActivity.class);
                startActivity(intent);
                break;

            case 1:
                drawerLayout.closeDrawer(Gravity.LEFT);
                String my_pkg_name="https://play.google.com/store/apps/details?id=" + getPackageName();
                Uri my_uri=Uri.parse(my_pkg_name);
                Intent rateus = new Intent(Intent.ACTION_VIEW, my_uri);
                // These flags open the store page as its own task that is not kept in history. If
                // no activity handles it, the catch retries with a plain intent without the flags.
                rateus.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(rateus);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            case 2:
                drawerLayout.closeDrawer(Gravity.LEFT);
                // Opens the page given by Constant.DEVELOPER_ACCOUNT, with the same flags and the
                // same retry as the Rate App case.
                Uri playstore = Uri.parse(Constant.DEVELOPER_ACCOUNT);
                Intent playstore_intent = new Intent(Intent.ACTION_VIEW, playstore);
                playstore_intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(playstore_intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.DEVELOPER_ACCOUNT)));
                }
                break;
            case 3:
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent settings=new Intent(HomeActivity.this,SettingsActivity.class);
                startActivity(settings);
                break;
        }
    }

    /**
     * Shows four fixed drawer rows, each with the icon at the same index in images.
     */
    public class DrawerAdapter extends BaseAdapter
    {
        Context context;
        List<String> list;
        LayoutInflater inflater;
        int[] images=new int[]{R.drawable.follow,R.drawable.stars,R.drawable.playstore,R.drawable.settings};
        public DrawerAdapter(Context context)
        {
            inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context=context;
            Populate_List();
        }
        public void Populate_List()
        {
            list = new ArrayList<String>();
            list.clear();
            list.add("Following");
            list.add("Rate App");
            list.add("More Apps");
            list.add("Settings");
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            // Giving every position its own view type means a convertView passed for a row was
            // always made for that same row.
            return getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Caches the two child views in the row's tag, so a recycled row skips the lookups.
         */
        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {

            View v = convertView;
            final ViewHolder holder;
            if (v == null) {
                v = inflater.inflate(R.layout.drawer_list_item, viewGroup, false);
                holder = new ViewHolder();

                holder.tv_item= (TextView)v.findViewById(R.id.tv_item);
                holder.iv_item= (ImageView) v.findViewById(R.id.iv_item);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            holder.tv_item.setText(list.get(i));
            // The index is always within images, because getCount is 4 and every row index is
            // below it.
            holder.iv_item.setImageDrawable(HomeActivity.this.getResources().getDrawable(images[i]));

            return v;
        }

        public class ViewHolder
        {
            TextView tv_item;
            ImageView iv_item;
        }

    }

    @Override
    public void onClick(View view) {


        switch (view.getId())
        {
            case R.id.iv_go:
                Intent intent=new Intent(HomeActivity.this,PlayerActivity.class);
                intent.putExtra("from","play");
                startActivity(intent);
                break;
        }
    }
    /**
     * Unregisters and clears the field. A second call after that does nothing.
     */
    public void unRegister()
    {
        if(reciever_playpause!=null) {
            unregisterReceiver(reciever_playpause);
            reciever_playpause=null;
        }
    }
    /**
     * Registers a new receiver for PlayerActivity.RECIEVER_NOTI_PLAYPAUSE with the context, not
     * the local manager. It also publishes the receiver as Constant.playPause and sets
     * is_registered.
     */
    public void RegisterReciever()
    {

        reciever_playpause=new PlayPause();
        IntentFilter filter=new IntentFilter(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE);
        registerReceiver(reciever_playpause,filter);

        Constant.playPause=reciever_playpause;
        Constant.is_registered=true;
    }
    /**
     * When Constant.STOP is set, it removes itself. Otherwise it flips IS_PLAYING: when playing,
     * it pauses the service instance and updates Notification_Service, and when paused it starts
     * RadiophonyService and then updates Notification_Service.
     */
    public class PlayPause extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("----playpause Event-----");
            System.out.println("----playpause value1111-----"+Constant.IS_PLAYING);
            if(Constant.STOP)
            {
                unRegister();
            }else
            {
                if(Constant.IS_PLAYING) {
                    RadiophonyService.getInstance().pause();
                    // The flag is flipped right after the pause, before the notification service
                    // is started, so it already reads the new state.
                    Constant.IS_PLAYING=false;
                    Intent notification_intent = new Intent(HomeActivity.this, Notification_Service.class);
                    notification_intent.setAction(Constant.ACTION_ENABLE_STICKING);
                    startService(notification_intent);
                }else{
                    Constant.IS_PLAYING=true;

                    Intent notification_intent = new Intent(HomeActivity.this, RadiophonyService.class);
                    notification_intent.setAction(Constant.ACTION_ENABLE_STICKING);
                    startService(notification_intent);


                    Intent intent_n = new Intent(HomeActivity.this, Notification_Service.class);
                    intent_n.setAction(Constant.ACTION_ENABLE_STICKING);
                    startService(intent_n);

                }

            }




        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constant.is_registered=false;
        stopService(new Intent(getApplicationContext(), RadiophonyService.class));
        Intent notification_intent = new Intent(getApplicationContext(), Notification_Service.class);
        notification_intent.setAction(Constant.ACTION_DISABLE_STICKING);
        startService(notification_intent);

        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(2);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);




    }
    @Override
    protected void onPause() {
        super.onPause();

        // The play/pause receiver stays registered when the user leaves with Home, so notification
        // play/pause events still reach it. onResume replaces it with a new one each time.
        if(!Constant.HOME_PRESSED) {
            unregisterReceiver(reciever_playpause);
            reciever_playpause=null;
        }
    }
    /**
     * Created again in each onResume, but only registered when MyPreference's count is 1.
     */
    SleeperTimeBroadcast mSTimeBroadcast;
    /**
     * Each MESSAGE_TIMER broadcast checks SleepCounter.timer_finished. When it is set, playback
     * and the notification are torn down, every activity in the task is finished and the process
     * ends. Otherwise the broadcast is only logged.
     */
    private class SleeperTimeBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {

            if(SleepCounter.timer_finished) {
                stopService(new Intent(getApplicationContext(), RadiophonyService.class));
                Intent notification_intent = new Intent(getApplicationContext(), Notification_Service.class);
                notification_intent.setAction(Constant.ACTION_DISABLE_STICKING);
                startService(notification_intent);
                // onPause may have dropped the receiver already; unRegister skips it then.
                unRegister();

                clearNotification();

                // Finishes this task's activities before the process is killed.
                finishAffinity();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);

            }
            else{
                Log.d("finish!","finish!");
            }
        }

    }

}
