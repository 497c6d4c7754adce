/*
 * Builds every local path from one static root and every server URL from AppConst.URL_SEVER. The
 * constructor must run before any static getter, since root starts null and string concatenation
 * would then yield paths like "null/effect". createAllFolderIfNotExit makes the twelve working
 * folders. Per-template paths hang off getPath_source_effect(name). The URL getters read URL_SEVER
 * on each call, so reassigning it, as the tests do, redirects later requests.
 */
package com.video.newslideshow.lib;

import android.content.Context;

import java.io.File;

/**
 * The app's folder tree, under its own external files folder, and the server's URLs. The launcher
 * (ListDesignSlideshowActivity) makes one instance at start, which fixes the root for the statics.
 */
public class AppUtil {
    /**
     * Static and shared by all getters; each construction overwrites it, so the latest context's
     * folder wins.
     */
    private static String root;

    public AppUtil(Context context) {
        // getExternalFilesDir(null) returns null when shared storage is unavailable, which makes
        // this line throw.
        root = context.getExternalFilesDir(null).getPath();
    }

    public static void createAllFolderIfNotExit() {
        // With root "/x" this makes "/x/effect", "/x/effect_example", "/x/video_ex" and so on.
        // mkdirs also creates missing parents and leaves existing folders alone; its result is
        // ignored, so a folder that cannot be made goes unnoticed here.
        for (String folder : new String[]{getPath_source_effect(), root + "/effect_example", getPath_source_video_ex_no_child(),
                getPath_source_image_ex(), getPath_ImageTemp(), getPath_Out_Temp(), getPath_Out_Video_Temp(),
                getPath_Music_trim_temp(), get_Path_Music(), root + "/music_online", getPath_Out_Video_final(), getFaceSource()}) {
            new File(folder).mkdirs();
        }
    }

    // Templates, each unpacked into a folder named after it.
    public static String getPath_source_effect() {
        return root + "/effect";
    }

    public static String getPath_source_effect(String name) {
        // The name is used verbatim: "spin_3d" gives root + "/effect/spin_3d", and a name holding
        // "/" reaches a deeper folder.
        return getPath_source_effect() + "/" + name;
    }

    public static String getPath_source_effect_Video_BACKGROUND(String name) {
        return getPath_source_effect(name) + "/video_background.mp4";
    }

    public static String getPath_source_audio(String name) {
        return getPath_source_effect(name) + "/audio.m4a";
    }

    public static String getPath_source_effect_static_image(String name) {
        return getPath_source_effect(name) + "/static_image.png";
    }

    // A template's example (video.mp4 + infor.txt), shown before the template is downloaded.
    public static String getPath_source_effect_video_example(String name) {
        // This is a separate tree from getPath_source_effect: "spin_3d" gives root +
        // "/effect_example/spin_3d".
        return root + "/effect_example/" + name;
    }

    public static String getPath_source_video_exmaple(String name) {
        return getPath_source_effect_video_example(name) + "/video.mp4";
    }

    // The sample video and photos copied from the assets video_ex/ and image_ex/.
    public static String getPath_source_video_ex_no_child() {
        return root + "/video_ex";
    }

    public static String getPath_source_video_ex() {
        return getPath_source_video_ex_no_child() + "/video_ex.mp4";
    }

    /**
     * The Context is not used; the result is the same as the no-argument form.
     */
    public static String getPath_source_video_ex(Context context) {
        return getPath_source_video_ex();
    }

    public static String getPath_source_image_ex() {
        return root + "/image_ex";
    }

    public static String getPath_ImageTemp() {
        return root + "/image_temp";
    }

    public static String getPath_Out_Temp() {
        return root + "/out_temp";
    }

    public static String getPath_Out_Video_Temp() {
        return root + "/video_temp";
    }

    // Callers delete the folder just before ffmpeg writes the file, so it is made again here.
    public static String getPath_Out_Video_Temp(String file) {
        // mkdirs runs on every call, so a path handed out here always has its folder again.
        new File(getPath_Out_Video_Temp()).mkdirs();
        return getPath_Out_Video_Temp() + "/" + file;
    }

    public static String getPath_Out_Video_final() {
        return root + "/my_video";
    }

    public static String getPath_Music_trim_temp() {
        return root + "/music_trim";
    }

    public static String getPath_Out_Music_trim_Temp(String file) {
        // Unlike the video variant, this does not make the folder; it must already exist, for
        // example from createAllFolderIfNotExit.
        return getPath_Music_trim_temp() + "/" + file;
    }

    public static String get_Path_Music() {
        return root + "/music";
    }

    public static String get_Path_DATA_Music_ONline(String name) {
        return root + "/music_online/" + name;
    }

    public static String getFaceSource() {
        return root + "/face";
    }

    public static String getURL_SEVER_THEME_LIB_ANI_PHP() {
        // URL_SEVER is read now, not cached, so a server swapped in at run time is used by the
        // next request.
        return AppConst.URL_SEVER + "/public_html/android_ads/theme_lib_ani.php";
    }

    public static String getURL_SEVER_THEME_LIB_ANI_ICON(String icon) {
        return AppConst.URL_SEVER + "/public_html/android_ads/theme_lib_ani/icon/" + icon;
    }

    public static String getURL_SEVER_DATA_MUSIC_ONLINE_PHP() {
        return AppConst.URL_SEVER + "/public_html/android_ads/data_music_online.php";
    }

    public static String getSEVER_DATA_MUSIC_ONLINE(String name) {
        return AppConst.URL_SEVER + "/public_html/android_ads/data_music_online/" + name;
    }

    public static String getURL_SEVER_THEME_LIB_ANI_ZIP(String name) {
        // "spin_3d" gives URL_SEVER + "/public_html/android_ads/theme_lib_ani/zip/spin_3d.zip".
        // Names are not URL-encoded, so spaces or other reserved characters pass through as they
        // are.
        return AppConst.URL_SEVER + "/public_html/android_ads/theme_lib_ani/zip/" + name + ".zip";
    }

    public static String getURL_SEVER_THEME_LIB_ANI_EXAMPLE(String name) {
        return AppConst.URL_SEVER + "/public_html/android_ads/theme_lib_ani/example/" + name;
    }
}
