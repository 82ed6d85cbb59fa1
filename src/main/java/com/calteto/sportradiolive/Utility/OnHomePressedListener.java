/*
 * Callback pair for a home press and a home long press.
 */
package com.calteto.sportradiolive.Utility;

public interface OnHomePressedListener
{
    public void onHomePressed();
    public void onHomeLongPressed();
}
