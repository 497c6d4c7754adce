/*
 * Plain mutable holder for one grid photo: its id, name, file path and selection flag, all set by
 * the constructor.
 */
package com.video.newslideshow.UPDATE.adapter.model;

// A photo of the galleries' grid.
public class Image {
    public long id;
    public String name, path;
    public boolean isSelected;

    public Image(long id, String name, String path, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.isSelected = isSelected;
    }
}
