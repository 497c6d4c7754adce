/*
 * Robolectric test of the multi-body zoom screen. It builds a 90x120 bitmap with a red left half
 * and a blue right half and makes it the only photo in MANAGER_DATA's shared list. It then starts
 * the screen, optionally presses flip, and presses apply. It checks that the screen returns
 * RESULT_OK and leaves exactly one bitmap of the same size, whose two halves show whether it was
 * mirrored.
 */
package com.video.newslideshow.UPDATE.templates.MUTIL_CUT_OUT;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.video.newslideshow.PhotoPickHost;
import com.video.newslideshow.UPDATE.templates.MANAGER_DATA;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomBody_MULTI_BODY_ActivityTest {

    // Apply hands back the body as placed, at slot 1's size; flip mirrors it.
    @Test
    public void applyReturnsThePlacedBodyAndFlipMirrorsIt() throws Exception {
        PhotoPickHost.setUp("two_bodies", 1, 1);
        Bitmap body = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888);
        body.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(body).drawRect(45, 0, 90, 120, blue); // right half
        for (boolean flip : new boolean[]{false, true}) {
            // The photo list is static and shared, so each pass clears and refills it; otherwise
            // the second pass would zoom the first pass's placed result instead of the original
            // body.
            MANAGER_DATA.list_bitmap_photo_link.clear();
            MANAGER_DATA.list_bitmap_photo_link.add(body);
            ZoomBody_MULTI_BODY_Activity zoom = Robolectric.buildActivity(ZoomBody_MULTI_BODY_Activity.class).setup().get();
            // The buttons are taken in the order the trailing note gives, so index 0 applies and
            // index 2 flips.
            List<View> buttons = PhotoPickHost.buttons(zoom); // apply, close, flip
            if (flip) buttons.get(2).performClick();
            buttons.get(0).performClick();

            assertEquals(Activity.RESULT_OK, shadowOf(zoom).getResultCode());
            Bitmap placed = MANAGER_DATA.list_bitmap_photo_link.get(0);
            assertEquals(1, MANAGER_DATA.list_bitmap_photo_link.size());
            // Width and height are packed into one number (90*1000+120 = 90120), so a single
            // assertion checks both and a failure shows both.
            assertEquals(90 * 1000 + 120, placed.getWidth() * 1000 + placed.getHeight());
            // Pixel (20,60) lies in the left half and (70,60) in the right; mirroring about x=45
            // swaps their colours, so with flip the left reads blue and the right reads red.
            assertEquals(flip ? Color.BLUE : Color.RED, placed.getPixel(20, 60));
            assertEquals(flip ? Color.RED : Color.BLUE, placed.getPixel(70, 60));
        }
    }
}
