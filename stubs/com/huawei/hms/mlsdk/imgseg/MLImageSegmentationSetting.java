// Stand-in for Huawei ML Kit's com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting (HMS Core, not served by
// any registry here). The stand-in analyzer has one behaviour, so the settings are taken and not used.
package com.huawei.hms.mlsdk.imgseg;

public class MLImageSegmentationSetting {
    public static final int BODY_SEG = 0;

    public static class Factory {
        public Factory setExact(boolean exact) {
            return this;
        }

        public Factory setAnalyzerType(int analyzerType) {
            return this;
        }

        public Factory setScene(int scene) {
            return this;
        }

        public MLImageSegmentationSetting create() {
            return new MLImageSegmentationSetting();
        }
    }
}
