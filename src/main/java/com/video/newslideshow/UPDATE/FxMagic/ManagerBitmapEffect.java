package com.video.newslideshow.UPDATE.FxMagic;

/**
 * The template the camera screen records over: its folder name (see AppUtil.getPath_source_effect).
 */
public class ManagerBitmapEffect {
    /**
     * Empty until readTemplate names a template. joinClips reads it to find the music.
     */
    private static String currentParent = "";

    public static String getCurrentParent() {
        return currentParent;
    }

    public static void setCurrentParent(String name) {
        currentParent = name;
    }
}
