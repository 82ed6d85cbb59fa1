package com.calteto.sportradiolive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calteto.sportradiolive.Activities.HomeActivity;
import com.calteto.sportradiolive.Activities.PlayerActivity;
import com.calteto.sportradiolive.Constants.Constant;
import com.calteto.sportradiolive.Services.RadiophonyService;
import com.vodyasov.amr.AudiostreamMetadataManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Plays Android's part in the tests: starts the stand-in server, launches screens as Android does,
 * runs started services, idles the main looper, and clears the app's static state between tests
 * (Robolectric keeps one class loader for them all).
 */
public final class AppHost {
    private static StandInServer server;
    private static final Map<Field, Object> PRISTINE = new HashMap<>();
    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();

    public static String base() throws Exception {
        if (server == null) {
            server = new StandInServer(Paths.get("stubs/server/data"), 0).start();
        }
        return "http://localhost:" + server.getPort();
    }

    /** Taps the grid's cell at the position, as a finger would. */
    public static void clickStation(Activity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 1600);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Taps the station on the screen's grid and runs the services that started until it plays. */
    public static void play(Activity screen, int position) throws Exception {
        clickStation(screen, position);
        runStartedServices();
        awaitPlayback();
    }

    /**
     * Idles until RadiophonyService's prepare-and-play task has finished and the station plays; a
     * player still set to play from before can look playing while that task is under way.
     */
    public static void awaitPlayback() throws Exception {
        Field task = RadiophonyService.class.getDeclaredField("task");
        task.setAccessible(true);
        idleUntil(() -> {
            try {
                AsyncTask<?, ?, ?> running = (AsyncTask<?, ?, ?>) task.get(null);
                return (running == null || running.getStatus() == AsyncTask.Status.FINISHED)
                        && RadiophonyService.exoPlayer.isPlaying();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The posted notification 2's own view, as the system shows it, or null when there is none. */
    public static View notificationView() {
        Context app = RuntimeEnvironment.getApplication();
        Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        return note == null ? null : note.contentView.apply(app, new FrameLayout(app));
    }

    /**
     * Taps the station on the screen's grid, runs the services that started until it plays, and
     * opens the player the tap asked for, the tapping screen going to the background.
     */
    public static ActivityController<PlayerActivity> playAndOpenPlayer(ActivityController<? extends Activity> screen, int position) throws Exception {
        play(screen.get(), position);
        Intent open = shadowOf(screen.get()).getNextStartedActivity();
        screen.pause().stop();
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, open).setup();
        runStartedServices();
        awaitPlayback();
        return player;
    }

    /** Ends the player's stream reader, so that its titles reach no later test. */
    public static void stopStreamReader() throws Exception {
        Field reader = AudiostreamMetadataManager.class.getDeclaredField("reader");
        reader.setAccessible(true);
        reader.set(AudiostreamMetadataManager.getInstance(), null);
    }

    /** Puts the app's static state back as it was before the first test, then points the app at the stand-in server. */
    public static void reset() throws Exception {
        stopStreamReader();
        for (String name : new String[]{"com.calteto.sportradiolive.Utility.MyPreference",
                "com.calteto.sportradiolive.Utility.ListPreference", "com.calteto.sportradiolive.Utility.AdPreference",
                "com.calteto.sportradiolive.Services.RadiophonyService", "com.calteto.sportradiolive.Services.Notification_Service",
                "com.calteto.sportradiolive.Utility.SleepCounter", "com.calteto.sportradiolive.Activities.SleeperActivity",
                "com.calteto.sportradiolive.Constants.Constant", "com.vodyasov.amr.AudiostreamMetadataManager",
                "com.squareup.picasso.Picasso", "android.support.v4.content.LocalBroadcastManager"}) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    if (!PRISTINE.containsKey(field)) {
                        PRISTINE.put(field, field.get(null));
                    }
                    field.set(null, PRISTINE.get(field));
                }
            }
        }
        SERVICES.clear();
        Constant.API_URL = base() + "/stations.xml";
        Constant.LAST_FM_URL = base() + "/2.0/";
    }

    /** Clears the app's state, starts it from its launcher Intent and waits for the station grid. */
    public static ActivityController<HomeActivity> startApp() throws Exception {
        reset();
        ActivityController<HomeActivity> home = launchHome();
        if (!idleUntil(() -> !gridNames(home.get()).isEmpty())) {
            throw new AssertionError("the home screen showed no stations");
        }
        return home;
    }

    /** Starts HomeActivity from its launcher Intent, as Android does. */
    public static ActivityController<HomeActivity> launchHome() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        return Robolectric.buildActivity(HomeActivity.class, launch).setup();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static boolean idleUntil(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Plays Android's part for services: each started one is created once and handed its Intent,
     * an IntentService handles it, and each stopped one is destroyed. Returns the classes started.
     */
    @SuppressWarnings("unchecked")
    public static List<Class<?>> runStartedServices() throws Exception {
        List<Class<?>> ran = new ArrayList<>();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent();
            } else {
                if (!SERVICES.containsKey(name)) {
                    SERVICES.put(name, Robolectric.buildService(cls, intent).create());
                }
                if (shadowOf(SERVICES.get(name).withIntent(intent).startCommand(0, 1).get()).isStoppedBySelf()) {
                    SERVICES.remove(name).destroy();
                }
            }
            ran.add(cls);
        }
        while ((intent = app.getNextStoppedService()) != null) {
            ServiceController<? extends Service> stopped = SERVICES.remove(intent.getComponent().getClassName());
            if (stopped != null) {
                stopped.destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ran;
    }

    /** The station names the grid shows, bound as the grid binds them. */
    public static List<String> gridNames(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = grid.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.tv_station_name)).getText().toString());
        }
        return names;
    }
}
