package com.video.newslideshow.UPDATE.templates.adapter;

// A music row: full_name is the local path or the server's file name of the track.
public class InforMusic {
    public String name, full_name, duration, author, icon;

    public InforMusic(String name, String full_name, String duration, String author, String icon) {
        this.name = name;
        this.full_name = full_name;
        this.duration = duration;
        this.author = author;
        this.icon = icon;
    }
}
