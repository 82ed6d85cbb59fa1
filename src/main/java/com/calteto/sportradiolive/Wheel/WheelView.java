/*
 * A vertical wheel that rebuilds its five child views around currentItem whenever the index or the
 * adapter's data changes. Touch handling turns whole item-heights of drag into index steps through
 * setCurrentItem, which clamps the index and notifies the change listeners. Scroll listeners hear
 * the start and end of a drag, and click listeners hear a tap that did not become a drag.
 */
package com.calteto.sportradiolive.Wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: it shows the adapter's items around the current one, which sits in the middle.
 * A vertical drag moves the current item by one for every item height dragged; a tap on an item
 * tells the click listeners.
 */
public class WheelView extends LinearLayout {
    /**
     * With five rows, firstItem is currentItem - 2, so the current item sits in the third (middle)
     * row.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int DEFAULT_ITEM_HEIGHT = 48;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    private float lastTouchedY;
    private float downY;
    private boolean isScrollingPerformed;

    /**
     * A data change from the adapter is handled the same way as a swap: all rows are rebuilt.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }

        @Override
        public void onInvalidated() {
            rebuildItems();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The observer is moved from the old adapter to the new one, so the old adapter can no longer
     * trigger rebuilds here. The new adapter must not be null.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        viewAdapter.registerDataSetObserver(dataObserver);
        rebuildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Clamped to 0..count-1; for example, 75 on a 60-item wheel becomes 59. Listeners fire
        // only on a real change, before the rows are rebuilt, so they already see the new
        // getCurrentItem().
        index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            rebuildItems();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    /** Index of the first item shown; the current one is in the middle. */
    private int firstItem() {
        return currentItem - VISIBLE_ITEMS / 2;
    }

    private void rebuildItems() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        // Indices outside the adapter's range get empty rows. With currentItem 0, indices -2 and
        // -1 are padding, which keeps 0 in the middle.
        for (int i = firstItem(); i < firstItem() + VISIBLE_ITEMS; i++) {
            View item = i >= 0 && i < viewAdapter.getItemsCount()
                    ? viewAdapter.getItem(i, null, this)
                    : viewAdapter.getEmptyItem(null, this);
            if (item != null) {
                addView(item);
            }
        }
    }

    private int getItemHeight() {
        // The height of a laid-out row is preferred. Before layout, a fifth of the wheel's height
        // is used, or 48 px when the wheel has no height yet.
        if (getChildCount() > 0 && getChildAt(0).getHeight() > 0) {
            return getChildAt(0).getHeight();
        }
        return getHeight() > 0 ? getHeight() / VISIBLE_ITEMS : DEFAULT_ITEM_HEIGHT;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        int itemHeight = getItemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Both marks start at the finger: downY decides whether the drag passes the scroll
                // threshold, and lastTouchedY tracks how far the drag has been turned into steps.
                downY = lastTouchedY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag counts as scrolling once it passes half an item height; otherwise release
                // is treated as a tap.
                if (!isScrollingPerformed && Math.abs(event.getY() - downY) >= itemHeight / 2f) {
                    isScrollingPerformed = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                // Dragging down brings earlier items to the middle.
                int steps = (int) ((event.getY() - lastTouchedY) / itemHeight);
                if (steps != 0) {
                    // Only whole steps are used. With 48 px rows, a 100 px drag down gives 2 steps
                    // and moves the index back by 2; lastTouchedY advances by 96, so the remaining
                    // 4 px count toward the next step.
                    lastTouchedY += steps * itemHeight;
                    setCurrentItem(currentItem - steps);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isScrollingPerformed) {
                    isScrollingPerformed = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                } else {
                    // The row under the finger, counted from the first shown index. With
                    // currentItem 10, rows of 48 px and y = 130, the result is 8 + 2 = 10. Padding
                    // rows outside the adapter's range report nothing.
                    int tapped = firstItem() + (int) (event.getY() / itemHeight);
                    if (tapped >= 0 && tapped < viewAdapter.getItemsCount()) {
                        for (OnWheelClickedListener listener : clickingListeners) {
                            listener.onItemClicked(this, tapped);
                        }
                    }
                }
                break;
        }
        // Returning true keeps the whole gesture, including MOVE and UP events, coming to this
        // view.
        return true;
    }
}
