/*
 * Keeps a foreground media notification for the radio player. onStartCommand either builds it
 * through CustomNotification or removes it and stops the service. It returns START_STICKY, so the
 * system may restart it with a null intent that does nothing. CustomNotification reads the play
 * state, station name, artist and image URL from static Constant fields, so callers set those
 * before sending the enable action. It posts the notification under id 2, which RadiophonyService
 * cancels on destroy and Picasso re-posts when the station image arrives.
 */
package com.calteto.sportradiolive.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.calteto.sportradiolive.Activities.PlayerActivity;
import com.calteto.sportradiolive.Constants.Constant;
import com.calteto.sportradiolive.Model.Model_Stations;
import com.calteto.sportradiolive.R;
import com.calteto.sportradiolive.Utility.ListPreference;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Notification_Service extends Service {

    /**
     * Assigned in onCreate so other code can reach the running service through getInstance.
     */
    public static Notification_Service service;

    /**
     * Replaced in onCreate by RadiophonyService's current station, which is null until
     * RadiophonyService.initialize has supplied one.
     */
    public static Model_Stations data = new Model_Stations();
    List<Model_Stations> list_stations;
    NotificationCompat.Builder builder;
    Notification foregroundNote;
    RemoteViews remoteViews;
    NotificationManager notificationmanager;

    String title = "", radio_name = "", img_url = "";
    int bigIconId = 0;


    public Notification_Service() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;
        data = RadiophonyService.getInstance().getPlayingRadioStation();
        list_stations = ListPreference.getInstance(this).getList(this);

        // With no initialized station the name and image URL keep their empty defaults.
        if (data != null) {
            radio_name = data.getStation_name();
            img_url = data.getImage_url();

        }
    }

    public static Notification_Service getInstance() {
        if (service == null) {
            service = new Notification_Service();
        }
        return service;

    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();

        Log.d("APP", "service action:" + action);

        // ENABLE_STICKING builds or refreshes the notification. DISABLE_STICKING removes it and
        // stops the service. Any other action, including the null intent of a sticky restart, does
        // nothing.
        if (Constant.ACTION_ENABLE_STICKING.equals(action)) {
            CustomNotification();
        } else if (Constant.ACTION_DISABLE_STICKING.equals(action)) {
            stopForeground(true);
            stopSelf();
        }

        return START_STICKY;
    }


    public void CustomNotification() {
        // Using RemoteViews to bind custom layouts into Notification
        remoteViews = new RemoteViews(getPackageName(), R.layout.player_noti_layout);

        // Tapping the play/pause button sends this broadcast action, named in PlayerActivity,
        // rather than opening a screen.
        Intent intent1 = new Intent(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE);
        intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_UPDATE_CURRENT with request code 0 makes each rebuild reuse the same pending intent
        // and replace its contents instead of stacking new ones.
        PendingIntent pIntentPlayPause = PendingIntent.getBroadcast(this, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);

        // Tapping the station image opens PlayerActivity with the extra from=play.
        Intent intent2 = new Intent(this, PlayerActivity.class);
        intent2.putExtra("from", "play");
        PendingIntent pIntentCloseNoti = PendingIntent.getActivity(this, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

        // The button shows the opposite action: a pause icon while playing, a play icon otherwise.
        if (Constant.IS_PLAYING) {
            remoteViews.setImageViewResource(R.id.iv_playpause, R.drawable.pause_btn);
        } else {
            remoteViews.setImageViewResource(R.id.iv_playpause, R.drawable.play_btn);
        }
        // Tells other code that the notification has been built at least once.
        Constant.NOTIFICATION_CREATED = true;
        remoteViews.setTextViewText(R.id.tv_title, Constant.RADIO_STATION_NAME);
        // The second text view takes the artist name, not the station name.
        remoteViews.setTextViewText(R.id.tv_radiostationname, Constant.ARTIST_NAME);

        notificationmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels are required on Android O and newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "name";
            // Low importance keeps the channel silent. Once a channel exists Android keeps its
            // settings, so later calls with the same id do not change them.
            int importance = NotificationManager.IMPORTANCE_LOW;

            // Create the channel.
            NotificationChannel notificationChannel = new NotificationChannel("c_id", name, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);
            notificationmanager.createNotificationChannel(notificationChannel);

        }

        // The channel id must match the one created above, since Android O and newer do not post
        // notifications on an unknown channel.
        builder = new NotificationCompat.Builder(this, "c_id");
        // Ongoing keeps the user from swiping the notification away while the service is in the
        // foreground.
        builder.setSmallIcon(R.drawable.ic_radio)
                .setTicker(getResources().getString(R.string.app_name))
                .setAutoCancel(true)
                .setOngoing(true)
                .setContent(remoteViews)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigPictureStyle());
        foregroundNote = builder.build();

        remoteViews.setOnClickPendingIntent(R.id.iv_station_img, pIntentCloseNoti);
        remoteViews.setOnClickPendingIntent(R.id.iv_playpause, pIntentPlayPause);

        // Id 2 is shared with RadiophonyService.onDestroy, which cancels it, and with the Picasso
        // call below, which updates it.
        startForeground(2, foregroundNote);

        bigIconId = R.id.iv_station_img;


        if (Constant.IMAGE_URL.equalsIgnoreCase("nothing")) {

            // Picasso loads the image off the main thread, sets it on the image view and re-posts
            // the notification under id 2.
            Picasso.with(this).load(Constant.IMAGE_URL).into(remoteViews, bigIconId, 2, foregroundNote);
        } else {

            Picasso.with(this).load(Constant.IMAGE_URL).into(remoteViews, bigIconId, 2, foregroundNote);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
