/*
 * A plain holder for one item's data, with public fields and constructors that differ only in
 * which of those fields they fill. Any field a constructor does not take keeps the Java default:
 * null for the String fields, and 0 for SIZE_W, SIZE_H, PAD_X and PAD_Y. Callers choose a
 * constructor by how much of the item they have.
 */
package com.video.newslideshow.adapter;

public class InforBorder {
    public String source_link;
    public String icon_link;
    /**
     * These four floats are set only by the constructors that take six or seven arguments; every
     * other constructor leaves them at 0.
     */
    public float SIZE_W;
    public float SIZE_H;
    public float PAD_X;
    public float PAD_Y;
    public String name;
    public String link_yotube;
    public String lock;
    public String like;
    public String download;
    public String size;
    public String music;

    public InforBorder(String source_link, String icon_link) {
        this.source_link = source_link;
        this.icon_link = icon_link;
    }
    public InforBorder(String source_link, String icon_link, float SIZE_W, float SIZE_H, float PAD_X, float PAD_Y) {
        this.source_link = source_link;
        this.icon_link = icon_link;
        this.SIZE_W = SIZE_W;
        this.SIZE_H = SIZE_H;
        this.PAD_X = PAD_X;
        this.PAD_Y = PAD_Y;
    }
    public InforBorder(String source_link, String icon_link, float SIZE_W, float SIZE_H, float PAD_X, float PAD_Y,String lock) {
        this.source_link = source_link;
        this.icon_link = icon_link;
        this.SIZE_W = SIZE_W;
        this.SIZE_H = SIZE_H;
        this.PAD_X = PAD_X;
        this.PAD_Y = PAD_Y;
        this.lock = lock;
    }
    /**
     * The arguments run lock and then link_yotube, while the three-String constructor below takes
     * link_yotube third with no lock, so callers must keep the order straight.
     */
    public InforBorder(String source_link, String icon_link,String lock,String link_yotube) {
        this.source_link = source_link;
        this.icon_link = icon_link;
        this.link_yotube = link_yotube;
        this.lock = lock;
    }
    public InforBorder(String source_link, String icon_link, String link_yotube) {
        this.source_link = source_link;
        this.icon_link = icon_link;
        this.link_yotube = link_yotube;
    }

    /**
     * The arguments follow the four-String constructor and then add name, download and size; like
     * and music stay null.
     */
    public InforBorder(String source_link, String icon_link,String lock,
                       String link_yotube,String name,String download,String size) {
        this.source_link = source_link;
        this.icon_link = icon_link;
        this.link_yotube = link_yotube;
        this.lock = lock;
        this.name = name;
        this.download = download;
        this.size = size;
    }
    /**
     * The arguments are the same as the seven-String constructor above, followed by like and
     * music.
     */
    public InforBorder(String source_link, String icon_link,String lock,
                       String link_yotube,String name,String download,String size,String like,String music) {
        this.source_link = source_link;
        this.icon_link = icon_link;
        this.link_yotube = link_yotube;
        this.lock = lock;
        this.name = name;
        this.download = download;
        this.size = size;
        this.like = like;
        this.music = music;
    }
}
