package com.video.newslideshow.UPDATE.lib;

// The same constants under the name the UPDATE screens use: one state with lib.AppConst.
public class AppConst extends com.video.newslideshow.lib.AppConst {
}
