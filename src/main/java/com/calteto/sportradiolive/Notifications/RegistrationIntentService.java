package com.calteto.sportradiolive.Notifications;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.calteto.sportradiolive.R;

/**
 * Obtains the push token once and records in "sentTokenToServer" that this install is registered,
 * so HomeActivity does not start it again.
 */
public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId), "GCM");
            Log.i(TAG, "Push token: " + token);
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            // A failed registration is tried again on the next start.
            Log.d(TAG, "Failed to obtain the push token", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
    }
}
