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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.video.newslideshow.UPDATE.adapter.model.Image;
import com.video.newslideshow.UPDATE.templates.MANAGER_DATA;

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

    private GalleryActivity start(int limit) {
        return Robolectric.buildActivity(GalleryActivity.class,
                PhotoPickHost.limit(RuntimeEnvironment.getApplication(), GalleryActivity.class, limit)).setup().get();
    }

    // The transform editor's photo pick: each pick at its slot's size, handed back through MANAGER_DATA.
    @Test
    public void picksComeBackAtTheirSlotsSize() throws Exception {
        List<String> photos = PhotoPickHost.setUp("spin_3d", 200, 100, Color.RED, Color.BLUE);
        GalleryActivity gallery = start(MANAGER_DATA.number_image);
        PhotoPickHost.pick(gallery, 0, 1);
        next(gallery);
        until(gallery::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(Arrays.asList(photos.get(1), photos.get(0)), MANAGER_DATA.list_photo_link);
        Bitmap first = MANAGER_DATA.list_bitmap_photo_link.get(0);
        assertEquals(Arrays.asList(90, 120, 90, 120), Arrays.asList(first.getWidth(), first.getHeight(),
                MANAGER_DATA.list_bitmap_photo_link.get(1).getWidth(), MANAGER_DATA.list_bitmap_photo_link.get(1).getHeight()));
        assertEquals(Color.BLUE, first.getPixel(45, 60));
    }

    // Newest first; up to the limit (duplicates allowed); x removes one, the bin clears; Next needs the
    // limit; back goes grid -> albums -> out.
    @Test
    public void picksFollowTheLimitAndCanBeRemoved() throws Exception {
        List<String> photos = PhotoPickHost.setUp("spin_3d", 40, 40, Color.RED, Color.BLUE);
        GalleryActivity gallery = start(2);
        TextView counter = views(root(gallery), TextView.class).stream()
                .filter(t -> t.getText().toString().endsWith(" Selected")).findFirst().get();
        assertEquals("0 Selected", counter.getText().toString());
        GridView grid = openAlbum(gallery);
        assertEquals(photos.get(1), ((Image) grid.getAdapter().getItem(0)).path);

        LinearLayout strip = (LinearLayout) views(root(gallery), HorizontalScrollView.class).get(0).getChildAt(0);
        grid.performItemClick(null, 1, 0);
        grid.performItemClick(null, 1, 0);
        grid.performItemClick(null, 0, 0);
        assertEquals("Completed select Images", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(photos.get(0), photos.get(0)), GalleryActivity.listSelectPaht);
        assertEquals(2, strip.getChildCount());

        buttons(gallery).stream().filter(b -> b.getParent() == strip.getChildAt(1)).findFirst().get().performClick();
        assertEquals(Arrays.asList(photos.get(0)), GalleryActivity.listSelectPaht);
        assertEquals(1, strip.getChildCount());
        next(gallery);
        assertEquals("Select 2 photos", ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.isFinishing());

        View bin = buttons(gallery).stream().filter(b -> b.getBackground() != null && shadowOf(b.getBackground()).getCreatedFromResId()
                == R.drawable.icon_recyle_bin).findFirst().get();
        bin.performClick();
        assertTrue(GalleryActivity.listSelectPaht.isEmpty());
        assertEquals(0, strip.getChildCount());
        assertEquals("0 Selected", counter.getText().toString());

        ListView albums = views(root(gallery), ListView.class).get(0);
        gallery.onBackPressed();
        assertEquals(View.VISIBLE, ((View) albums.getParent()).getVisibility());
        assertFalse(gallery.isFinishing());
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }
}
