/*
 * Checks, with Robolectric's native graphics so pixels are really drawn, that
 * Util.cropBitmapWithMask keeps the effected picture only where the body is opaque, and that
 * Util.bitmapOverlayToCenter centres the cut on a larger background in a new bitmap of the
 * background's size, leaving the background unchanged.
 */
package com.video.newslideshow.lib;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilTest {

    @Test
    public void aCutOutBodyIsMaskedAndPlacedOverTheCentreOfTheBackground() {
        // the cut-out body: its left half is opaque, the rest transparent
        Bitmap body = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 2; x++) for (int y = 0; y < 4; y++) body.setPixel(x, y, Color.GREEN);
        // the slot's effect gives an opaque picture of the same size
        Bitmap effected = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        effected.eraseColor(Color.GRAY);
        Bitmap background = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.BLUE);

        // The pixel at (1,3) is in the body's opaque left half, so it keeps the grey; the pixel at
        // (2,0) is in the transparent half, so it comes out with alpha 0.
        Bitmap cut = Util.cropBitmapWithMask(effected, body);
        assertEquals(Color.GRAY, cut.getPixel(1, 3));
        assertEquals(0, Color.alpha(cut.getPixel(2, 0)));

        // A 4x4 cut on an 8x8 background lands at offset (8-4)/2 = 2, so its opaque half covers x
        // 2..3 and y 2..5; (4,2) meets its transparent half, while (1,1) and (3,6) lie outside it,
        // so all three stay blue.
        Bitmap placed = Util.bitmapOverlayToCenter(background, cut);
        assertEquals(8, placed.getWidth());
        assertEquals(Color.GRAY, placed.getPixel(2, 2));
        assertEquals(Color.GRAY, placed.getPixel(3, 5));
        assertEquals(Color.BLUE, placed.getPixel(4, 2));
        assertEquals(Color.BLUE, placed.getPixel(1, 1));
        assertEquals(Color.BLUE, placed.getPixel(3, 6));
        assertEquals(Color.BLUE, background.getPixel(2, 2));
    }
}
