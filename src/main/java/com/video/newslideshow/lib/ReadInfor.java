package com.video.newslideshow.lib;

// The template reader under the name the root screens use.
public class ReadInfor extends com.video.newslideshow.UPDATE.templates.ReadInfor {
}
