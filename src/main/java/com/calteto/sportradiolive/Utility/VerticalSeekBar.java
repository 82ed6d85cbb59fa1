/*
 * Draws and drives a standard SeekBar sideways. Measuring and sizing run with width and height
 * swapped, drawing rotates the canvas a quarter turn, and a touch's vertical position becomes
 * progress measured from the bottom.
 */
package com.calteto.sportradiolive.Utility;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned a quarter turn: its bottom is the lowest value and a vertical drag sets it.
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent lays out its horizontal track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The size measured for a horizontal bar is swapped back, so the view is as tall as the
        // track is long.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        c.rotate(-90);
        // After the -90° turn, the translation moves the drawing back into view, so the bar's
        // start ends up at the bottom.
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    /** Redraws the thumb after a programmatic setProgress. */
    public void updateThumb() {
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Math.max(1, …) guards against division by zero before the view has been laid
                // out.
                int height = Math.max(1, getHeight());
                // Distance from the bottom, clamped to 0..height, so drags beyond either end give
                // 0 or max. With a height of 400 and y = 100, 300 / 400 of max is set.
                float fromBottom = Math.min(Math.max(height - event.getY(), 0), height);
                setProgress(Math.round(getMax() * fromBottom / height));
                updateThumb();
                break;
        }
        return true;
    }
}
