/*
 * Stores a list of stations as one JSON array under the "mylist" key of the default shared
 * preferences, using Gson to write and read it. A single shared instance is kept, with the same
 * rebuild rule as the other preference wrappers.
 */
package com.calteto.sportradiolive.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.calteto.sportradiolive.Model.Model_Stations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListPreference {
    private static final String FAVORITES = "mylist";
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor editor;
    private static ListPreference instance;
    private Context context;

    private ListPreference(Context context) {
        if (context == null) {
            return;
        }
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    public static ListPreference getInstance(Context context) {
        // Rebuilds only while the held instance came from a null context; otherwise the first
        // context given is kept.
        if (instance == null || instance.context == null) {
            instance = new ListPreference(context);
        }
        return instance;
    }

    /**
     * Overwrites the whole stored array with the Gson encoding of favorites; commit finishes the
     * write before returning.
     */
    public void SaveList(Context context, List<Model_Stations> favorites) {
        Gson gson = new Gson();
        Log.d("LOGG", "SAVED REmoved");
        String jsonFavorites = gson.toJson(favorites);
        editor = mPreferences.edit();
        editor.putString(FAVORITES, jsonFavorites);
        editor.commit();
    }

    /**
     * Returns null when the key was never saved. Otherwise it returns a new ArrayList copy of the
     * decoded array, which callers can grow or shrink, unlike the fixed-size list from
     * Arrays.asList.
     */
    public ArrayList<Model_Stations> getList(Context context) {
        if (mPreferences.contains(FAVORITES)) {
            String jsonFavorites = mPreferences.getString(FAVORITES, null);
            Gson gson = new Gson();
            Model_Stations[] favoriteItems = gson.fromJson(jsonFavorites, Model_Stations[].class);

            List<Model_Stations> favorites = Arrays.asList(favoriteItems);
            ArrayList<Model_Stations> localFavorites = new ArrayList<>(favorites);

            return localFavorites;
        } else
            return null;
    }

}
