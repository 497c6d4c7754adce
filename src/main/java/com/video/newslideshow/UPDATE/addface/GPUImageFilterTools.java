package com.video.newslideshow.UPDATE.addface;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;

/**
 * The face screen's filters: one GPUImage filter per slider, and an adjuster that sets it from the
 * slider's value.
 */
public class GPUImageFilterTools {

    public enum FilterType {NONE, BRIGHTNESS, CONTRAST, HUE}

    /**
     * NONE, and any type not listed, gives a plain GPUImageFilter that changes nothing.
     */
    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter();
            case CONTRAST:
                return new GPUImageContrastFilter();
            case HUE:
                return new GPUImageHueFilter();
            default:
                return new GPUImageFilter();
        }
    }

    /**
     * Holds the filter made for one slider. adjust() on a plain GPUImageFilter has no effect.
     */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        // Brightness and contrast take 0..100, 50 leaving the photo as it is (brightness -1..1,
        // contrast 0..2); hue takes the hue slider's degrees, 0..360.
        public void adjust(int value) {
            // Worked values: brightness 75 gives 0.5, brightness 25 gives -0.5, contrast 25 gives
            // 0.5, and hue 90 is passed through as 90.
            if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(value / 50f - 1);
            } else if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(value / 50f);
            } else if (filter instanceof GPUImageHueFilter) {
                ((GPUImageHueFilter) filter).setHue(value);
            }
        }
    }
}
