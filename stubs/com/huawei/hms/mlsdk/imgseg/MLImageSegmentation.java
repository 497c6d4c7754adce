// Stand-in for Huawei ML Kit's com.huawei.hms.mlsdk.imgseg.MLImageSegmentation (HMS Core, not served by any
// registry here).
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;

/** A segmentation result: the foreground cut out of the original picture. */
public class MLImageSegmentation {
    private final Bitmap foreground, original;

    MLImageSegmentation(Bitmap foreground, Bitmap original) {
        this.foreground = foreground;
        this.original = original;
    }

    public Bitmap getForeground() {
        return foreground;
    }

    public Bitmap getOriginal() {
        return original;
    }
}
