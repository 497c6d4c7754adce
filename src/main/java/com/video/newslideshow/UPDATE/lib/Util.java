package com.video.newslideshow.UPDATE.lib;

// The same helpers under the name the UPDATE screens use.
public class Util extends com.video.newslideshow.lib.Util {
}
