/*
 * Tests the other-apps screen against a stub ContentServer that serves stubs/server-data; its URL
 * replaces AppConst.URL_SEVER before each test. startAndLoad pumps the main looper until the grid
 * gets an adapter or a toast appears. The tests check that only the other app is listed and that a
 * tap opens its Play page. They also check that Rate and Exit act and finish the screen, and that
 * with the server stopped the screen shows an error toast and keeps the grid hidden.
 */
package com.video.newslideshow.ladyload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.video.newslideshow.lib.AppConst;
import com.video.newslideshow.stubserver.ContentServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AllProductsActivityTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = ContentServer.start(0, new File("stubs/server-data"));
        // The base URL is static, so it must point at the stub server before the activity is built
        // and starts loading.
        AppConst.URL_SEVER = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the screen as the home screen's rate tab does and waits until the grid is filled or a toast shows. */
    private AllProductsActivity startAndLoad() throws InterruptedException {
        AllProductsActivity activity = Robolectric.buildActivity(AllProductsActivity.class).setup().get();
        // Polls for at most ten seconds, idling the main looper every 20 ms so work posted by the
        // loader runs. It stops on an adapter (success) or a toast (failure) and returns either
        // way, so the test's own assertions report what happened.
        for (long end = System.currentTimeMillis() + 10000; activity.lv.getAdapter() == null
                && ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    private static TextView withText(View view, String text) {
        // Depth-first search returning the first TextView whose text equals the given text, or
        // null when no view in the tree matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void listsTheServersOtherAppsAndATapOpensItsPlayPage() throws Exception {
        AllProductsActivity activity = startAndLoad();
        // the server lists this app and com.example.photoframes; only the other app shows
        assertEquals(1, activity.lv.getAdapter().getCount());
        // Builds the first cell with no recycled view, so its texts can be searched without laying
        // out the grid.
        View cell = activity.lv.getAdapter().getView(0, null, activity.lv);
        assertNotNull(withText(cell, "Photo Frames"));
        assertEquals(View.VISIBLE, activity.lv.getVisibility());

        activity.lv.performItemClick(cell, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.photoframes", intent.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateOpensThisAppsPlayPageAndExitClosesTheApp() throws Exception {
        AllProductsActivity activity = startAndLoad();
        ((View) withText(activity.layoutRoot, "Rate").getParent()).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.video.newslideshow", intent.getDataString());
        assertTrue(activity.isFinishing());

        // A new instance is started because the first one is already finishing after Rate.
        activity = startAndLoad();
        ((View) withText(activity.layoutRoot, "Exit").getParent()).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverDownSaysLoadError() throws Exception {
        // Stopping the server before the screen starts makes the load fail to connect.
        server.stop();
        AllProductsActivity activity = startAndLoad();
        assertEquals("Load Error", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.lv.getVisibility());
        // the grid stays hidden and the loading image shows
        assertNotNull(((ImageView) activity.layoutLoad.getChildAt(0)).getDrawable());
    }
}
