// Stand-in for Huawei ML Kit's com.huawei.hms.mlsdk.imgseg.MLImageSegmentationScene (HMS Core, not served by any
// registry here).
package com.huawei.hms.mlsdk.imgseg;

public class MLImageSegmentationScene {
    public static final int FOREGROUND_ONLY = 2;
}
