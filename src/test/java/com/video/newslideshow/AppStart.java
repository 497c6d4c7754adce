package com.video.newslideshow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.newslideshow.lib.AppConst;
import com.video.newslideshow.stubserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as its host does here (README, "Start the app": mvn -B -ntp test -Dtest=AppStart; Surefire
 * skips it otherwise): the content server stand-in, the manifest's launcher activity, the user allowing the
 * permission it asks for; once the list has loaded, a screenshot to target/app-start.png and the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Port 0 takes any free port, and baseUrl reports the one chosen.
        ContentServer server = ContentServer.start(0, new File("stubs/server-data"));
        // Must be set before the launch, since the activity requests the list while starting.
        AppConst.URL_SEVER = server.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher comes from the manifest, so renaming that activity needs no change here.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() drives create, start, resume and visible, so the first loads begin here.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // null when the activity requested no permission.
        if (asked != null) {
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // The activity learns of the grant only through this call.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }

        // until a card shows in the grid or the no-internet bar does (30 s at most), then 2 s more for the icons
        View screen = activity.getWindow().getDecorView();
        long end = System.currentTimeMillis() + 30000;
        // quiet starts at Long.MAX_VALUE, so only the 30 s bound applies until the stop condition
        // is seen. After that the loop ends 2 s later, or at 30 s if that comes first.
        for (long quiet = Long.MAX_VALUE; System.currentTimeMillis() < Math.min(end, quiet); Thread.sleep(20)) {
            // Runs the tasks posted to the main thread, such as the list arriving from the
            // network.
            shadowOf(Looper.getMainLooper()).idle();
            // Only template cards hold texts inside the grid. Placeholders and ad rows have none,
            // so they never end the wait.
            if (quiet == Long.MAX_VALUE && (shownTexts(screen, true).size() > 0
                    || shownTexts(screen, false).contains("No internet! Press to load again"))) {
                quiet = System.currentTimeMillis() + 2000;
            }
        }

        // With these qualifiers (360 dp wide at xhdpi, 2 px per dp) the screen is 720 x 1440 px.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, the project root under Maven.
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        System.out.println("Texts on screen: " + shownTexts(screen, false));
        server.stop();
    }

    /** The texts of the TextViews on screen under view (only those inside a RecyclerView when inGrid). */
    private static List<String> shownTexts(View view, boolean inGrid) {
        List<String> texts = new ArrayList<>();
        // From a RecyclerView downwards, every TextView counts.
        if (view instanceof RecyclerView && inGrid) return shownTexts(view, false);
        // getGlobalVisibleRect is false for views clipped off screen, so rows scrolled out of
        // sight are left out.
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect()) && !inGrid && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i), inGrid));
        }
        return texts;
    }
}
