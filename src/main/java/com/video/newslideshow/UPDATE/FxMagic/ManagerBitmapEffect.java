package com.video.newslideshow.UPDATE.FxMagic;

/**
 * The template the camera screen records over: its folder name (see AppUtil.getPath_source_effect).
 */
public class ManagerBitmapEffect {
    private static String currentParent1 = "";

    public static String getCurrentParent1() {
        return currentParent1;
    }

    public static void setCurrentParent1(String name) {
        currentParent1 = name;
    }
}
