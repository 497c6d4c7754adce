// Stand-in for IndicatorSeekBar's com.warkiz.widget.SeekParams (not served by any registry here): what a seek
// event tells.
package com.warkiz.widget;

public class SeekParams {
    public final IndicatorSeekBar seekBar;
    public final float progressFloat;
    public final boolean fromUser;

    /**
     * The library also gives progress and tickText.
     */
    SeekParams(IndicatorSeekBar seekBar, float progressFloat, boolean fromUser) {
        this.seekBar = seekBar;
        this.progressFloat = progressFloat;
        this.fromUser = fromUser;
    }
}
