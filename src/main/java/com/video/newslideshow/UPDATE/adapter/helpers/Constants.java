package com.video.newslideshow.UPDATE.adapter.helpers;

/**
 * A single static value for the whole process, so the last value set applies to every gallery.
 */
public class Constants {
    // The galleries' "limit" extra.
    public static int limit;
}
