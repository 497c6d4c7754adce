/*
 * Holds the data for one border template: where its source and icon come from, optional string
 * metadata, and its layout sizes and padding as floats. Each constructor fills only its own subset
 * of fields. Any string it leaves out stays null, and any float stays 0, so readers must allow for
 * both. Fields are public and mutable, with no checks.
 */
package com.video.newslideshow.UPDATE.templates.adapter;

public class InforBorder {

    public String source_link;
    public String icon_link;
    public String link_yotube;
    public String name;
    public String download;
    public String size;
    public String lock;
    public String like;
    public String music;
    public String type;

    /**
     * Only the two constructors that take floats set these. Every other constructor leaves all
     * four at 0f.
     */
    public float SIZE_W,SIZE_H,PAD_X,PAD_Y;

    /**
     * Only the eleven-argument constructor sets this field.
     */
    public String new_hot;


    public InforBorder(String source_link, String icon_link, float SIZE_W, float SIZE_H, float PAD_X, float PAD_Y) {
        this.source_link = source_link;
        this.icon_link = icon_link;

        this.SIZE_W = SIZE_W;
        this.SIZE_H = SIZE_H;
        this.PAD_X = PAD_X;
        this.PAD_Y = PAD_Y;
    }

    public InforBorder(String source_link, String icon_link, float SIZE_W, float SIZE_H, float PAD_X, float PAD_Y, String lock) {
        this.source_link = source_link;
        this.icon_link = icon_link;

        this.SIZE_W = SIZE_W;
        this.SIZE_H = SIZE_H;
        this.PAD_X = PAD_X;
        this.PAD_Y = PAD_Y;
        this.lock = lock;
    }

    public InforBorder(String source_link, String icon_link) {
        this.source_link = source_link;
        this.icon_link = icon_link;
    }

    public InforBorder(String source_link, String icon_link, String link_yotube) {
        this.source_link = source_link;
        this.icon_link = icon_link;
        this.link_yotube = link_yotube;
    }
    /**
     * Here lock comes before link_yotube. Both are Strings, so a swapped call still compiles and
     * stores the values in the wrong fields.
     */
    public InforBorder(String source_link, String icon_link, String lock, String link_yotube) {
        this.source_link = source_link;
        this.icon_link = icon_link;
        this.link_yotube = link_yotube;
        this.lock = lock;
    }
    public InforBorder(String source_link, String icon_link, String lock, String link_yotube, String name, String download, String size) {
        this.source_link = source_link;
        this.icon_link = icon_link;
        this.link_yotube = link_yotube;
        this.lock = lock;
        this.name = name;
        this.download = download;
        this.size = size;

    }

    /**
     * Here type comes before name, unlike the seven-argument form. Every parameter is a String, so
     * the argument order must match exactly.
     */
    public InforBorder(String source_link, String icon_link, String lock, String link_yotube, String type, String name, String download, String size, String like, String music,String new_hot) {
        this.source_link = source_link;
        this.icon_link = icon_link;
        this.link_yotube = link_yotube;
        this.lock = lock;
        this.name = name;
        this.download = download;
        this.size = size;
        this.like = like;
        this.music = music;
        this.type = type;
        this.new_hot = new_hot;
    }


}
