/*
 * Keeps one shared wrapper over the app's default shared preferences. It reads and writes an int
 * under "time" and a long under "prev", and it reads an int under "count". Each write makes a
 * fresh editor and commits synchronously.
 */
package com.calteto.sportradiolive.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AdPreference {
    private SharedPreferences mPreferences;

    Context context;

    private static AdPreference instance;


    private AdPreference(Context context) {
        if (context == null) {
            return;
        }
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;

    }


    public static AdPreference getInstance(Context context) {

        // The instance is rebuilt only while the stored one came from a null context and so holds
        // no preferences; once a real context is stored, later contexts are ignored.
        if (instance == null || instance.context == null) {

            instance = new AdPreference(context);

        }
        return instance;

    }

    /**
     * Wipes every key in the default preferences file, including the favorite lists and "count"
     * that the other preference wrappers store there.
     */
    public void ClearPref() {
        editor = mPreferences.edit();
        editor.clear();
        editor.commit();
    }


    public void save_time(int counter) {
        editor = mPreferences.edit();
        editor.putInt("time", counter);
        editor.commit();
    }

    public int get_saved_time() {
        return mPreferences.getInt("time", 0);
    }


    public void save_prev_time(long prev_time) {
        editor = mPreferences.edit();
        editor.putLong("prev", prev_time);
        editor.commit();
    }

    public long get_prev_time() {
        return mPreferences.getLong("prev", 0);
    }

    /**
     * Reads the same "count" key that MyPreference.setCount writes, but defaults to 0 where
     * MyPreference.getCount defaults to 1.
     */
    public int Getcount() {
        return mPreferences.getInt("count", 0);
    }


    private SharedPreferences.Editor editor;

}
