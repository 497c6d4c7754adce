// Stand-in for SpinKit's com.github.ybq.android.spinkit.SpinKitView (not served by any registry here): an
// indeterminate progress bar that draws its sprite.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {
    public SpinKitView(Context context) {
        super(context);
        // This shows the platform spinner, where the library draws a SpinKit sprite.
        setIndeterminate(true);
    }
}
