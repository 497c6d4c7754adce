/*
 * Holds global static state for building a slideshow video. This covers frame and size counters,
 * the effect name, the video and music paths, views and bitmaps keyed by integer, and the face and
 * background photos kept as both paths and bitmaps. Callers read and write the fields directly,
 * and the two init methods reset them between uses.
 */
package com.video.newslideshow.UPDATE.templates;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class MANAGER_DATA {

	public static ArrayList<Object> arrayObject = new ArrayList<Object>();
	public static HashMap<Integer, ImageView> listSubHashMap = new HashMap<Integer, ImageView>();
	/**
	 * Neither init method clears this map, so its bitmaps persist across resets.
	 */
	public static HashMap<Integer, Bitmap> listSubHashMapBitmap = new HashMap<Integer, Bitmap>();
	public static int NUMBER_KEY_FRAME = 0;
	public static int video_size_X = 0;
	public static int video_size_Y = 0;
	public static int duration_video = 0;
	public static int number_image = 0;
	public static int number_body = 0;

    public static boolean IS_3D   = false;

	/**
	 * Face photo bitmaps, paired with list_photo_link; both init methods clear or keep the two
	 * lists together.
	 */
	public static ArrayList<Bitmap> list_bitmap_photo_link = new ArrayList<Bitmap>();
    public static ArrayList<Bitmap> list_bitmap_photo_bg   = new ArrayList<Bitmap>();

	public static ArrayList<String> list_photo_link = new ArrayList<String>();
    public static ArrayList<String> list_photo_bg   = new  ArrayList<String>();

	public static String name_effect = "";
	public static String LINK_VIDEO;
	public static String LINK_MUSIC;

	/**
	 * Full reset: zeroes every counter, empties the object, view, face and background lists, and
	 * sets the three strings to "", so LINK_VIDEO and LINK_MUSIC are non-null afterwards.
	 */
	public static void init() {
		MANAGER_DATA.NUMBER_KEY_FRAME = 0;
		MANAGER_DATA.video_size_X = 0;
		MANAGER_DATA.video_size_Y = 0;
		MANAGER_DATA.duration_video = 0;
		MANAGER_DATA.number_image = 0;
		MANAGER_DATA.number_body = 0;

		MANAGER_DATA.arrayObject.clear();
		MANAGER_DATA.listSubHashMap.clear();
        MANAGER_DATA.list_bitmap_photo_link.clear();
        MANAGER_DATA.list_photo_link.clear();

        MANAGER_DATA.list_bitmap_photo_bg.clear();
        MANAGER_DATA.list_photo_bg.clear();

		MANAGER_DATA.name_effect = "";
		MANAGER_DATA.LINK_VIDEO = "";
		MANAGER_DATA.LINK_MUSIC = "";

	}

	/**
	 * Resets the data; the face photo lists are kept when clearFace is true.
	 * @param clearFace
	 */
	public static void init(boolean clearFace) {
		MANAGER_DATA.NUMBER_KEY_FRAME = 0;
		MANAGER_DATA.video_size_X = 0;
		MANAGER_DATA.video_size_Y = 0;
		MANAGER_DATA.duration_video = 0;
		MANAGER_DATA.number_image = 0;
		MANAGER_DATA.number_body = 0;
        MANAGER_DATA.listSubHashMap.clear();
		MANAGER_DATA.arrayObject.clear();

        // Background lists are always cleared, whatever clearFace is.
        MANAGER_DATA.list_photo_bg.clear();
        MANAGER_DATA.list_bitmap_photo_bg.clear();

        // The face lists are cleared only when clearFace is false, so init(false) resets the same
        // lists and fields as init().
        if(!clearFace)
        {
            MANAGER_DATA.list_bitmap_photo_link.clear();
            MANAGER_DATA.list_photo_link.clear();
        }
		MANAGER_DATA.name_effect = "";
		MANAGER_DATA.LINK_VIDEO = "";
		MANAGER_DATA.LINK_MUSIC = "";

    }

}
