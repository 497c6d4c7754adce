/*
 * Adds view factories, file helpers and bitmap operations to the inherited Util. Every create*
 * factory builds its view and hands it to place, which sets the size, gravity and one margin on
 * each axis. The file helpers report failure by a return value (false, null, "" or the Uri's own
 * path) instead of throwing. The bitmap helpers return new bitmaps; their inputs are not changed,
 * except what cropBitmapTop may share with its source.
 */
package com.video.newslideshow.lib;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shared helpers. unzip, deleteDir, createDirIfNotExistsFullPaht and createNameTime come from the
 * FxMagic Util. The create* factories give a view FrameLayout.LayoutParams(w, h) with the gravity
 * the name says; x and y are margins on that side (x the right margin for a Right gravity, y the
 * bottom margin for a Bottom one, else left and top).
 */
public class Util extends com.video.newslideshow.UPDATE.FxMagic.classlib.Util {

    /**
     * The generic type returns the caller's concrete view class without a cast. The params are
     * FrameLayout's even when the view later sits in another parent type.
     */
    private static <T extends View> T place(T view, int x, int y, int w, int h, int gravity) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h, gravity);
        // The masks compare each axis on its own, so TOP|RIGHT counts as RIGHT here.
        // createImageViewRightTop(c, 10, 20, w, h) gets rightMargin 10 and topMargin 20. CENTER
        // and CENTER_HORIZONTAL fall to leftMargin, which FrameLayout adds to the centred
        // position, moving the view x to the right of centre.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) params.rightMargin = x;
        else params.leftMargin = x;
        // This is the vertical twin of the check above: only a BOTTOM gravity takes y as a bottom
        // margin.
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) params.bottomMargin = y;
        else params.topMargin = y;
        view.setLayoutParams(params);
        return view;
    }

    public static FrameLayout createFrameTop(Context c, int x, int y, int w, int h) {
        return place(new FrameLayout(c), x, y, w, h, Gravity.TOP | Gravity.LEFT);
    }

    public static FrameLayout createFrameBottom(Context c, int x, int y, int w, int h) {
        return place(new FrameLayout(c), x, y, w, h, Gravity.BOTTOM | Gravity.LEFT);
    }

    public static FrameLayout createFrameCenter(Context c, int x, int y, int w, int h) {
        return place(new FrameLayout(c), x, y, w, h, Gravity.CENTER);
    }

    public static FrameLayout createFrameBottomCenter(Context c, int x, int y, int w, int h) {
        return place(new FrameLayout(c), x, y, w, h, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * This gives the same placement as createFrameTop; the Layer and Frame names differ only in
     * name.
     */
    public static FrameLayout createLayerTop(Context c, int x, int y, int w, int h) {
        return place(new FrameLayout(c), x, y, w, h, Gravity.TOP | Gravity.LEFT);
    }

    public static FrameLayout createLayerBottom(Context c, int x, int y, int w, int h) {
        return place(new FrameLayout(c), x, y, w, h, Gravity.BOTTOM | Gravity.LEFT);
    }

    public static FrameLayout createLayerLeft(Context c, int x, int y, int w, int h) {
        return place(new FrameLayout(c), x, y, w, h, Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public static FrameLayout createLayerRight(Context c, int x, int y, int w, int h) {
        return place(new FrameLayout(c), x, y, w, h, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }

    public static FrameLayout createLayerTopCenter(Context c, int x, int y, int w, int h) {
        return place(new FrameLayout(c), x, y, w, h, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    // An item of a horizontal strip (a LinearLayout keeps the size and margins).
    public static FrameLayout createLayerFrameContainofLine(Context c, int x, int y, int w, int h) {
        return place(new FrameLayout(c), x, y, w, h, Gravity.CENTER);
    }

    // The row of a HorizontalScrollView.
    public static LinearLayout createLayerLineroButton(Context c, int x, int y, int w, int h) {
        // A LinearLayout's default horizontal orientation lays the strip's items out side by side.
        return place(new LinearLayout(c), x, y, w, h, Gravity.BOTTOM | Gravity.LEFT);
    }

    public static TextView createTextView(Context c, int x, int y, int w, int h) {
        return place(new TextView(c), x, y, w, h, Gravity.TOP | Gravity.LEFT);
    }

    public static TextView createTextViewCENTERLEFT(Context c, int x, int y, int w, int h) {
        return place(new TextView(c), x, y, w, h, Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public static TextView createTextViewCenter(Context c, int x, int y, int w, int h) {
        return place(new TextView(c), x, y, w, h, Gravity.CENTER);
    }

    /**
     * Alias of createTextViewCenter, with identical placement.
     */
    public static TextView createTextViewCentral(Context c, int x, int y, int w, int h) {
        return createTextViewCenter(c, x, y, w, h);
    }

    public static TextView createTextViewRight(Context c, int x, int y, int w, int h) {
        return place(new TextView(c), x, y, w, h, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }

    public static TextView createTextViewTopCener(Context c, int x, int y, int w, int h) {
        return place(new TextView(c), x, y, w, h, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    public static ImageView createImageView(Context c, int x, int y, int w, int h) {
        return place(new ImageView(c), x, y, w, h, Gravity.CENTER);
    }

    public static ImageView createImageViewCenter(Context c, int x, int y, int w, int h) {
        return createImageView(c, x, y, w, h);
    }

    public static ImageView createImageViewLeft(Context c, int x, int y, int w, int h) {
        return place(new ImageView(c), x, y, w, h, Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public static ImageView createImageViewLeftCenter(Context c, int x, int y, int w, int h) {
        return createImageViewLeft(c, x, y, w, h);
    }

    public static ImageView createImageViewLeftTOP(Context c, int x, int y, int w, int h) {
        return place(new ImageView(c), x, y, w, h, Gravity.TOP | Gravity.LEFT);
    }

    public static ImageView createImageViewLeftTop(Context c, int x, int y, int w, int h) {
        return createImageViewLeftTOP(c, x, y, w, h);
    }

    public static ImageView createImageViewRight(Context c, int x, int y, int w, int h) {
        return place(new ImageView(c), x, y, w, h, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }

    public static ImageView createImageViewRightTop(Context c, int x, int y, int w, int h) {
        return place(new ImageView(c), x, y, w, h, Gravity.TOP | Gravity.RIGHT);
    }

    public static void setTextAppearance(TextView textView, Context context, int style) {
        // The one-argument setTextAppearance exists from API 23 (M); older devices need the
        // Context overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) textView.setTextAppearance(style);
        else textView.setTextAppearance(context, style);
    }

    public static boolean checkExitFile(String path) {
        // A null path gives false instead of throwing. A directory at the path also counts as
        // existing.
        return path != null && new File(path).exists();
    }

    // The whole file, lines joined by "\n"; null when it cannot be read.
    public static String readFileText(String path) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String separator = "";
            // The loop's update step switches separator to "\n" only after the first line has been
            // appended, so lines "a","b" give "a\nb" with no trailing newline. An empty file gives
            // "", and readLine has already dropped any "\r\n" or "\n".
            for (String line; (line = reader.readLine()) != null; separator = "\n") {
                text.append(separator).append(line);
            }
            return text.toString();
        } catch (IOException e) {
            // null, as against "", tells callers the file could not be read at all, as opposed to
            // being empty.
            return null;
        }
    }

    // Copies every file of assets/<assetDir> into destDir.
    public static void doCopyAssets(Context context, AssetManager assets, String assetDir, String destDir) {
        new File(destDir).mkdirs();
        try {
            // An IOException on any entry, including a subfolder that open cannot read, jumps to
            // the outer catch. The remaining files are then skipped, while files already copied
            // stay.
            for (String name : assets.list(assetDir)) {
                // FileOutputStream truncates any existing file of that name. try-with-resources
                // closes both streams even when the copy fails midway.
                try (InputStream in = assets.open(assetDir + "/" + name);
                     OutputStream out = new FileOutputStream(new File(destDir, name))) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // The file path behind a picked Uri (MediaStore's _data column), else the Uri's own path.
    public static String getPathFromUri(Context context, Uri uri) {
        // A null cursor is allowed as a try resource and is simply not closed. A null cursor, an
        // empty one, a null _data value or any exception from the query all end at uri.getPath().
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri.getPath();
    }

    // Writes a PNG (bodies and faces keep their transparency) and returns its path, "" on failure.
    public static String savePhotoBitmap(Bitmap bitmap, String dir, String name) {
        new File(dir).mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getPath();
        } catch (IOException e) {
            // "" rather than null on failure, so callers test for an empty string.
            return "";
        }
    }

    // Decodes a photo subsampled by a power of two while both sides stay at least requiredSize.
    public static Bitmap decodeFile(File file, int requiredSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This first decode reads only the image size and allocates no pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // For 4000x3000 with requiredSize 700: a sample of 2 leaves 2000x1500 and 4 leaves
        // 1000x750; 8 would give 500, which is below 700, so the size stays 4. An unreadable file
        // reports outWidth -1, so the loop never runs and the final decode returns null.
        while (bounds.outWidth / (options.inSampleSize * 2) >= requiredSize
                && bounds.outHeight / (options.inSampleSize * 2) >= requiredSize) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    public static Bitmap getBitmapFromView(View view) {
        return drawView(view, Color.WHITE);
    }

    public static Bitmap getBitmapFromViewTranparent(View view) {
        return drawView(view, Color.TRANSPARENT);
    }

    // The view as drawn, over its background or else the given colour; null before it has a size.
    private static Bitmap drawView(View view, int color) {
        // A view not yet laid out has width or height 0, for which createBitmap would throw.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The colour fill only happens when the view has no background, so a view's own background
        // is what shows; the transparent variant leaves the alpha empty.
        if (view.getBackground() == null) canvas.drawColor(color);
        view.draw(canvas);
        return bitmap;
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int newHeight, int newWidth) {
        // Note the parameter order: height comes first here, while createScaledBitmap takes width
        // first. getResizedBitmap(b, 120, 90) gives 90 wide and 120 high, and the aspect ratio is
        // not kept.
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    // A newWidth x newHeight bitmap with the whole of the source fitted in its centre.
    public static Bitmap getResizedBitmapKeepRation(Bitmap bitmap, int newHeight, int newWidth) {
        Bitmap result = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        // A 200x100 source into 90x120 scales by min(90/200, 120/100) = 0.45 to 90x45, and is
        // placed 37.5 px down. The bands above and below stay transparent.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, newWidth, newHeight), Matrix.ScaleToFit.CENTER);
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    // The face capture is already the slot's size and the face mask covers all of it, so the crop
    // from the top keeps its whole height.
    public static Bitmap cropBitmapTop(Bitmap bitmap) {
        // The rectangle covers the whole source, so the result has the source's size and pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    // The source's pixels where the mask is opaque, transparent elsewhere (mask's size).
    public static Bitmap cropBitmapWithMask(Bitmap source, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The source is drawn unscaled at the origin. Whatever lies past the mask's size is cut
        // off, and a smaller source leaves the rest transparent.
        canvas.drawBitmap(source, 0, 0, null);
        Paint paint = new Paint();
        // DST_IN keeps the source's pixels, scaled by the mask's alpha. The mask's colours do not
        // matter, and a half-transparent mask edge gives half-transparent pixels.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        return result;
    }

    public static Bitmap stackMaskingProcess(Bitmap source, Bitmap mask) {
        return cropBitmapWithMask(source, mask);
    }

    // A copy of the background with the overlay drawn over its centre.
    public static Bitmap bitmapOverlayToCenter(Bitmap background, Bitmap overlay) {
        // The copy is mutable so a Canvas can draw on it; the caller's background stays unchanged.
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        // A 100x100 background and a 40x20 overlay give an offset of (30, 40). A larger overlay
        // gets negative offsets, and its edges are cut.
        new Canvas(result).drawBitmap(overlay, (background.getWidth() - overlay.getWidth()) / 2f,
                (background.getHeight() - overlay.getHeight()) / 2f, null);
        return result;
    }
}
