/*
 * Keeps favorite stations as a JSON array under "favorite" in the default shared preferences, plus
 * an int under "count". addFavorite, removeFavorite and isFavorite each load the whole list
 * through getFavorites. The add and remove methods change that list in memory and write all of it
 * back with saveFavorites, so each edit decodes and re-encodes every entry.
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

public class MyPreference {
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor editor;
    private int count = 0;

    public int getCount() {
        // Defaults to 1 when unset; AdPreference.Getcount reads this same key but defaults to 0.
        return mPreferences.getInt("count", 1);
    }

    public void setCount(int count) {
        editor = mPreferences.edit();
        editor.putInt("count", count);
        editor.commit();
    }


    private static final String FAVORITES = "favorite";

    private Context context;

    private static MyPreference instance;


    private MyPreference(Context context) {
        if (context == null) {
            return;
        }
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;

    }


    public static MyPreference getInstance(Context context) {

        // Rebuilds only while the held instance came from a null context, because that instance
        // has no preferences.
        if (instance == null || instance.context == null) {

            instance = new MyPreference(context);

        }
        return instance;

    }


    public void saveFavorites(Context context, List<Model_Stations> favorites) {
        Gson gson = new Gson();

        Log.d("LOGG", "SAVED REmoved");
        String jsonFavorites = gson.toJson(favorites);
        editor = mPreferences.edit();
        editor.putString(FAVORITES, jsonFavorites);
        editor.commit();
    }

    /**
     * Appends without checking for an existing entry, so a station added twice is stored twice.
     * removeFavorite then removes only the first match.
     */
    public void addFavorite(Context context, Model_Stations favorite) {
        List<Model_Stations> favorites = getFavorites(context);
        if (favorites == null) {
            favorites = new ArrayList<Model_Stations>();
        }
        favorites.add(favorite);
        saveFavorites(context, favorites);
    }

    /**
     * Uses the context stored at construction, not a caller's context. Matching goes through
     * List.contains, so it depends on how Model_Stations defines equals.
     */
    public boolean isFavorite(Model_Stations favorite) {
        ArrayList<Model_Stations> favorites = getFavorites(context);
        if (favorites == null) {
            return false;
        } else if (favorites.contains(favorite)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing when no list was ever saved. If the station is not found, the unchanged list is
     * still written back.
     */
    public void removeFavorite(Context context, Model_Stations favorite) {
        ArrayList<Model_Stations> favorites = getFavorites(context);
        if (favorites != null) {
            favorites.remove(favorite);
            Log.d("favorite lis", favorites.toString());
            saveFavorites(context, favorites);
        }
    }

    /**
     * Returns null when nothing was saved, otherwise a new mutable ArrayList copy of the decoded
     * array.
     */
    public ArrayList<Model_Stations> getFavorites(Context context) {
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
