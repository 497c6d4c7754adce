// Stand-in for IndicatorSeekBar's com.warkiz.widget.OnSeekChangeListener (not served by any registry here), in the
// form the app's code implements it: with onDragging, told the progress value while the thumb is dragged.
package com.warkiz.widget;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);

    /**
     * Not in the library's listener.
     */
    void onDragging(float progress);
}
