package com.video.newslideshow.UPDATE.templates.adapter;

// The JSON client under the name the UPDATE screens use.
public class JSONParser extends com.video.newslideshow.adapter.JSONParser {
}
