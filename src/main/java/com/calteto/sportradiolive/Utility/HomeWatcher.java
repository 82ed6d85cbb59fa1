/*
 * Turns the system's close-system-dialogs broadcast into Home callbacks. Calls must come in order:
 * setOnHomePressedListener creates the receiver, and startWatch registers it with the context. The
 * receiver reads the listener field on each broadcast, so a later setOnHomePressedListener
 * replaces the target for new events.
 */
package com.calteto.sportradiolive.Utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports Home presses from the system's close-system-dialogs broadcast: "homekey" is a press,
 * "recentapps" a long press.
 */
public class HomeWatcher {
    private final Context mContext;
    private final IntentFilter mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener mListener;
    private InnerReceiver mReceiver;

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
        mReceiver = new InnerReceiver();
    }

    public void startWatch() {
        // Before a listener has been set, there is no receiver, so startWatch has nothing to
        // register.
        if (mReceiver != null) {
            mContext.registerReceiver(mReceiver, mFilter);
        }
    }

    class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // Broadcasts with no reason, or with a reason other than the two below, are ignored.
            if (reason == null || mListener == null) {
                return;
            }
            if (reason.equals("homekey")) {
                mListener.onHomePressed();
            } else if (reason.equals("recentapps")) {
                mListener.onHomeLongPressed();
            }
        }
    }
}
