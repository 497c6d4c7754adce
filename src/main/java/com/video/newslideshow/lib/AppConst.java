package com.video.newslideshow.lib;

/**
 * These are mutable statics read at each use, so setting URL_SEVER redirects every URL AppUtil
 * builds after that.
 */
public class AppConst {
    // No billing code exists: nothing in the app sets this; only a test's own call may.
    public static boolean STATUS_PURCHASE = false;
    // Home tab: 1 Today, 2 Trending, 3 Most Like (set by ListDesignSlideshowActivity).
    public static int KIND_LOAD = 1;
    // Sent as "style" with the template list request.
    public static int CURRENT_STYLE = 1;
    // The content server; the system property points it at the stand-in server on this machine.
    public static String URL_SEVER = System.getProperty("newslideshow.server", "http://127.0.0.1:8080");
    /**
     * Includes the dot, so it is appended to a bare name.
     */
    public static String prefixImageJPG = ".jpg";
    // AdMob's published test units (the ads stand-in never fills them).
    public static String Native_Setting = "ca-app-pub-3940256099942544/2247696110";
    public static String id_reward_admob = "ca-app-pub-3940256099942544/5224354917";
    public static String id_full_admob1 = "ca-app-pub-3940256099942544/1033173712";
    public static String id_baner_admob1 = "ca-app-pub-3940256099942544/6300978111";
}
