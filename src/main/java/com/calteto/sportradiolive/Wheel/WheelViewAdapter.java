package com.calteto.sportradiolive.Wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 */
public interface WheelViewAdapter {

    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Get a View that displays an item.
     *
     * @param index position of item for adapter
     * @param cachedView a view to be reused if possible or null
     * @param parent a viewGroup that is used for layout purposes
     * @return a view for item at index or null if item at index is unavailable
     */
    View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * Get a View that displays the empty item
     *
     * @param cachedView a view to be reused if possible or null
     * @param parent a viewGroup that is used for layout purposes
     * @return a view for empty item or null
     */
    View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this adapter.
     * @param observer the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
