/*
 * Robolectric tests that drive the template photo pickers through PhotoPickHost: pick photos,
 * press Next, answer the crop screen, answer any zoom screen the picker starts, then wait for the
 * picker to finish. The checks cover RESULT_OK, the size of the PNG written under
 * AppUtil.getPath_Out_Temp(), and the bitmaps left in MANAGER_DATA. Other tests feed the picker a
 * crop file that cannot be decoded. Others insert media rows while the album and photo lists
 * reload on their loader threads, to check what a tap selects before the new lists are drawn.
 */
package com.video.newslideshow.UPDATE.templates;

import static com.video.newslideshow.PhotoPickHost.buttons;
import static com.video.newslideshow.PhotoPickHost.crop;
import static com.video.newslideshow.PhotoPickHost.next;
import static com.video.newslideshow.PhotoPickHost.pick;
import static com.video.newslideshow.PhotoPickHost.root;
import static com.video.newslideshow.PhotoPickHost.runStarted;
import static com.video.newslideshow.PhotoPickHost.until;
import static com.video.newslideshow.PhotoPickHost.views;
import static com.video.newslideshow.UPDATE.templates.EditorsTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import com.video.newslideshow.ListDesignSlideshowActivity;
import com.video.newslideshow.PhotoPickHost;
import com.video.newslideshow.UPDATE.lib.AppUtil;
import com.video.newslideshow.UPDATE.templates.MUTIL_CUT_OUT.GalleryActivity_MULTI_BODY;
import com.video.newslideshow.UPDATE.templates.MUTIL_CUT_OUT.ZoomBody_MULTI_BODY_Activity;
import com.video.newslideshow.UPDATE.templates.cut_body_keep_bg.DATA_POS_EFFECT;
import com.video.newslideshow.UPDATE.templates.cut_body_keep_bg.GalleryActivity_CutOut_Keep_Bg;
import com.video.newslideshow.UPDATE.templates.cut_body_keep_bg.ZoomBodyCutOutActivity_KeepBG;
import com.video.newslideshow.UPDATE.templates.cut_out_body.GalleryActivity_CutOut;
import com.video.newslideshow.UPDATE.templates.echo_body.GalleryActivity_ECHO_BODY;
import com.warkiz.widget.IndicatorSeekBar;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

// The template editors' photo picks, as each editor starts its picker (limit = the template's photo
// count); the samples' slots here have effect 0 (effect 1, GPUImage grayscale, needs EGL).
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickFlowsTest {

    /**
     * Before each test, the static screen size fields on ListDesignSlideshowActivity are filled
     * from the Robolectric display, since that screen is never started here.
     */
    @Before
    public void launcherSizes() {
        ListDesignSlideshowActivity.witdhScreen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        ListDesignSlideshowActivity.heightScreen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
    }

    private static Activity start(Class<? extends Activity> gallery) {
        // The intent comes from PhotoPickHost.limit with MANAGER_DATA.number_image, so the pick
        // limit is the photo count of the template that setUp loaded; setup() runs the activity
        // through create, start and resume.
        return Robolectric.buildActivity(gallery, PhotoPickHost.limit(RuntimeEnvironment.getApplication(), gallery,
                MANAGER_DATA.number_image)).setup().get();
    }

    private static void assertSaved(Activity gallery, String file, int w, int h) {
        // Blocks until the picker finishes, then checks the result code and the saved file; the
        // size is compared as one "WxH" string so a mismatch shows both numbers.
        until(gallery::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // decodeFile returns null for a missing or unreadable file, so the size check then fails
        // with an exception rather than a mismatch.
        Bitmap saved = BitmapFactory.decodeFile(AppUtil.getPath_Out_Temp() + "/" + file);
        assertEquals(w + "x" + h, saved.getWidth() + "x" + saved.getHeight());
    }

    // Every pick cropped at its slot's ratio and cut out; a cancelled crop leaves the picks for another Next.
    @Test
    public void multiBody() throws Exception {
        PhotoPickHost.setUp("two_bodies", 120, 120, Color.RED, Color.BLUE);
        Activity gallery = start(GalleryActivity_MULTI_BODY.class);
        pick(gallery, 0, 1);
        next(gallery);
        // The first crop is cancelled, and the picker must stay open with its picks so Next can be
        // pressed again.
        crop(gallery, false);
        assertFalse(gallery.isFinishing());
        next(gallery);
        // After the second Next, each of the two picks gets its own crop screen, answered in turn.
        crop(gallery, true);
        crop(gallery, true);
        assertSaved(gallery, "temp0.png", 90, 120);
        assertSaved(gallery, "temp1.png", 90, 120);
        assertEquals(2, MANAGER_DATA.list_photo_link.size());
        // Masking with 0xFFF0F0F0 drops the low four bits of each channel, so slight rounding from
        // crop and cut-out still matches; the pixel at (45,60) must be opaque, with no red or
        // green and blue of at least 0xF0.
        assertEquals(0xFF0000F0, MANAGER_DATA.list_bitmap_photo_link.get(0).getPixel(45, 60) & 0xFFF0F0F0);
    }

    // The cut-out body placed on the zoom screen, once per photo slot, over the template's background.
    @Test
    public void cutOut() throws Exception {
        PhotoPickHost.setUp("cut_keep_bg", 120, 120, Color.RED);
        Activity gallery = start(GalleryActivity_CutOut.class);
        pick(gallery, 0);
        next(gallery);
        crop(gallery, true);
        // Button 0 of the zoom screen applies the placement, as in the zoom screen's own test.
        runStarted(gallery, ZoomBody_MULTI_BODY_Activity.class, zoom -> buttons(zoom).get(0).performClick());
        // The saved file has the template's 180x320 frame rather than the crop's size, and its
        // centre pixel (90,160) must read red under the same low-bit mask.
        assertSaved(gallery, "temp0.png", 180, 320);
        assertEquals(0xFFF00000, MANAGER_DATA.list_bitmap_photo_link.get(0).getPixel(90, 160) & 0xFFF0F0F0);
    }

    @Test
    public void echo() throws Exception {
        PhotoPickHost.setUp("echo_trail", 120, 120, Color.RED);
        Activity gallery = start(GalleryActivity_ECHO_BODY.class);
        pick(gallery, 0);
        next(gallery);
        crop(gallery, true);
        runStarted(gallery, ZoomBody_MULTI_BODY_Activity.class, zoom -> buttons(zoom).get(0).performClick());
        // The echo picker writes temp.png rather than temp0.png, at 60x100, and leaves one bitmap
        // in the shared list.
        assertSaved(gallery, "temp.png", 60, 100);
        assertEquals(1, MANAGER_DATA.list_bitmap_photo_link.size());
    }

    // The keep-background zoom screen moves the template's layers: Position X dragged to its end.
    @Test
    public void cutOutKeepingTheBackground() throws Exception {
        PhotoPickHost.setUp("cut_keep_bg", 120, 120, Color.RED);
        Activity gallery = start(GalleryActivity_CutOut_Keep_Bg.class);
        pick(gallery, 0);
        next(gallery);
        crop(gallery, true);
        runStarted(gallery, ZoomBodyCutOutActivity_KeepBG.class, zoom -> {
            // The first IndicatorSeekBar is Position X; a down at its middle, then a move and an
            // up at its right edge, drag it to its maximum.
            IndicatorSeekBar x = views(root(zoom), IndicatorSeekBar.class).get(0);
            float y = x.getHeight() / 2f;
            x.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x.getWidth() / 2f, y, 0));
            x.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x.getWidth(), y, 0));
            x.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x.getWidth(), y, 0));
            buttons(zoom).get(0).performClick();
        });
        // The drag moves posX to its end value 0.5, while posy stays 0 and scale stays 1 because
        // their sliders are not touched.
        assertEquals(0.5f, DATA_POS_EFFECT.posX, 1e-4f);
        assertEquals(0f, DATA_POS_EFFECT.posy, 1e-4f);
        assertEquals(1f, DATA_POS_EFFECT.scale, 1e-4f);
        assertSaved(gallery, "temp0.png", 180, 320);
        assertEquals(0xFFF00000, MANAGER_DATA.list_bitmap_photo_link.get(0).getPixel(90, 160) & 0xFFF0F0F0);
    }

    // A crop that cannot be read back closes the picker with no photos, its loading dialog gone.
    @Test
    public void aCropThatCannotBeReadClosesThePicker() throws Exception {
        PhotoPickHost.setUp("cut_keep_bg", 120, 120, Color.RED);
        // The same unreadable-crop path is checked for both the multi-body picker and the
        // keep-background picker.
        for (Class<? extends Activity> type : List.of(GalleryActivity_MULTI_BODY.class, GalleryActivity_CutOut_Keep_Bg.class)) {
            Activity gallery = start(type);
            pick(gallery, 0);
            next(gallery);
            // Instead of PhotoPickHost.crop, the crop screen is run here by hand from the intent
            // the picker started, so its output file can be overwritten before the result reaches
            // the picker.
            ShadowActivity.IntentForResult started = shadowOf(gallery).getNextStartedActivityForResult();
            CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
            views(root(cropper), Button.class).get(0).performClick();
            // Three bytes do not form a decodable image, so the picker's attempt to read the crop
            // back fails.
            Files.write(Path.of(CropImage.getActivityResult(shadowOf(cropper).getResultIntent()).getUri().getPath()), new byte[]{1, 2, 3});
            // Hands the crop screen's result code and intent to the picker, as if the crop had
            // returned normally.
            shadowOf(gallery).receiveResult(started.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            until(gallery::isFinishing);
            assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
            // The latest dialog is the picker's loading dialog, which must be dismissed on this
            // failure path as well.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    // A photo saved while the picker shows its albums, then its grid: a tap before the reloaded list
    // is drawn gets the album or photo it shows.
    @Test
    public void aTapWhileTheListsReloadGetsWhatTheyShow() throws Exception {
        tapWhileReloading(GalleryActivity_MULTI_BODY.class);
    }

    @Test
    public void aTapWhileTheKeepBackgroundPickersListsReloadGetsWhatTheyShow() throws Exception {
        tapWhileReloading(GalleryActivity_CutOut_Keep_Bg.class);
    }

    /**
     * With two photos in one album, this waits until the album list shows one entry. It then
     * inserts a newer photo in a second album and runs the reload only until its loader threads
     * have finished. A tap on row 0 must still give the album that row shows, Camera. The same is
     * then done to the photo grid: after a newer photo is loaded into Camera, a tap on cell 0 must
     * select photos.get(1), which is what that cell shows.
     */
    private static void tapWhileReloading(Class<? extends Activity> type) throws Exception {
        List<String> photos = PhotoPickHost.setUp("cut_keep_bg", 120, 120, Color.RED, Color.BLUE);
        Activity gallery = start(type);
        ListView albums = views(root(gallery), ListView.class).get(0);
        until(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);
        newPhotoLoaded(gallery, "Screenshots", photos.get(0), 200);
        albums.performItemClick(null, 0, 0);
        // field reads a private field by reflection; the selected album must be the one the list
        // still displays, not the newly loaded first entry.
        assertEquals("Camera", field(gallery, "album"));
        GridView grid = views(root(gallery), GridView.class).get(0);
        until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // Date 300 is later than the Screenshots row's 200, so this row is the newest of the
        // inserted ones.
        newPhotoLoaded(gallery, "Camera", photos.get(0), 300);
        grid.performItemClick(null, 0, 0);
        // The unchecked cast assumes listSelectPaht holds the selected file paths as strings, with
        // the tapped photo first.
        assertEquals(photos.get(1), ((List<String>) field(gallery, "listSelectPaht")).get(0));
    }

    // A newest photo in `album`: the media change runs the picker's loaders, not yet what they post.
    private static void newPhotoLoaded(Activity gallery, String album, String file, int date) throws Exception {
        // The row sets the display name, the file path, a bucket id and name derived from the
        // album, and date_added; the caller's date decides where the row sorts.
        ContentValues row = new ContentValues();
        row.put("_display_name", "new.png");
        row.put("_data", file);
        row.put("bucket_id", album.hashCode());
        row.put("bucket_display_name", album);
        row.put("date_added", date);
        gallery.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // Keeps the current loader Thread objects so the loop below can tell when the change
        // observer has replaced them.
        Object albumLoader = field(gallery, "threadAblum"), imageLoader = field(gallery, "thread_image");
        gallery.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // Runs main-looper tasks one at a time until both fields hold new threads, meaning both
        // loaders were restarted; stopping there holds back whatever the loaders later post to the
        // main looper.
        while (field(gallery, "threadAblum") == albumLoader || field(gallery, "thread_image") == imageLoader) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ((Thread) field(gallery, "threadAblum")).join();
        ((Thread) field(gallery, "thread_image")).join();
    }
}
