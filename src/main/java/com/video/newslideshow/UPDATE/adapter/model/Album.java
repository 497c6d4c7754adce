package com.video.newslideshow.UPDATE.adapter.model;

// A MediaStore bucket of the galleries: its name and the path of its cover photo.
public class Album {
    public String name, cover;

    /**
     * Fields are public and mutable. The album grid shows name as the label and loads cover as the
     * image path.
     */
    public Album(String name, String cover) {
        this.name = name;
        this.cover = cover;
    }
}
