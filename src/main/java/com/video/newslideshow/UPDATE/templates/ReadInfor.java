/*
 * Every getter goes through read, which reloads the whole file via load on each call, looks up one
 * key and parses it as a float; the int getters then truncate it. Slot keys are built as "image" +
 * slot + a suffix, so slot 2's x is image2_x.
 */
package com.video.newslideshow.UPDATE.templates;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * Reads a template's infor.txt: one key=value a line (README, "Template format"). A missing file,
 * key or number reads as 0 / false. Photo slots are numbered from 1.
 */
public class ReadInfor {

    // All of infor.txt's keys; none when the file is missing.
    public static Properties load(String path) {
        Properties infor = new Properties();
        // Reading through a UTF-8 reader, instead of Properties' byte-stream load, keeps non-ASCII
        // values intact; an unreadable file just leaves the Properties empty.
        try (Reader in = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
            infor.load(in);
        } catch (IOException e) {
        }
        return infor;
    }

    private static float read(String path, String key) {
        try {
            // Surrounding spaces are trimmed before parsing; a missing key parses the default "0",
            // and text such as "abc" throws and is caught as 0.
            return Float.parseFloat(load(path).getProperty(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int readRatioImageX(int slot, String path) {
        // The cast truncates toward zero: "1.9" gives 1 and "-0.7" gives 0.
        return (int) read(path, "image" + slot + "_x");
    }

    public static int readRatioImageY(int slot, String path) {
        return (int) read(path, "image" + slot + "_y");
    }

    public static int readTypeEffect(int slot, String path) {
        return (int) read(path, "image" + slot + "_effect");
    }

    public static int read_source_image_at_index(String path, int slot) {
        return (int) read(path, "image" + slot + "_source");
    }

    public static float readRatioNoChild(String path) {
        return read(path, "ratio");
    }

    public static int read_Duration(String path) {
        return (int) read(path, "duration");
    }

    public static int read_number_key_frame(String path) {
        return (int) read(path, "number_key_frame");
    }

    public static int read_SizeVideoX(String path) {
        return (int) read(path, "size_video_x");
    }

    public static int read_SizeVideoY(String path) {
        return (int) read(path, "size_video_y");
    }

    public static int read_number_images(String path) {
        return (int) read(path, "number_images");
    }

    public static int read_number_images_unquie(String path) {
        return (int) read(path, "number_images_unique");
    }

    public static int read_number_body(String path) {
        return (int) read(path, "number_body");
    }

    public static int read_check_3D(String path) {
        return (int) read(path, "3d");
    }

    public static int readIndexLayer(String path) {
        return (int) read(path, "index_layer");
    }

    public static boolean is_have_static_image(String path) {
        // Compared as a float, so "1" and "1.0" both count, while "2" or a missing key do not.
        return read(path, "static_image") == 1;
    }

    // The screen the template opens (README "Template format": multi_body, transform, cut_out, echo, camera, add_face).
    public static String read_editor(String path) {
        // Unlike the numeric keys, this is read as text with no parsing; spaces around the name
        // are trimmed.
        return load(path).getProperty("editor", "").trim();
    }
}
