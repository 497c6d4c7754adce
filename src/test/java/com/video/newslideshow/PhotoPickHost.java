/*
 * Prepares the device state the photo-picker tests need and then drives the pickers the way a user
 * would. setUp copies a template into the app's template folder and loads its image and body
 * counts into MANAGER_DATA. It also writes one solid-colour PNG per colour and adds each one as a
 * row of the in-memory Media provider under the authority "media". The tap helpers find views by
 * walking the decor view tree with views. They use until to pump the main looper while background
 * loads run. openAlbum waits for a non-empty album list, so setUp with at least one colour has to
 * come first.
 */
package com.video.newslideshow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.video.newslideshow.UPDATE.lib.AppUtil;
import com.video.newslideshow.UPDATE.templates.MANAGER_DATA;
import com.video.newslideshow.UPDATE.templates.ReadInfor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The test host of the photo pickers: MediaStore image rows backed by real files, the read-images
 * permission, the app folders and a downloaded template; and the taps the user makes.
 */
public class PhotoPickHost {
    /** MediaStore's images table, answering the pickers' projection, selection and order. */
    public static class Media extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) makes an in-memory database, so the rows exist only for this
         * provider instance and nothing reaches disk.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The table holds exactly the columns setUp fills.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT,"
                    + " bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored, so every URI routed to this provider reads the one table.
            // Projection, selection and order go straight to SQLite, so a query naming a column
            // the table lacks throws.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The uri is ignored and handed back unchanged; setUp passes Uri.EMPTY and does not
            // use the return value.
            db.insert("images", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Rows are never removed or changed; delete and update report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Template `name` downloaded and read as its editor reads it; album "Camera" holds one solid w x h
     * photo per colour, newest last. Returns the photos' paths.
     */
    public static List<String> setUp(String name, int w, int h, int... colours) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Both permission names are granted, so the picker's check passes whichever of the two it
        // asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The new instance is not kept; it is constructed only for its effect, before the static
        // AppUtil calls below.
        new AppUtil(context);
        AppUtil.createAllFolderIfNotExit();
        // from is relative to the working directory; to is the folder the app reads template name
        // from.
        Path from = Paths.get("stubs/server-data/templates", name), to = Paths.get(AppUtil.getPath_source_effect(name));
        // Files.walk visits a directory before its contents, and copying a directory creates an
        // empty one, so each file's parent exists before the file is copied. The first path
        // visited is from itself; its relative path is empty, so it resolves to to.
        try (Stream<Path> files = Files.walk(from)) {
            // The cast lets the stream be used in a for-each loop; the stream is iterated only
            // once.
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, to.resolve(from.relativize(f).toString()));
            }
        }
        // init runs before the fields below are set, so it cannot overwrite them.
        MANAGER_DATA.init();
        MANAGER_DATA.name_effect = name;
        String infor = AppUtil.getPath_source_effect(name) + "/infor.txt";
        MANAGER_DATA.number_image = ReadInfor.read_number_images(infor);
        MANAGER_DATA.number_body = ReadInfor.read_number_body(infor);

        // Registering under "media" makes the pickers' MediaStore queries through the resolver
        // reach this table.
        Media media = Robolectric.buildContentProvider(Media.class).create("media").get();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < colours.length; i++) {
            // File names are p0, p1, … by index, so a later setUp with as many colours overwrites
            // the same files.
            File file = new File(context.getExternalFilesDir("DCIM"), "p" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colours[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so every pixel keeps colours[i] exactly.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ContentValues row = new ContentValues();
            row.put("_display_name", file.getName());
            row.put("_data", file.getPath());
            // Every photo gets the same bucket id and name, so all photos form one album.
            // date_added rises with i (three colours give 100, 101, 102), so the last colour is
            // the newest.
            row.put("bucket_id", 7);
            row.put("bucket_display_name", "Camera");
            row.put("date_added", 100 + i);
            // The call goes straight to the provider instance, bypassing the resolver.
            media.insert(Uri.EMPTY, row);
            paths.add(file.getPath());
        }
        return paths;
    }

    /** Runs the main looper until `done` (background loads and decodes take their time on a cold JVM). */
    public static void until(BooleanSupplier done) {
        boolean ok;
        // done is polled before each round, so a condition that is already true returns at once
        // without idling. Each round runs the queued main-looper work and then sleeps 20 ms.
        for (long end = System.currentTimeMillis() + 60000; !(ok = done.getAsBoolean()) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        // After 60 s, ok holds the last poll, so a condition that never turned true fails here.
        assertTrue(ok);
    }

    /**
     * Walks the tree depth-first, a parent before its children in child-index order, and includes
     * view itself when it matches. With View.class it returns every view.
     */
    public static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    public static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Opens the first album and waits for its grid. */
    public static GridView openAlbum(Activity a) {
        // get(0) takes the first ListView in tree order and throws if the screen has none.
        ListView albums = views(root(a), ListView.class).get(0);
        until(() -> albums.getAdapter() != null && albums.getAdapter().getCount() > 0);
        // A null view with position 0 and id 0 fires the list's item-click listener for the first
        // album.
        albums.performItemClick(null, 0, 0);
        // The grid is looked up after the click, so it is whichever GridView the tree holds once
        // the album has opened.
        GridView grid = views(root(a), GridView.class).get(0);
        until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return grid;
    }

    public static void pick(Activity a, int... positions) {
        GridView grid = openAlbum(a);
        // Positions are tapped in the order given; a repeated position is tapped twice.
        for (int p : positions) grid.performItemClick(null, p, 0);
    }

    /** Taps Next (the one view with a touch listener). */
    public static void next(Activity a) {
        for (View v : views(root(a), View.class)) {
            if (shadowOf(v).getOnTouchListener() != null) {
                // Only ACTION_UP is sent, with no preceding down event, all at time 0 and point
                // (0, 0). The looper is then idled so work posted by the listener runs before the
                // caller continues.
                v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no Next");
    }

    /** Runs the cropper the picker started and hands its result back: "Crop" when ok, else back. */
    public static void crop(Activity a, boolean ok) {
        // Takes the oldest started-for-result intent not yet read; if there is none this is null
        // and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        // The first Button in the cropper's view tree is taken to be "Crop".
        if (ok) views(root(cropper), Button.class).get(0).performClick();
        else cropper.onBackPressed();
        // receiveResult matches the intent to its request code and calls a's onActivityResult with
        // the cropper's code and data.
        shadowOf(a).receiveResult(started.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Runs the screen the picker started for a result with `tap` and hands its result back. */
    public static <T extends Activity> void runStarted(Activity a, Class<T> screen, java.util.function.Consumer<T> tap) {
        // A one-element array lets the lambda store the intent it finds. The loop polls because
        // the start can follow background work.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        until(() -> (started[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
        assertTrue(started[0].intent.getComponent().getClassName().equals(screen.getName()));
        T s = Robolectric.buildActivity(screen, started[0].intent).setup().get();
        // tap runs before the result is read, so whatever the screen sets while tapping is what
        // gets handed back.
        tap.accept(s);
        shadowOf(a).receiveResult(started[0].intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
    }

    /** The clickable image views of a screen, in the order they were added. */
    public static List<View> buttons(Activity a) {
        List<View> found = new ArrayList<>();
        // This keeps every ImageView, including subclasses such as ImageButton, that has a click
        // listener.
        for (View v : views(root(a), android.widget.ImageView.class)) if (v.hasOnClickListeners()) found.add(v);
        return found;
    }

    public static Intent limit(Context context, Class<?> gallery, int limit) {
        // The gallery screen is started with the picking cap in the "limit_number" extra.
        return new Intent(context, gallery).putExtra("limit_number", limit);
    }
}
