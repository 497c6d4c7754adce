// Stand-in for crystalrangeseekbar's com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener (not
// served by any registry here).
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
