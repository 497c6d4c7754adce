package com.video.newslideshow;

// The loading dialog under the name the root screens use: one state with the UPDATE one.
public class DialogLoading extends com.video.newslideshow.UPDATE.staticclass.DialogLoading {
}
