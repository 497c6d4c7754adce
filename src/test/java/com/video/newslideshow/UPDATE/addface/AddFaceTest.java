/*
 * Runs the face-swap flow under Robolectric with native graphics: the multi-body editor opens
 * GalleryActivityFace, two photos are picked, each goes through CropFaceActivity, and the faces
 * reach MANAGER_DATA and the finished video. MediaRows answers the gallery's MediaStore queries
 * with two PNGs written in setUp, each red on its left half and blue on its right, so flips and
 * placement can be read back from pixel colours. An EditorsTest instance supplies template
 * install, editor preview and video making, and SaveActivityMediaEncoderTest reads pixels from the
 * result. Asynchronous steps are awaited with waitFor, and views are found by type rather than by
 * id.
 */
package com.video.newslideshow.UPDATE.addface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.video.newslideshow.ListDesignSlideshowActivity;
import com.video.newslideshow.R;
import com.video.newslideshow.SaveActivityMediaEncoderTest;
import com.video.newslideshow.UPDATE.lib.AppUtil;
import com.video.newslideshow.UPDATE.templates.EditorsTest;
import com.video.newslideshow.UPDATE.templates.MANAGER_DATA;
import com.video.newslideshow.UPDATE.templates.MUTIL_CUT_OUT.MainActivity_MULTI_BODY;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddFaceTest {

    /** The device's image rows: every query answers them all (one album). */
    public static class MediaRows extends ContentProvider {
        /**
         * The list is static so that setUp can fill it before the provider instance exists. The
         * position of each path sets its row's numbers.
         */
        static final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < paths.size(); i++) {
                List<Object> row = new ArrayList<>();
                for (String column : projection) {
                    // _ID and BUCKET_ID both get the row index + 1, DATA gets the path, and every
                    // other requested column gets "Camera". For example, the second path gives _ID
                    // 2, BUCKET_ID 2 and the name Camera.
                    row.add(column.equals(MediaStore.Images.Media._ID) || column.equals(MediaStore.Images.Media.BUCKET_ID) ? (Object) (long) (i + 1)
                            : column.equals(MediaStore.Images.Media.DATA) ? paths.get(i) : "Camera");
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Writes are not served: they change nothing and report nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    Application app;
    final EditorsTest editors = new EditorsTest();
    /**
     * pickTwoPhotos keeps the editor and its gallery request so a test can later hand the
     * gallery's result back to the editor.
     */
    Activity editor;
    Intent galleryRequest;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        new AppUtil(app);
        editors.host();
        // duration=1000 is appended to face_swap's infor.txt, giving a 1 s template.
        EditorsTest.install("face_swap", "face_swap", "duration=1000");
        // two photos, red on the left and blue on the right
        MediaRows.paths.clear();
        for (String name : new String[]{"a.png", "b.png"}) {
            Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.BLUE);
            // The pixels are set one by one, so the colours split exactly at x = 32 of 64.
            for (int x = 0; x < 32; x++) for (int y = 0; y < 64; y++) photo.setPixel(x, y, Color.RED);
            // The files go in the app's external files folder, and MediaRows serves their paths as
            // DATA for the gallery to decode.
            File file = new File(app.getExternalFilesDir(null), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            MediaRows.paths.add(file.getPath());
        }
        // "media" is the MediaStore authority, so the gallery's MediaStore queries reach
        // MediaRows.
        Robolectric.setupContentProvider(MediaRows.class, "media");
        // Granting READ_MEDIA_IMAGES lets the gallery query at once without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // GPUImage asks for OpenGL ES 2
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // the home screen's screen size, which the gallery lays out by
        ListDesignSlideshowActivity.witdhScreen = app.getResources().getDisplayMetrics().widthPixels;
        ListDesignSlideshowActivity.heightScreen = app.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Idles the main looper before each check so posted results are applied, then sleeps 20 ms to
     * let background threads run. It fails with "timed out" once SystemClock uptime passes its
     * start by 20000 ms.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = SystemClock.uptimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", SystemClock.uptimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first walk that adds the root before its children. It does not descend into an
     * AbsListView such as ListView or GridView, so rows made by their adapters are never returned.
     */
    static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup && !(root instanceof AbsListView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

    static <T extends View> T view(Activity activity, Class<T> type) {
        // Returns the first match in walk order; with no match, get(0) throws.
        return views(activity.getWindow().getDecorView(), type, new ArrayList<>()).get(0);
    }

    /**
     * As the preview opens face_swap: the multi-body editor, whose photo row opens this gallery; it picks two
     * photos and taps Next, and the first face's screen opens.
     */
    GalleryActivityFace pickTwoPhotos() throws Exception {
        // face_swap was already installed in setUp; preview waits for the editor's preview video
        // before the picture row is tapped.
        editor = editors.preview(MainActivity_MULTI_BODY.class, "face_swap");
        ((FrameLayout) EditorsTest.field(editor, "layout_picture")).getChildAt(0).performClick();
        // Popping the request keeps its intent so the editor can later receive the gallery's
        // result on it.
        galleryRequest = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The gallery must be limited to two photos.
        assertEquals(2, galleryRequest.getIntExtra("limit_number", 0));
        GalleryActivityFace gallery = Robolectric.buildActivity(GalleryActivityFace.class, galleryRequest).setup().get();
        ListView albums = view(gallery, ListView.class);
        // Albums load off the main thread; the adapter is set once they are in.
        waitFor(() -> albums.getAdapter() != null);
        // Tapping album 0 fills the grid, which must show both MediaRows photos before picking.
        albums.performItemClick(null, 0, 0);
        GridView grid = view(gallery, GridView.class);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 0);
        // The Next control is found through the counter text "2 Selected", which also shows that
        // both picks counted. Next is the second child of the counter's parent.
        TextView counter = views(gallery.getWindow().getDecorView(), TextView.class, new ArrayList<>()).stream()
                .filter(t -> t.getText().toString().equals("2 Selected")).findFirst().get();
        View next = ((ViewGroup) counter.getParent()).getChildAt(1);
        // Next is driven with a single ACTION_UP event at (0, 0) instead of performClick.
        next.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Waits for the first face screen to be requested; peek leaves the request queued for
        // faceScreen.
        waitFor(() -> shadowOf(gallery).peekNextStartedActivityForResult() != null);
        return gallery;
    }

    /** The face screen the gallery asked for, started as the gallery started it. */
    static ActivityController<CropFaceActivity> faceScreen(GalleryActivityFace gallery, int index) {
        // Peeking leaves the request queued, so done() can pop it later when it delivers the
        // result.
        ShadowActivity.IntentForResult request = shadowOf(gallery).peekNextStartedActivityForResult();
        assertEquals(CropFaceActivity.class.getName(), request.intent.getComponent().getClassName());
        // key_photo must equal the expected photo index; the default of -1 makes a missing extra
        // fail.
        assertEquals(index, request.intent.getIntExtra("key_photo", -1));
        return Robolectric.buildActivity(CropFaceActivity.class, request.intent).setup();
    }

    /** Taps Done and hands the face screen's result back to the gallery. */
    static Bitmap done(GalleryActivityFace gallery, CropFaceActivity crop) throws InterruptedException {
        // Done is the third child of layout_root.
        FrameLayout root = crop.findViewById(R.id.layout_root);
        root.getChildAt(2).performClick();
        // The face is written and the screen finishes asynchronously.
        waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String face = shadowOf(crop).getResultIntent().getStringExtra("link_new_face");
        // The path is shown if the check fails; the face must be a face.png under the face source
        // folder.
        assertTrue(face, face.startsWith(AppUtil.getFaceSource() + "/") && face.endsWith("face.png"));
        Bitmap bitmap = BitmapFactory.decodeFile(face);
        // The gallery gets the crop's own result on its popped request, and then opens the next
        // face screen or, after the last one, finishes with RESULT_OK.
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        return bitmap;
    }

    /**
     * Crops two faces, one of them flipped, and follows them through MANAGER_DATA into frame 0 of
     * the made video.
     */
    @Test
    public void twoPickedPhotosGiveTwoMaskedFacesOfTheSlotsSizeToTheTemplate() throws Exception {
        GalleryActivityFace gallery = pickTwoPhotos();

        // face 1 is flipped, face 2 is not
        CropFaceActivity crop = faceScreen(gallery, 0).get();
        // The flip control is the first child of the first item in the feature row inside the
        // HorizontalScrollView.
        View flip = ((ViewGroup) ((ViewGroup) view(crop, HorizontalScrollView.class).getChildAt(0)).getChildAt(0)).getChildAt(0);
        flip.performClick();
        // Flipping mirrors the SandboxView by setting scaleX to -1.
        assertEquals(-1f, view(crop, SandboxView.class).getScaleX(), 0);
        Bitmap face1 = done(gallery, crop);
        Bitmap face2 = done(gallery, faceScreen(gallery, 1).get());

        for (Bitmap face : new Bitmap[]{face1, face2}) {
            // the size of face_swap's slots (image1/2_x, _y), outside the face mask's oval transparent
            assertEquals(80, face.getWidth());
            // On an 80 x 80 face, the corners (1, 1) and (78, 78) fall outside the oval and must
            // be transparent, while the centre (40, 40) is opaque.
            assertEquals(80, face.getHeight());
            assertEquals(0, Color.alpha(face.getPixel(1, 1)));
            assertEquals(0, Color.alpha(face.getPixel(78, 78)));
            assertEquals(255, Color.alpha(face.getPixel(40, 40)));
        }
        // the flip put the photo's right (blue) on the face's left
        assertEquals(Color.BLUE, face1.getPixel(20, 40));
        // Face 2 is unflipped, so it keeps red at x 20 and blue at x 60, each 20 px either side of
        // its centre.
        assertEquals(Color.RED, face2.getPixel(20, 40));
        assertEquals(Color.BLUE, face2.getPixel(60, 40));

        // the faces go into the template the way bodies do, and the gallery returns
        assertTrue(gallery.isFinishing());
        // The gallery returns RESULT_OK, and MANAGER_DATA holds the two links and bitmaps for
        // face_swap.
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals("face_swap", MANAGER_DATA.name_effect);
        assertEquals(2, MANAGER_DATA.list_photo_link.size());
        assertEquals(2, MANAGER_DATA.list_bitmap_photo_link.size());
        assertEquals(80, MANAGER_DATA.list_bitmap_photo_link.get(1).getWidth());
        assertTrue(new File(MANAGER_DATA.list_photo_link.get(1)).isFile());

        // back in the editor, the video is made with the faces where face_swap's frame 0 puts them:
        // face 1 (flipped) centred at (60, 120), face 2 at (120, 220), both 80 x 80
        shadowOf(editor).receiveResult(galleryRequest, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        String video = editors.make(editor);
        // Each row is x, y and the expected colour, at points 20 px left and right of the centres
        // (60, 120) and (120, 220). Flipped face 1 gives blue at 40 and red at 80; face 2 gives
        // red at 100 and blue at 140.
        int[][] expected = {{40, 120, Color.BLUE}, {80, 120, Color.RED}, {100, 220, Color.RED}, {140, 220, Color.BLUE}};
        for (int[] at : expected) {
            // Reads the RGB at (x, y) of video frame 0.
            int[] rgb = SaveActivityMediaEncoderTest.pixel(video, 0, at[0], at[1]);
            String where = at[0] + "," + at[1] + ": " + rgb[0] + " " + rgb[1] + " " + rgb[2];
            // Encoding shifts colours, so the checks use thresholds: red and blue must each exceed
            // 180 exactly when the expected colour has them, and green stays below 80.
            assertEquals(where, Color.red(at[2]) > 0, rgb[0] > 180);
            assertEquals(where, Color.blue(at[2]) > 0, rgb[2] > 180);
            assertTrue(where, rgb[1] < 80);
        }
    }

    @Test
    public void photosThatCannotBeReadOpenAFaceScreenWithoutAPhotoThatMakesNoFace() throws Exception {
        // Every MediaRows file is overwritten with text, so none of them decodes as an image.
        for (String path : MediaRows.paths) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write("not a picture".getBytes());
            }
        }
        GalleryActivityFace gallery = pickTwoPhotos();
        CropFaceActivity crop = faceScreen(gallery, 0).get();
        // With no readable photo, the face screen adds no SandboxView.
        assertTrue(views(crop.getWindow().getDecorView(), SandboxView.class, new ArrayList<>()).isEmpty());
        ViewGroup features = (ViewGroup) view(crop, HorizontalScrollView.class).getChildAt(0);
        ((ViewGroup) features.getChildAt(0)).getChildAt(0).performClick();   // flip
        ((ViewGroup) features.getChildAt(2)).getChildAt(0).performClick();   // contrast, then its Cancel
        // The contrast tool sets mFilter off the main thread, so Cancel in layoutText is tapped
        // only after it is set.
        waitFor(() -> EditorsTest.field(crop, "mFilter") != null);
        ((FrameLayout) EditorsTest.field(crop, "layoutText")).getChildAt(0).performClick();

        ((FrameLayout) crop.findViewById(R.id.layout_root)).getChildAt(2).performClick();   // Done
        // Waiting for either outcome lets the asserts report an unexpected finish instead of a
        // timeout.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || crop.isFinishing());
        // The expected outcome is the toast "Can't create face" with the face screen left open.
        assertEquals("Can't create face", ShadowToast.getTextOfLatestToast());
        assertFalse(crop.isFinishing());
    }

    @Test
    public void cancellingTheFaceAndTheGalleryReturnsNothing() throws Exception {
        GalleryActivityFace gallery = pickTwoPhotos();
        // A copy is taken so the end of the test can show that cancelling left the editor's photo
        // list unchanged.
        List<String> editorsPhotos = new ArrayList<>(MANAGER_DATA.list_photo_link);
        CropFaceActivity crop = faceScreen(gallery, 0).get();
        // Back on the face screen gives RESULT_CANCELED with no result intent.
        crop.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertNull(shadowOf(crop).getResultIntent());
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // After the cancel reaches it, the gallery must start no further face screen and stay
        // open.
        assertNull(shadowOf(gallery).peekNextStartedActivityForResult());
        assertFalse(gallery.isFinishing());

        gallery.onBackPressed(); // the photos back to the albums
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
        // No face file may remain: the face folder is either missing or empty.
        assertEquals(editorsPhotos, MANAGER_DATA.list_photo_link);
        String[] faces = new File(AppUtil.getFaceSource()).list();
        assertTrue(faces == null || faces.length == 0);
    }
}
