/*
 * Sleep-timer screen: the hours and minutes wheels choose a duration, Start turns it into
 * milliseconds and builds a SleepCounter, and Stop cancels it. The counter is kept in a static
 * field, so it outlives this screen, and the text shown comes from SleepCounter's static
 * timerValue and timer_finished. That text is read when the screen opens and on every
 * "sleeper_time_broadcast" that arrives while the screen is resumed. While no counter exists,
 * turning either wheel previews the chosen duration in tv_timer.
 */
package com.calteto.sportradiolive.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calteto.sportradiolive.R;
import com.calteto.sportradiolive.Utility.SleepCounter;
import com.calteto.sportradiolive.Wheel.OnWheelChangedListener;
import com.calteto.sportradiolive.Wheel.OnWheelClickedListener;
import com.calteto.sportradiolive.Wheel.WheelView;
import com.calteto.sportradiolive.Wheel.WheelViewAdapter;

import java.util.Locale;

/**
 * Sleep timer: hours and minutes are chosen on two wheels; Start runs a SleepCounter, whose
 * broadcasts show the time left here and close the app when it ends. Stop cancels it.
 */
public class SleeperActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so a timer started here can still be reached after this activity is destroyed and
     * built again; StopTimer, the wheel listener and onCreate all treat null as "no timer
     * running".
     */
    public static SleepCounter mSleepCounter;
    Toolbar toolbar;
    WheelView wheel_hours, wheel_minutes;
    TextView tv_timer;
    /**
     * Built once for each activity instance; onResume registers it and onPause removes it, so
     * tv_timer is updated only while the screen is visible.
     */
    SleeperTimeBroadcast mSTimeBroadcast = new SleeperTimeBroadcast();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleeper);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Sleep Timer");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tv_timer = (TextView) findViewById(R.id.tv_timer);
        // 24 items give hours 0 to 23, and 60 items give minutes 0 to 59, because NumberAdapter
        // shows indices 0 to count - 1.
        wheel_hours = SetupWheel(R.id.wheel_hours, 24);
        wheel_minutes = SetupWheel(R.id.wheel_minutes, 60);
        findViewById(R.id.btn_start).setOnClickListener(this);
        findViewById(R.id.btn_stop).setOnClickListener(this);

        // Opened again while a timer runs, the screen shows that timer.
        if (mSleepCounter != null && SleepCounter.timerValue != null) {
            tv_timer.setText(SleepCounter.timerValue);
        }
    }

    /**
     * Binds a NumberAdapter and two listeners to the wheel. A change rewrites the preview only
     * when no counter runs, so a running countdown is never overwritten; for example, wheels at 1
     * and 30 show "01:30:00". A tap calls setCurrentItem, which moves the tapped number to the
     * middle and so fires the change listener too.
     */
    public WheelView SetupWheel(int id, int count) {
        WheelView wheel = (WheelView) findViewById(id);
        wheel.setViewAdapter(new NumberAdapter(count));
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (mSleepCounter == null) {
                    tv_timer.setText(String.format(Locale.US, "%02d:%02d:00", wheel_hours.getCurrentItem(), wheel_minutes.getCurrentItem()));
                }
            }
        });
        wheel.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex);
            }
        });
        return wheel;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                // Minutes first, then milliseconds: 1 h 30 min gives (60 + 30) * 60 * 1000 =
                // 5,400,000. The 60L keeps the whole product in long arithmetic.
                long millis = (wheel_hours.getCurrentItem() * 60L + wheel_minutes.getCurrentItem()) * 60 * 1000;
                // A 00:00 choice starts nothing and leaves any running counter untouched.
                if (millis == 0) {
                    return;
                }
                // Any earlier counter is cancelled before the field is replaced; otherwise it
                // would keep running with nothing left pointing at it.
                StopTimer();
                // The application context, not this activity, is stored in the static field, so it
                // stays valid after this screen closes.
                SleepCounter.activity = getApplicationContext();
                mSleepCounter = new SleepCounter(millis, 1000);
                break;
            case R.id.btn_stop:
                StopTimer();
                // Stop also resets the display, because the wheel listener no longer writes once
                // the counter is null.
                tv_timer.setText("00:00:00");
                break;
        }
    }

    /**
     * Does nothing when no counter exists, so it can be called repeatedly. Otherwise it cancels
     * the counter and clears both the static field and SleepCounter's counterIsLaunched flag.
     */
    public void StopTimer() {
        if (mSleepCounter != null) {
            mSleepCounter.cancel();
            mSleepCounter = null;
            SleepCounter.counterIsLaunched = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mSTimeBroadcast, new IntentFilter("sleeper_time_broadcast"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
    }

    private class SleeperTimeBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A finished timer shows zeros; otherwise the receiver shows the latest value that
            // SleepCounter stored.
            tv_timer.setText(SleepCounter.timer_finished ? "00:00:00" : SleepCounter.timerValue);
        }
    }

    /**
     * The numbers 0 to count - 1, two digits each, one TextView per item.
     */
    private class NumberAdapter implements WheelViewAdapter {
        final int count;

        NumberAdapter(int count) {
            this.count = count;
        }

        @Override
        public int getItemsCount() {
            return count;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Starts from the same styled empty view and adds the two-digit label, so index 7
            // reads "07".
            TextView item = (TextView) getEmptyItem(cachedView, parent);
            item.setText(String.format(Locale.US, "%02d", index));
            return item;
        }

        @Override
        public View getEmptyItem(View cachedView, ViewGroup parent) {
            // A cached TextView is reused when one is passed. WheelView passes null, so a new view
            // is built each time.
            TextView item = cachedView instanceof TextView ? (TextView) cachedView : new TextView(SleeperActivity.this);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(24);
            // 48 dp converted to pixels with the screen density, so rows have the same physical
            // height on every display.
            item.setHeight((int) (48 * getResources().getDisplayMetrics().density));
            return item;
        }

        /**
         * The number count never changes, so the adapter keeps no observers and never notifies
         * any.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }
    }
}
