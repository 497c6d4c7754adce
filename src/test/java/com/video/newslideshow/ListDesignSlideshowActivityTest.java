/*
 * Drives the slideshow home screen under Robolectric against a stub content server that is started
 * on a free port before each test and stopped after it, with AppConst.URL_SEVER pointed at it.
 * Most tests begin with startAndLoad, which builds the activity, answers its storage request with
 * a grant and runs the main looper until the server's list replaces the placeholder rows or the
 * lost-connection bar appears. It then clears the started intents, so later checks see only what
 * the test's own taps start. The other helpers read the adapter's links, find views by their text,
 * tap a grid cell by link and send raw touches to the bottom-bar icons.
 */
package com.video.newslideshow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.video.newslideshow.ladyload.AllProductsActivity;
import com.video.newslideshow.lib.AppConst;
import com.video.newslideshow.lib.AppUtil;
import com.video.newslideshow.stubserver.ContentServer;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListDesignSlideshowActivityTest {
    /**
     * The one permission the screen requests, used both to check the request and to answer it.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * A relative path, resolved against the test run's working directory; the stub server serves
     * its content from here.
     */
    private static final File DATA = new File("stubs/server-data");
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl then carries the real one.
        server = ContentServer.start(0, DATA);
        // A static field, so it outlives the test; each test overwrites it with its own server's
        // address.
        AppConst.URL_SEVER = server.baseUrl();
    }

    @After
    public void stopServer() {
        // Frees the port; the offline test restarts a server on the same port it took from this
        // one.
        server.stop();
    }

    /** Grants the storage permission the screen asked for, as the system does on the user's "Allow". */
    private static void allow(ListDesignSlideshowActivity activity) {
        // The grant is recorded on the application as well as reported in the callback below, so
        // the permission is actually held and not only announced.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // 289 is the request code the screen used, as the first test asserts.
        activity.onRequestPermissionsResult(289, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Runs the main looper until the grid holds no placeholder in front (the server's list arrived) or the no-internet bar shows. */
    private static void waitForList(ListDesignSlideshowActivity activity) throws Exception {
        // Precondition: the adapter must already hold a row, or get(0) throws; after the grant it
        // holds the placeholders. Each pass idles the main looper and then sleeps 20 ms, and the
        // wait fails after 30 s.
        for (long end = System.currentTimeMillis() + 30000; activity.dataAdapter.get(0).source_link.equals("color")
                && activity.layoutLostConnect.getVisibility() != View.VISIBLE; Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ListDesignSlideshowActivity startAndLoad() throws Exception {
        ListDesignSlideshowActivity activity = Robolectric.buildActivity(ListDesignSlideshowActivity.class).setup().get();
        allow(activity);
        waitForList(activity);
        // Started activities queue up on the shadow, so clearing them keeps getNextStartedActivity
        // limited to what the test itself triggers.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private static String[] links(ListDesignSlideshowActivity activity, int n) {
        // Callers pass 99 to take every row of the short lists used here.
        return activity.dataAdapter.stream().limit(n).map(row -> row.source_link).toArray(String[]::new);
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given text exactly,
     * or null; callers click its parent, which holds the label.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the grid cell of the last row with the given link. */
    private static void tapCell(ListDesignSlideshowActivity activity, String link) {
        // Starts at the last index and walks back, so the last matching row wins, e.g. the final
        // placeholder for "color"; a link that is absent drives the index below zero and get
        // throws.
        int position = links(activity, 99).length - 1;
        while (!activity.dataAdapter.get(position).source_link.equals(link)) position--;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, hence the
        // scroll and the idle before it.
        activity.recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        activity.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** A bottom-bar icon (0 home, 1 gallery, 2 rate, 3 setting) pressed and released. */
    private static void press(ListDesignSlideshowActivity activity, int slot) {
        // Each bottom-bar slot is a group whose first child is the icon that takes the touch.
        View icon = ((ViewGroup) activity.layoutBottom.getChildAt(slot)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and point (5, 5), sent as raw touch events rather than
        // performClick, so handlers that react to touches run.
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Covers the whole first run: the permission request, a denial, the grant that fills 11
     * placeholders, the server's order replacing them, and the sample video and photos copied to
     * the device.
     */
    @Test
    public void startAsksForStorageThenTheServersTemplatesReplaceThePlaceholdersAndTheSamplesAreCopied() throws Exception {
        ListDesignSlideshowActivity activity = Robolectric.buildActivity(ListDesignSlideshowActivity.class).setup().get();
        assertEquals(289, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Nothing is shown before the grant.
        assertTrue(activity.dataAdapter.isEmpty());

        // a denial says so and asks again
        activity.onRequestPermissionsResult(289, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Storege Permission Denied", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.dataAdapter.isEmpty());

        allow(activity);
        // The placeholders appear as soon as the grant arrives, before the server has answered.
        assertEquals(11, activity.dataAdapter.stream().filter(row -> row.source_link.equals("color")).count());
        waitForList(activity);
        // newest first, the native-ad slot after the second template, the placeholders left over stay last
        assertArrayEquals(new String[]{"two_bodies", "spin_3d", "ad", "cut_middle", "cut_keep_bg", "echo_trail",
                "camera_pose", "face_swap", "color", "color", "color", "color"}, links(activity, 99));
        assertEquals(View.INVISIBLE, activity.layoutLostConnect.getVisibility());
        activity.recyclerView.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The template's display name is drawn in the grid, not only held in the adapter.
        assertNotNull(withText(activity.recyclerView, "Two Bodies"));

        File video = new File(AppUtil.getPath_source_video_ex()), photo = new File(AppUtil.getPath_source_image_ex(), "d1.jpg");
        // This wait only polls the two files and does not idle the looper; it fails after 30 s.
        for (long end = System.currentTimeMillis() + 30000; !(video.exists() && photo.exists()); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        // Equal length with the bundled asset shows the whole video was copied.
        assertEquals(new File("src/main/assets/video_ex/video_ex.mp4").length(), video.length());
        // Exactly six example images, d1.jpg among them.
        assertEquals(6, new File(AppUtil.getPath_source_image_ex()).list().length);
    }

    @Test
    public void eachTabLoadsTheServersOrderForItsChoice() throws Exception {
        ListDesignSlideshowActivity activity = startAndLoad();
        ((View) withText(activity.layoutType, "Trending").getParent()).performClick();
        assertEquals(2, AppConst.KIND_LOAD);
        // Before the looper runs, the grid has already been reset to placeholders.
        assertEquals("color", activity.dataAdapter.get(0).source_link);
        waitForList(activity);
        // most downloads first
        assertArrayEquals(new String[]{"spin_3d", "cut_keep_bg", "ad", "two_bodies", "face_swap"}, links(activity, 5));

        ((View) withText(activity.layoutType, "Most Like").getParent()).performClick();
        waitForList(activity);
        assertArrayEquals(new String[]{"cut_middle", "face_swap", "ad", "cut_keep_bg", "two_bodies"}, links(activity, 5));

        ((View) withText(activity.layoutType, "Today").getParent()).performClick();
        waitForList(activity);
        assertArrayEquals(new String[]{"two_bodies", "spin_3d", "ad", "cut_middle", "cut_keep_bg"}, links(activity, 5));
    }

    /**
     * Native graphics mode makes the drawing below produce real pixels, which the red check reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void noServerShowsTheRedBarOverTheGridAndATapOnItLoadsOnceTheServerIsBack() throws Exception {
        // Keeps the port by stripping everything up to the last colon, e.g. a URL ending in
        // ":41235" gives 41235, so a server restarted on it matches the unchanged URL_SEVER.
        int port = Integer.parseInt(server.baseUrl().replaceAll(".*:", ""));
        server.stop();
        // With no server, waitForList ends because the bar becomes visible.
        ListDesignSlideshowActivity activity = startAndLoad();
        assertEquals(View.VISIBLE, activity.layoutLostConnect.getVisibility());
        assertNotNull(withText(activity.layoutLostConnect, "No internet! Press to load again"));
        assertEquals("color", activity.dataAdapter.get(0).source_link);

        // the bar is drawn over the grid: red at its left end, beside its text
        View screen = activity.getWindow().getDecorView();
        int[] bar = new int[2];
        activity.layoutLostConnect.getLocationInWindow(bar);
        // The bar's vertical middle, in window coordinates.
        int y = bar[1] + activity.layoutLostConnect.getHeight() / 2;
        Bitmap drawn = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(drawn));
        // Sampled 5 px in from the bar's left end; the thresholds accept any strong red, and the
        // failure message shows the pixel in hex.
        int red = drawn.getPixel(bar[0] + 5, y);
        assertTrue(Integer.toHexString(red), Color.red(red) > 200 && Color.green(red) < 60 && Color.blue(red) < 60);

        // and takes a finger at its centre, not the placeholder tile under it
        server = ContentServer.start(port, DATA);
        long now = SystemClock.uptimeMillis();
        // Dispatched to the decor view so the window's hit testing picks the target; the missing
        // "Can't connect" toast shows the placeholder tile beneath did not get the touch.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now, action, bar[0] + activity.layoutLostConnect.getWidth() / 2f, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast("Can't connect! Please check you connect internet"));
        // After the tap the bar is GONE, not INVISIBLE as after a successful first load.
        assertEquals(View.GONE, activity.layoutLostConnect.getVisibility());
        waitForList(activity);
        assertEquals("two_bodies", activity.dataAdapter.get(0).source_link);
    }

    @Test
    public void freeTemplateOpensThePreviewLockedOneAsksForAnAdThatNeverComesAndAPlaceholderSaysNoConnection() throws Exception {
        ListDesignSlideshowActivity activity = startAndLoad();
        tapCell(activity, "two_bodies");
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), preview.getComponent().getClassName());
        // Each pair is an extra's name and its expected value; the name doubles as the assertion
        // message.
        for (String[] extra : new String[][]{{"download", "40"}, {"like", "12"}, {"source_link", "two_bodies"},
                {"icon_link", "two_bodies.png"}, {"name", "Two Bodies"}, {"music", "Calm Blue"}}) {
            assertEquals(extra[0], extra[1], preview.getStringExtra(extra[0]));
        }

        // cut_keep_bg is locked ("0"): the unlock dialog, whose free unlock finds no rewarded ad
        tapCell(activity, "cut_keep_bg");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The unlock choices are addressed by their index among layoutRoot's children: 2 asks for
        // an ad, 3 closes.
        FrameLayout buttons = dialog.findViewById(R.id.layoutRoot);
        buttons.getChildAt(2).performClick();
        assertEquals("Ad not available", ShadowToast.getTextOfLatestToast());
        // Any work posted by the failed ad request runs before the dialog is checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        buttons.getChildAt(3).performClick();
        assertFalse(dialog.isShowing());

        // once its example is on the device the locked template opens too
        new File(AppUtil.getPath_source_effect_video_example("cut_keep_bg")).mkdirs();
        for (String name : new String[]{"video.mp4", "infor.txt"}) {
            new File(AppUtil.getPath_source_effect_video_example("cut_keep_bg"), name).createNewFile();
        }
        tapCell(activity, "cut_keep_bg");
        assertEquals("cut_keep_bg", shadowOf(activity).getNextStartedActivity().getStringExtra("source_link"));

        // tapCell picks the last placeholder row, which has no template behind it.
        tapCell(activity, "color");
        assertEquals("Can't connect! Please check you connect internet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bottomBarOpensMyVideosMoreAppsAndTheSettingPanelAndHomeReturnsToTheGrid() throws Exception {
        ListDesignSlideshowActivity activity = startAndLoad();
        press(activity, 1);
        assertEquals(MyVideoActivity2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        press(activity, 2);
        assertEquals(AllProductsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        press(activity, 3);
        assertEquals(View.VISIBLE, activity.layoutSetting.getVisibility());
        assertEquals(View.INVISIBLE, activity.layoutGridView.getVisibility());
        ((View) withText(activity.layoutSetting, "PRIVACY POLICY").getParent()).performClick();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // The policy link is built from the server's base URL, so it follows the port chosen for
        // this test.
        assertEquals(server.baseUrl() + "/policy/policy.html", policy.getDataString());
        ((View) withText(activity.layoutSetting, "Review App").getParent()).performClick();
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        // The review link is the store page for the app's package.
        assertEquals("https://play.google.com/store/apps/details?id=com.video.newslideshow", review.getDataString());

        press(activity, 0);
        // Home hides the setting panel with GONE and brings back both the grid and the tabs.
        assertEquals(View.GONE, activity.layoutSetting.getVisibility());
        assertEquals(View.VISIBLE, activity.layoutGridView.getVisibility());
        assertEquals(View.VISIBLE, activity.layoutType.getVisibility());
    }

    /**
     * Needs no server data: one back press only shows the toast and leaves the activity running.
     */
    @Test
    public void backOnceAsksToPressAgain() {
        ListDesignSlideshowActivity activity = Robolectric.buildActivity(ListDesignSlideshowActivity.class).setup().get();
        activity.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
