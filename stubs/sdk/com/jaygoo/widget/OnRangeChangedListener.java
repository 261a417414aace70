/*
 * Stand-in for RangeSeekBar's OnRangeChangedListener (com.jaygoo.widget, by Jay-Goo): what a
 * RangeSeekBar reports: the left and right values after each change (isFromUser false when set
 * by code), and the start and end of a drag of the left or right thumb.
 */
package com.jaygoo.widget;

public interface OnRangeChangedListener {

    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
