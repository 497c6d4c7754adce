// Stand-in for Huawei ML Kit's com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer (HMS Core, not served by
// any registry here). There is no body-segmentation model: the foreground is the whole picture.
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.MLFrame;

public class MLImageSegmentationAnalyzer {
    /** Succeeds with the whole picture as foreground (a copy with alpha) and the picture itself as original. */
    public Task<MLImageSegmentation> asyncAnalyseFrame(MLFrame frame) {
        Bitmap original = frame.readBitmap();
        return new Task<>(new MLImageSegmentation(original.copy(Bitmap.Config.ARGB_8888, true), original));
    }
}
