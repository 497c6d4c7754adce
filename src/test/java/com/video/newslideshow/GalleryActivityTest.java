/*
 * Robolectric tests of GalleryActivity's photo picking, driven through the PhotoPickHost helpers,
 * with native graphics so bitmaps carry real pixels. Each test starts from PhotoPickHost.setUp,
 * which prepares photos for the "spin_3d" template. The first test checks that picks handed back
 * through MANAGER_DATA have their slot's size. The second covers the limit, the strip, removal,
 * the bin and back navigation. The third covers reloading after a media change.
 */
package com.video.newslideshow;

import static com.video.newslideshow.PhotoPickHost.buttons;
import static com.video.newslideshow.PhotoPickHost.next;
import static com.video.newslideshow.PhotoPickHost.openAlbum;
import static com.video.newslideshow.PhotoPickHost.root;
import static com.video.newslideshow.PhotoPickHost.until;
import static com.video.newslideshow.PhotoPickHost.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.video.newslideshow.UPDATE.adapter.model.Image;
import com.video.newslideshow.UPDATE.templates.MANAGER_DATA;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {

    /**
     * The pick limit travels in the launch intent that PhotoPickHost.limit builds.
     */
    private GalleryActivity start(int limit) {
        return Robolectric.buildActivity(GalleryActivity.class,
                PhotoPickHost.limit(RuntimeEnvironment.getApplication(), GalleryActivity.class, limit)).setup().get();
    }

    // The transform editor's photo pick: each pick at its slot's size, handed back through MANAGER_DATA.
    @Test
    public void picksComeBackAtTheirSlotsSize() throws Exception {
        List<String> photos = PhotoPickHost.setUp("spin_3d", 200, 100, Color.RED, Color.BLUE);
        // The limit is the template's own number of photo slots, so the gallery can finish.
        GalleryActivity gallery = start(MANAGER_DATA.number_image);
        // Grid items 0 and 1; the grid lists newest first, which is why the expected order below
        // is photos 1 then 0.
        PhotoPickHost.pick(gallery, 0, 1);
        next(gallery);
        until(gallery::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(Arrays.asList(photos.get(1), photos.get(0)), MANAGER_DATA.list_photo_link);
        Bitmap first = MANAGER_DATA.list_bitmap_photo_link.get(0);
        // Both 200x100 photos come back at 90x120, the slot size, whatever their own shape.
        assertEquals(Arrays.asList(90, 120, 90, 120), Arrays.asList(first.getWidth(), first.getHeight(),
                MANAGER_DATA.list_bitmap_photo_link.get(1).getWidth(), MANAGER_DATA.list_bitmap_photo_link.get(1).getHeight()));
        // The centre pixel is blue, the colour of the photo picked first.
        assertEquals(Color.BLUE, first.getPixel(45, 60));
    }

    // Newest first; up to the limit (duplicates allowed); x removes one, the bin clears; Next needs the
    // limit; back goes grid -> albums -> out.
    @Test
    public void picksFollowTheLimitAndCanBeRemoved() throws Exception {
        List<String> photos = PhotoPickHost.setUp("spin_3d", 40, 40, Color.RED, Color.BLUE);
        GalleryActivity gallery = start(2);
        // The counter is found by its " Selected" suffix, since it has no id to look it up by.
        TextView counter = views(root(gallery), TextView.class).stream()
                .filter(t -> t.getText().toString().endsWith(" Selected")).findFirst().get();
        assertEquals("0 Selected", counter.getText().toString());
        GridView grid = openAlbum(gallery);
        // Grid position 0 is the later photo, which confirms newest first.
        assertEquals(photos.get(1), ((Image) grid.getAdapter().getItem(0)).path);

        LinearLayout strip = (LinearLayout) views(root(gallery), HorizontalScrollView.class).get(0).getChildAt(0);
        // Position 1 is photos.get(0). Picking it twice fills the limit of 2, because duplicates
        // count, so the third click is refused with the toast below.
        grid.performItemClick(null, 1, 0);
        grid.performItemClick(null, 1, 0);
        grid.performItemClick(null, 0, 0);
        assertEquals("Completed select Images", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(photos.get(0), photos.get(0)), GalleryActivity.listSelectPaht);
        assertEquals(2, strip.getChildCount());

        // Each strip item holds its own remove button, so the button whose parent is the second
        // item removes that pick.
        buttons(gallery).stream().filter(b -> b.getParent() == strip.getChildAt(1)).findFirst().get().performClick();
        assertEquals(Arrays.asList(photos.get(0)), GalleryActivity.listSelectPaht);
        assertEquals(1, strip.getChildCount());
        next(gallery);
        // Next is refused while fewer than the limit are picked, and the activity stays open.
        assertEquals("Select 2 photos", ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.isFinishing());

        // The bin has no id; it is found by the drawable resource it was created from.
        View bin = buttons(gallery).stream().filter(b -> b.getBackground() != null && shadowOf(b.getBackground()).getCreatedFromResId()
                == R.drawable.icon_recyle_bin).findFirst().get();
        bin.performClick();
        assertTrue(GalleryActivity.listSelectPaht.isEmpty());
        assertEquals(0, strip.getChildCount());
        assertEquals("0 Selected", counter.getText().toString());

        ListView albums = views(root(gallery), ListView.class).get(0);
        // The first back returns from the grid to the album list; only the second one finishes.
        gallery.onBackPressed();
        assertEquals(View.VISIBLE, ((View) albums.getParent()).getVisibility());
        assertFalse(gallery.isFinishing());
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }

    // A media change while the grid shows reloads albums and images; the lists the grid and the album list read
    // change only together with their notify (on the UI thread).
    @Test
    public void aMediaChangeReachesTheListsWithTheirNotify() throws Exception {
        List<String> photos = PhotoPickHost.setUp("spin_3d", 40, 40, Color.RED, Color.BLUE);
        GalleryActivity gallery = start(2);
        GridView grid = openAlbum(gallery);
        ListView albums = views(root(gallery), ListView.class).get(0);
        // Two new rows land in two buckets, which turns the grid's 2 images into 3 and the album
        // count from 1 into 2.
        for (String album : new String[]{"Camera", "Other"}) {
            ContentValues row = new ContentValues();
            row.put("_display_name", "new.png");
            row.put("_data", photos.get(0));
            row.put("bucket_id", album.equals("Camera") ? 7 : 8);
            row.put("bucket_display_name", album);
            row.put("date_added", 200);
            gallery.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        gallery.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // runs after the observers have started both loads: waits for them, then compares what each view was told
        int[] counts = new int[4];
        // The posted runnable queues behind the observers' work on the main thread. Joining both
        // loader threads then blocks the UI thread until they end, so the counts are taken just
        // after loading but before any update posted back to the UI thread can run.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                for (String name : new String[]{"thread_image", "threadAblum"}) {
                    // The loader threads are private fields, so reflection is the only way to
                    // reach them.
                    Field f = GalleryActivity.class.getDeclaredField(name);
                    f.setAccessible(true);
                    ((Thread) f.get(gallery)).join();
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            counts[0] = grid.getCount();
            counts[1] = grid.getAdapter().getCount();
            counts[2] = albums.getCount();
            counts[3] = albums.getAdapter().getCount();
        });
        until(() -> grid.getAdapter().getCount() == 3 && albums.getAdapter().getCount() == 2);
        // The view's counts and the adapters' counts agree on the old values. Lists changed by the
        // threads without a notify would show the view and its adapter at different counts.
        assertEquals(Arrays.asList(2, 2, 1, 1), Arrays.asList(counts[0], counts[1], counts[2], counts[3]));
        // Once the UI thread has run the posted updates, the views report the new counts.
        assertEquals(Arrays.asList(3, 2), Arrays.asList(grid.getCount(), albums.getCount()));
    }
}
