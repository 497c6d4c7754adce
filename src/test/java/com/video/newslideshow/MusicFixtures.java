package com.video.newslideshow;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** What the music screens' tests share: real audio made and measured with ffmpeg, the device's audio rows, views. */
public class MusicFixtures {
    /** A sine tone of the given seconds, made with ffmpeg. */
    public static File audio(File dir, String name, int seconds) throws Exception {
        File file = new File(dir, name);
        // -y lets a rerun overwrite a file left from an earlier test, and "sine=d=N" makes a tone
        // N seconds long.
        Media.run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=d=" + seconds, file.getPath());
        return file;
    }

    /** The file's length in ms as ffprobe measures it. */
    public static int probeMs(File file) throws Exception {
        // ffprobe prints the duration in seconds as a decimal. The cast truncates, so "1.0235"
        // becomes 1023, not 1024.
        return (int) (Double.parseDouble(new String(Media.run("ffprobe", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath())).trim()) * 1000);
    }

    /**
     * Lets MediaMetadataRetriever read the file's length, by path or by an open descriptor (Robolectric's retriever
     * knows only what it is told, and keys a descriptor by the file Linux says it is open on).
     */
    public static void tag(File file) throws Exception {
        // A descriptor is resolved to a path by reading its /proc/self/fd link, which works on
        // Linux only. The number comes from FileDescriptor's private "fd" field, and any failure
        // there surfaces as a RuntimeException.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                Field number = FileDescriptor.class.getDeclaredField("fd");
                number.setAccessible(true);
                return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number.getInt(fd))).toString();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The descriptor link resolves to the canonical path, so the length is stored under that
        // path and under the given one. Opening by either then finds it.
        for (String key : new String[]{file.getPath(), file.getCanonicalPath()}) {
            // The length is stored as a millisecond string, and ffprobe runs once for each key.
            ShadowMediaMetadataRetriever.addMetadata(key, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(probeMs(file)));
        }
    }

    /** The first view of this class under root, or the first TextView showing this text. */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        // With text null, a match on type alone is enough. Otherwise the view must also be a
        // TextView whose text equals `text`. Views are tried depth-first with the parent before
        // its children.
        if (type.isInstance(root) && (text == null || root instanceof TextView && text.contentEquals(((TextView) root).getText()))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) return found;
        }
        // Null when nothing in the tree matches.
        return null;
    }

    /**
     * The device's audio library (MediaStore, authority "media"): rows of {display name, file path}, answering
     * with the columns asked for (_display_name, _data, else the row's number); content://media/.../N is row N.
     */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * The list is static, so every provider instance and test sees the same rows. Entry i
         * answers as row i + 1.
         */
        public static final List<String[]> rows = new ArrayList<>();

        public static void install() {
            rows.clear();
            // install() empties the rows left by an earlier test before registering under
            // MediaStore's authority.
            Robolectric.setupContentProvider(MediaStoreRows.class, "media");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String last = uri.getLastPathSegment();
            for (int i = 0; i < rows.size(); i++) {
                String[] row = rows.get(i);
                // A numeric last segment keeps only that 1-based row, so .../2 is rows.get(1). Any
                // selection keeps only rows whose path equals args[0], and the selection text
                // itself is never read.
                if (last.matches("\\d+") && Integer.parseInt(last) != i + 1 || selection != null && !row[1].equals(args[0])) continue;
                Object[] values = new Object[projection.length];
                for (int k = 0; k < projection.length; k++) {
                    // Any other column, such as _id, gets the 1-based row number, in the order the
                    // projection asks.
                    values[k] = projection[k].equals("_display_name") ? row[0] : projection[k].equals("_data") ? row[1] : i + 1;
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports audio/mp4.
            return "audio/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Rows come only from the static list, so insert, delete and update change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
