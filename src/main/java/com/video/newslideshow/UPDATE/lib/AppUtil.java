package com.video.newslideshow.UPDATE.lib;

import android.content.Context;

// The same folder tree and URLs under the name the UPDATE screens use.
public class AppUtil extends com.video.newslideshow.lib.AppUtil {
    /**
     * Only passes the context on to the base constructor and adds nothing of its own.
     */
    public AppUtil(Context context) {
        super(context);
    }
}
