/*
 * Runs a two-step photo picker: a list of image albums read from MediaStore, then a grid of the
 * chosen album's images, with a bottom strip of picked photos above a banner ad. Album and image
 * scans run on background threads and post results through Handler messages: 2001 marks a first
 * load, 2002 carries the new list, 2005 means the query returned no cursor, and 1001 starts a
 * scan. onStart builds the handlers and content observers and calls checkPermission;
 * permissionGranted then posts 1001 to the album or image handler, depending on isLoadImage.
 * Picked paths collect in the static listSelectPaht up to number_limit. The next button runs
 * CopyFile, which decodes each pick into the static MANAGER_DATA lists and finishes with
 * RESULT_OK.
 */
package com.video.newslideshow;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.video.newslideshow.UPDATE.adapter.CustomAlbumSelectAdapter;
import com.video.newslideshow.UPDATE.adapter.CustomImageSelectAdapter;
import com.video.newslideshow.UPDATE.adapter.helpers.Constants;
import com.video.newslideshow.UPDATE.adapter.helpers.HelperActivity;
import com.video.newslideshow.UPDATE.adapter.model.Album;
import com.video.newslideshow.UPDATE.adapter.model.Image;
import com.video.newslideshow.lib.AppConst;
import com.video.newslideshow.lib.AppUtil;
import com.video.newslideshow.lib.ReadInfor;
import com.video.newslideshow.lib.Util;
import com.video.newslideshow.UPDATE.templates.MANAGER_DATA;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

public class GalleryActivity extends HelperActivity {


    /**
     * Bucket display name of the tapped album; the image query matches rows against it.
     */
    private String album;
    private CustomAlbumSelectAdapter adapterAlbum;
    private ArrayList<Album> albums;
    /**
     * Current album scan thread; startThreadAlbum stops the old one before it starts a new one.
     */
    private Thread threadAblum;
    private Handler handlerAblum;
    private ContentObserver observerAlbum;

    private GridView gridView_Image;
    private CustomImageSelectAdapter adapter_Image;
    private ArrayList<Image> images;
    private ContentObserver observer_image;
    private Handler handler_image;
    private Thread thread_image;
    private ActionMode actionMode_image;
    /**
     * Set from arg1 of a 2002 message, and only while actionMode_image is non-null.
     */
    private int countSelected_image;

    TextView titleText;
    FrameLayout layoutImageGrid;
    FrameLayout layoutListView;
    private ListView listViewAlbum;
    TextView numberSelectText;
    /**
     * Set in onCreate from the default display; every size in the layout code below is a fraction
     * of these.
     */
    public static int witdhScreen, heightScreen;
    LinearLayout layoutContainImageSelect;
    /**
     * Static, so it outlives the activity; onCreate clears it. The grid click listener appends
     * without checking for repeats, so the same path can appear more than once.
     */
    public static ArrayList<String> listSelectPaht = new ArrayList<String>();
    /**
     * Read from the "limit_number" extra. With the default 0, every grid tap is refused, and the
     * next button's equality check passes with nothing picked.
     */
    public int number_limit = 0;

    /**
     * The loader reads columns by index 0..2, so this order must match those reads: bucket id,
     * bucket name, file path.
     */
    private final String projectionAlbum[] = new String[]{
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
    };

    /**
     * Read by index in ImageLoaderRunnable: id, display name, file path.
     */
    private final String projection_Image[] = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
    };

    private ProgressBar progressBar;


    /**
     * false means the album list is showing, true means the image grid is; permissionGranted uses
     * it to choose which handler gets 1001.
     */
    public boolean isLoadImage = false;
    private FrameLayout layoutRoot;

    /**
     * Updated only by a RESULT_OK reply to SELECT_PHOTO_SAVE.
     */
    int currentEditImage = 0;
    final String KEY_INDEX_NAME = "index_name";
    final int SELECT_PHOTO_SAVE = 1;

    /**
     * Written by calutationDuration from the number of picks.
     */
    float duration_frame = 1;
    /**
     * Computed in loadAdViewButtomLayout, which onCreate calls before setView; setView subtracts
     * it from the list height and uses it as the bottom panel's margin.
     */
    int HIGHT_ADMOD_VIEW;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Uses a white status bar with dark icons; SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API
            // 23, and any exception here is only printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.parseColor("#ffffff"));

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        setContentView(R.layout.activity_album_select);

        // Orientation stays unlocked only on API 26 exactly; every other level is locked to
        // portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Screen size must be known before loadAdViewButtomLayout and setView, which size
        // everything from it.
        Display display = getWindowManager().getDefaultDisplay();
        witdhScreen = display.getWidth();
        heightScreen = display.getHeight();

        //get intent
        Intent intent = getIntent();
        if (intent == null)
            finish();


        // Caps how many photos the grid accepts and sets the exact count the next button requires.
        number_limit = getIntent().getIntExtra("limit_number", 0);
        // layoutRoot must be assigned first, because loadAdViewButtomLayout and setView() add
        // their views to it.
        layoutRoot = findViewById(R.id.layout_album_select);
        // Stored in the shared Constants class; it defaults to 10 when the caller sends no "limit"
        // extra.
        Constants.limit = intent.getIntExtra("limit", 10);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_album_select);
        loadAdViewButtomLayout();
        setView((FrameLayout) findViewById(R.id.layout_album_select));
        // Builds the title bar, album list, image grid and bottom selection panel.
        setView();

        setView(layoutRoot);
        // Static selection would otherwise keep picks from an earlier run of this screen.
        listSelectPaht.clear();
        resetFile();

        layoutRoot.setBackgroundColor(Color.WHITE);
    }

    //========================================== function ads ====================
    public void loadAdViewButtomLayout() {

        AdSize adSize = getAdSize();
        // Bar height is the adaptive banner height plus 0.6% of screen height; with a 100 px
        // banner and a 2000 px screen: 100 + 12 = 112.
        HIGHT_ADMOD_VIEW = adSize.getHeightInPixels(this) + (int) (heightScreen * 0.006);
        FrameLayout layoutAdd = Util.createFrameBottom(this, 0, (int) (heightScreen * 0.0), witdhScreen, HIGHT_ADMOD_VIEW);
        layoutRoot.addView(layoutAdd);

        // add admob
        adView = new AdView(this);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = (Gravity.BOTTOM);
        adView.setLayoutParams(layoutParams);
        adView.setAdUnitId(AppConst.id_baner_admob1);
        adView.setAdSize(adSize);
        layoutAdd.addView(adView);

        layoutAdd.setBackgroundColor(Color.parseColor("#6f6f6f"));

        // The AdView is added either way; a request is made only when STATUS_PURCHASE is false.
        if (!AppConst.STATUS_PURCHASE) {
            // load admob
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        // Added to the frame after the AdView, so it draws on top of it at half opacity until an
        // ad covers the area.
        TextView titleLoad = new TextView(this);
        FrameLayout.LayoutParams layoutParamsTitle = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsTitle.gravity = (Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        layoutParamsTitle.topMargin = (int) (heightScreen * 0.02);
        titleLoad.setLayoutParams(layoutParamsTitle);
        titleLoad.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleLoad.setTypeface(titleLoad.getTypeface(), Typeface.NORMAL);
        titleLoad.setTextColor(Color.parseColor("#ffffff"));
        layoutAdd.addView(titleLoad);
        titleLoad.setText("Loading Ad..");

        titleLoad.setAlpha(0.5f);

    }

    //============================================= reset file
    public void resetFile() {

        // Deletes the temp image folder; any failure is ignored so that onCreate goes on.
        try {
            Util.deleteDir(new File(AppUtil.getPath_ImageTemp()));

        } catch (Exception e) {

        }

    }


    // ================================== proccess image =============================================
    private class ImageLoaderRunnable implements Runnable {
        /**
         * Runs on thread_image and builds a fresh list off the UI thread; only the 2002 handler
         * touches the shared images list.
         */
        @Override
        public void run() {
            // Set thread priority
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            try {
                // On the first load there is no adapter yet, so 2001 hides the grid until results
                // arrive.
                if (adapter_Image == null) {
                    sendMessageImage(2001);
                }


                // Check if loaded images are still in SDCard
                HashSet<Long> selectedIds = new HashSet<>();
                if (images != null) {
                    int n = images.size();
                    for (int i = 0; i < n; i++) {
                        Image tmpImage = images.get(i);
                        File tmpFile = new File(tmpImage.path);
                        if (tmpFile.exists() && tmpImage.isSelected)
                            selectedIds.add(tmpImage.id);
                    }
                }

                // load images from album
                ContentResolver contentResolver = getContentResolver();
                // Only rows whose bucket name equals album, sorted by DATE_ADDED ascending;
                // walking from the last row gives newest first.
                Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        , projection_Image
                        , MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?"
                        , new String[]{album}
                        , MediaStore.Images.Media.DATE_ADDED);
                if (cursor == null) {
                    sendMessageImage(2005);
                    return;
                }
                int countSelected = 0;
                ArrayList<Image> temps = new ArrayList<>(cursor.getCount());
                if (cursor.moveToLast()) {
                    do {
                        // Thread.interrupted both tests and clears the flag set by
                        // stopThreadImage, so a stopped scan quits at the next row and closes its
                        // cursor.
                        if (Thread.interrupted()) {
                            cursor.close();
                            return;
                        }
                        long id = cursor.getLong(cursor.getColumnIndex(projection_Image[0]));
                        String name = cursor.getString(cursor.getColumnIndex(projection_Image[1]));
                        String path = cursor.getString(cursor.getColumnIndex(projection_Image[2]));

                        // The count includes selected rows even when their file is gone, since it
                        // is taken before the existence check.
                        boolean isSelected = selectedIds.contains(id);
                        if (isSelected) countSelected++;

                        File file = new File(path);
                        if (file.exists())
                            temps.add(new Image(id, name, path, isSelected));
                    } while (cursor.moveToPrevious());
                }
                cursor.close();

                // Makes sure the 2002 handler has a list to clear and refill; onDestroy sets it
                // back to null.
                if (images == null) {
                    images = new ArrayList<>();
                }
                // Refresh state only when all images are loaded finish: the 2002 handler puts temps
                // into the adapter's list on the UI thread. arg1 carries the selected count, which
                // the 2002 handler copies into the action mode title.
                sendMessageImage(2002, countSelected, temps);
            } catch (Exception e) {

            }
        }
    }

    private void loadImages() {
        startThreadImage(new ImageLoaderRunnable());
    }

    /**
     * Stopping first keeps at most one loader thread per kind; the stopped scan's list, if still
     * queued, is dropped so that it does not refill the shared list while the new scan reads it.
     */
    private void startThreadImage(Runnable runnable) {
        stopThreadImage();
        handler_image.removeMessages(2002);
        thread_image = new Thread(runnable);
        thread_image.start();
    }

    private void stopThreadImage() {
        if (thread_image == null || !thread_image.isAlive()) {
            return;
        }

        // join blocks the calling thread, normally the UI thread, until the loader sees the
        // interrupt at its next row or finishes.
        thread_image.interrupt();
        try {
            thread_image.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Messages without a list, such as 2001 and 2005, carry count 0 and a null obj.
     */
    private void sendMessageImage(int type) {
        sendMessageImage(type, 0, null);
    }

    private void sendMessageImage(int type, int count, ArrayList<Image> list) {
        // The handler is null after onStop, so results that arrive late are dropped rather than
        // posted.
        if (handler_image == null)
            return;

        Message message = handler_image.obtainMessage();
        message.what = type;
        message.arg1 = count;
        message.obj = list;
        message.sendToTarget();
    }

    /**
     * Turns the picked paths into bitmaps on a worker thread while a loading dialog is shown, then
     * closes this screen.
     */
    public class CopyFile extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogLoading.getNewIntast(GalleryActivity.this, "Loading", false).show();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            RequestOptions options = new RequestOptions();
            options.diskCacheStrategy(DiskCacheStrategy.NONE);
            options.skipMemoryCache(true);
            options.centerCrop();

            // Both static lists are emptied first so that they hold only this run's photos, index
            // for index.
            MANAGER_DATA.list_bitmap_photo_link.clear();
            MANAGER_DATA.list_photo_link.clear();
            int count = 0;

            // Walks MANAGER_DATA.number_image slots, reading listSelectPaht at the same index; i
            // grows after the catch, so a failed slot is skipped rather than retried.
            for (int i = 0; i < MANAGER_DATA.number_image; ) {
                count++;
                if (count > 6) {
                    count = 1;
                }

                try {
                    // Target size for slot i+1 comes from the current effect's infor.txt; width
                    // and height are read separately from the same file.
                    int width = ReadInfor.readRatioImageX(i + 1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                    int height = ReadInfor.readRatioImageY(i + 1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                    // submit(...).get() blocks until Glide has decoded the image, which is why
                    // this runs in doInBackground; caches are turned off so each decode reads the
                    // file.
                    Bitmap bitmap = Glide.with(GalleryActivity.this)
                            .asBitmap()
                            .load(listSelectPaht.get(i))
                            .apply(options)
                            .submit(width, height).get();

                    // Bitmap and path are added together, so a failed slot leaves both lists
                    // without it and keeps them aligned.
                    MANAGER_DATA.list_bitmap_photo_link.add(bitmap);
                    MANAGER_DATA.list_photo_link.add(listSelectPaht.get(i));
                } catch (Exception e) {
                    e.getMessage();

                }
                i++;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (DialogLoading.progressStatus != null) {
                if (values[0] != -1) {
                    // Shows the 0-based index as a 1-based count, for example index 2 of 5 shows
                    // "3/5"; the value -1 shows a toast instead.
                    DialogLoading.progressStatus.setMessage((values[0] + 1) + "/" + listSelectPaht.size());
                } else {
                    Toast.makeText(GalleryActivity.this, "Can't pick phot", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                DialogLoading.dimissedDialog();

                // The result intent carries no extras; the decoded photos are passed through
                // MANAGER_DATA.
                final Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds one Album per bucket from all MediaStore images, on threadAblum.
     */
    private class AlbumLoaderRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // Set thread priority
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                if (adapterAlbum == null) {
                    sendMessageAlbum(2001, null);
                }


                // load albums from media store
                Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        , projectionAlbum
                        , null
                        , null
                        , MediaStore.Images.Media.DATE_ADDED);
                if (cursor == null) {
                    sendMessageAlbum(2005, null);
                    return;
                }

                ArrayList<Album> temps = new ArrayList<>(cursor.getCount());
                HashSet<Long> albumSet = new HashSet<Long>();
                if (cursor.moveToLast()) {
                    do {
                        if (Thread.interrupted()) {
                            cursor.close();
                            return;
                        }
                        long id = cursor.getLong(cursor.getColumnIndex(projectionAlbum[0]));
                        String name = cursor.getString(cursor.getColumnIndex(projectionAlbum[1]));
                        String path = cursor.getString(cursor.getColumnIndex(projectionAlbum[2]));
                        // A bucket id is recorded only when its file exists, so the newest
                        // existing file becomes the album's path; if the newest file is gone, the
                        // next row of that bucket is tried.
                        if (!albumSet.contains(id)) {
                            File file = new File(path);
                            if (file.exists()) {
                                temps.add(new Album(name, path));
                                albumSet.add(id);
                            }
                        }
                    } while (cursor.moveToPrevious());
                }

                cursor.close();

                // The album adapter holds this list object, so the 2002 handler refills it in place
                // on the UI thread.
                if (albums == null) {
                    albums = new ArrayList<>();
                }

                sendMessageAlbum(2002, temps);
            } catch (Exception e) {

            }
        }
    }

    private void loadAlbums() {
        startThreadAlbum(new AlbumLoaderRunnable());
    }

    private void startThreadAlbum(Runnable runnable) {
        // Stops the running album scan first, so only one album thread runs at a time.
        stopThreadAlbum();
        threadAblum = new Thread(runnable);
        threadAblum.start();
    }

    private void stopThreadAlbum() {
        if (threadAblum == null || !threadAblum.isAlive()) {
            return;
        }
        threadAblum.interrupt();
        try {
            threadAblum.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    private void sendMessageAlbum(int type, ArrayList<Album> list) {
        if (handlerAblum == null)
            return;

        Message message = handlerAblum.obtainMessage();
        message.what = type;
        message.obj = list;
        message.sendToTarget();
    }

    /**
     * The Handler is bound to the thread that calls this, which is the UI thread from onStart, so
     * the adapter and views are touched only there.
     */
    public void initLoadImage() {

        handler_image = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2005: {
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case 2001: {
                        gridView_Image.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case 2002: {
                        // Refills the same list object the adapter holds instead of replacing it,
                        // so notifyDataSetChanged sees the new rows.
                        images.clear();
                        images.addAll((ArrayList<Image>) msg.obj);
                        if (adapter_Image == null) {
                            // The adapter is created once, on the first result, with 30% of screen
                            // width; later results only notify it.
                            adapter_Image = new CustomImageSelectAdapter(getApplicationContext(), images, (int) (witdhScreen * 0.3));
                            gridView_Image.setAdapter(adapter_Image);
                            progressBar.setVisibility(View.INVISIBLE);

                            gridView_Image.setVisibility(View.VISIBLE);
                            orientationBasedUI(getResources().getConfiguration().orientation);
                        } else {
                            adapter_Image.notifyDataSetChanged();
                            if (actionMode_image != null) {
                                countSelected_image = msg.arg1;
                                actionMode_image.setTitle(countSelected_image + " Selected");
                            }
                        }
                        break;
                    }
                    case 1001: {
                        loadImages();
                        break;
                    }
                    default: {
                        super.handleMessage(msg);
                    }
                }
            }
        };

        // Any change under the MediaStore images URI (descendants not included) triggers a fresh
        // image scan; onChange is delivered through handler_image.
        observer_image = new ContentObserver(handler_image) {
            @Override
            public void onChange(boolean selfChange) {
                loadImages();
            }
        };

        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                , false
                , observer_image);
    }

    /**
     * Same message protocol as initLoadImage, applied to the album list and its progress bar.
     */
    public void initLoadAlum() {
        isLoadImage = false;
        handlerAblum = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2005: {
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case 2001: {
                        progressBar.setVisibility(View.VISIBLE);
                        listViewAlbum.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case 2002: {
                        albums.clear();
                        albums.addAll((ArrayList<Album>) msg.obj);
                        if (adapterAlbum == null) {
                            // Album rows get an 80 dp size converted to pixels; the adapter keeps
                            // the albums list and sees in-place refills.
                            adapterAlbum = new CustomAlbumSelectAdapter(getApplicationContext(), albums, convertDipToPixels(80));
                            listViewAlbum.setAdapter(adapterAlbum);
                            progressBar.setVisibility(View.INVISIBLE);


                            listViewAlbum.setVisibility(View.VISIBLE);
                            orientationBasedUI(getResources().getConfiguration().orientation);
                        } else {
                            adapterAlbum.notifyDataSetChanged();
                        }
                        break;
                    }
                    case 1001: {
                        loadAlbums();
                        break;
                    }
                    default: {
                        super.handleMessage(msg);
                    }
                }
            }
        };

        // Overrides the two-argument onChange, so every image change in MediaStore rescans the
        // albums.
        observerAlbum = new ContentObserver(handlerAblum) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                loadAlbums();
            }
        };

        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                , false
                , observerAlbum);
    }

    @Override
    protected void permissionGranted() {
        // Scans start through a 1001 message, never directly, so they run after the handler
        // created in onStart exists.
        if (!isLoadImage) {
            Message message = handlerAblum.obtainMessage();
            message.what = 1001;
            message.sendToTarget();
        } else {
            Message message = handler_image.obtainMessage();
            message.what = 1001;
            message.sendToTarget();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Handlers and observers are rebuilt on each start because onStop unregisters and nulls
        // them.
        initLoadAlum();
        initLoadImage();
        // Each start goes back to album mode, so the permission callback reloads the album list.
        isLoadImage = false;
        checkPermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Threads are stopped before the handlers are nulled, and pending messages are removed, so
        // no scan result reaches a torn-down screen.
        stopThreadAlbum();
        stopThreadImage();

        getContentResolver().unregisterContentObserver(observerAlbum);
        observerAlbum = null;


        getContentResolver().unregisterContentObserver(observer_image);
        observer_image = null;

        if (handlerAblum != null) {
            handlerAblum.removeCallbacksAndMessages(null);
            handlerAblum = null;
        }
        if (handler_image != null) {
            handler_image.removeCallbacksAndMessages(null);
            handler_image = null;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Nulls the lists and asks each adapter to release its resources, then detaches the click
        // listeners.
        albums = null;
        if (adapterAlbum != null) {
            adapterAlbum.releaseResources();
        }
        listViewAlbum.setOnItemClickListener(null);

        images = null;
        if (adapter_Image != null) {
            adapter_Image.releaseResources();
        }
        gridView_Image.setOnItemClickListener(null);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies album row width and grid column sizes for the new orientation.
        orientationBasedUI(newConfig.orientation);

    }

    private void orientationBasedUI(int orientation) {
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(getApplicationContext().WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        if (adapterAlbum != null) {
            // Album items are sized to a quarter of the current display width, for example 1080 px
            // gives 270.
            int colWidth = metrics.widthPixels / 4;
            adapterAlbum.setLayoutParams(colWidth);
        }

        if (adapter_Image != null) {
            // Cast before dividing: with witdhScreen 1080, 1080 - 337.5 = 742.5, cast to 742, then
            // 742 / 3 = 247 px per image.
            int imageWidth = (int) (witdhScreen - witdhScreen / 3.2) / 3;
            adapter_Image.setLayoutParams(imageWidth);
        }

        if (gridView_Image != null) {
            // Both orientations use 3 columns.
            int col = orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 3;
            gridView_Image.setNumColumns(col);
        }
    }

    @Override
    public void onBackPressed() {
        if (layoutListView != null) {
            // The list is invisible only while the grid is showing, so back returns to the album
            // list and restores the title rather than closing.
            if (layoutListView.getVisibility() == View.INVISIBLE) {
                layoutListView.setVisibility(View.VISIBLE);
                layoutImageGrid.setVisibility(View.INVISIBLE);
                titleText.setText("Select Photo");
            } else {
                super.onBackPressed();
            }
        } else {

            super.onBackPressed();
        }
    }

    protected void setView() {
        getAdSize();

        // ======================================  add title
        FrameLayout layoutContainTitle = new FrameLayout(getApplicationContext());
        // Title bar takes 6% of screen height at the top of layoutRoot.
        FrameLayout.LayoutParams fls = new FrameLayout.LayoutParams(witdhScreen, (int) (heightScreen * 0.06));
        fls.gravity = (Gravity.TOP);
        layoutContainTitle.setLayoutParams(fls);
        layoutRoot.addView(layoutContainTitle);


        ImageView imageBack = Util.createImageViewLeft(getApplicationContext()
                , (int) (witdhScreen * 0.03), 0, (int) (heightScreen * 0.03), (int) (heightScreen * 0.03));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_back_dark.png")).into(imageBack);
        layoutContainTitle.addView(imageBack);

        // Same rule as onBackPressed: from the grid go back to the album list, otherwise leave the
        // screen.
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (layoutListView != null) {
                    if (layoutListView.getVisibility() == View.INVISIBLE) {
                        layoutListView.setVisibility(View.VISIBLE);
                        layoutImageGrid.setVisibility(View.INVISIBLE);
                        titleText.setText("Select Photo");
                    } else {
                        GalleryActivity.super.onBackPressed();
                    }
                } else {

                    GalleryActivity.super.onBackPressed();
                }
            }
        });
        //end ===========================================================


        //----------------- title text
        titleText = Util.createTextViewCENTERLEFT(this, (int) (heightScreen * 0.07), 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleText.setTextColor(Color.parseColor("#444444"));
        titleText.setText("Select photos");
        layoutContainTitle.addView(titleText);


        // ============================================= folder file
        layoutListView = new FrameLayout(this);
        // Content height is the screen minus 7% for the title, the ad bar and the 20% bottom
        // panel; with 2000 px and a 112 px ad: 2000 - 140 - 112 - 400 = 1348.
        FrameLayout.LayoutParams layoutList = new FrameLayout.LayoutParams(witdhScreen, heightScreen - (int) (heightScreen * 0.07) - HIGHT_ADMOD_VIEW - (int) (heightScreen * 0.20));
        layoutList.gravity = (Gravity.TOP | Gravity.LEFT);
        layoutList.topMargin = (int) (heightScreen * 0.07);
        layoutListView.setLayoutParams(layoutList);
        layoutRoot.addView(layoutListView);

        listViewAlbum = new ListView(getApplicationContext());
        listViewAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switches to grid mode; LoadImage then goes through checkPermission, and the
                // permission callback posts 1001 to handler_image to scan this album.
                album = albums.get(position).name;
                isLoadImage = true;
                if (album != null) {
                    layoutListView.setVisibility(View.INVISIBLE);
                    layoutImageGrid.setVisibility(View.VISIBLE);
                    titleText.setText(album);
                    LoadImage();
                }

            }
        });
        listViewAlbum.setVerticalScrollBarEnabled(false);
        listViewAlbum.setDividerHeight(0);
        FrameLayout.LayoutParams layoutListChild = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutListChild.gravity = (Gravity.TOP | Gravity.LEFT);
        listViewAlbum.setLayoutParams(layoutListChild);
        layoutListView.addView(listViewAlbum);


        layoutImageGrid = new FrameLayout(getApplicationContext());
        // The grid shares the list's LayoutParams, so both fill the same area and only their
        // visibility is swapped.
        layoutImageGrid.setLayoutParams(layoutList);
        layoutRoot.addView(layoutImageGrid);

        gridView_Image = new GridView(this);
        gridView_Image.setLayoutParams(layoutListChild);
        layoutImageGrid.addView(gridView_Image);


        layoutImageGrid.setVisibility(View.INVISIBLE);


        //////  option step
        FrameLayout frameLayoutOpitonStep = new FrameLayout(getApplicationContext());
        frameLayoutOpitonStep.setBackgroundColor(Color.parseColor("#f4f2f4"));
        // Bottom panel is 20% of screen height and sits just above the ad bar through its bottom
        // margin.
        FrameLayout.LayoutParams frameLayoutOpitonStepParams = new FrameLayout.LayoutParams(witdhScreen, (int) (heightScreen * 0.20));
        frameLayoutOpitonStepParams.gravity = (Gravity.BOTTOM);
        frameLayoutOpitonStepParams.bottomMargin = HIGHT_ADMOD_VIEW;
        frameLayoutOpitonStep.setLayoutParams(frameLayoutOpitonStepParams);
        layoutRoot.addView(frameLayoutOpitonStep);

        FrameLayout layoutAddEffect = Util.createLayerBottom(getApplicationContext(), 0, (int) (heightScreen * 0.0), witdhScreen, (int) (heightScreen * 0.13));
        frameLayoutOpitonStep.addView(layoutAddEffect);

//------------------------------------------------------- horizontal strip of selected images
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
        layoutAddEffect.addView(horizontalScrollView);
        // Picked thumbnails are added to this container in pick order inside the horizontal
        // scroller.
        layoutContainImageSelect = Util.createLayerLineroButton(this, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        horizontalScrollView.addView(layoutContainImageSelect);


        ////// add button next
        final ImageView nextSelect = Util.createImageViewRightTop(getApplicationContext()
                , (int) (witdhScreen * 0.03), (int) (witdhScreen * 0.01), (int) (heightScreen * 0.06 * 6 / 3), (int) (heightScreen * 0.06));
        nextSelect.setBackgroundResource(R.drawable.icon_next_select);
        frameLayoutOpitonStep.addView(nextSelect);

        //==================================== add button recyle
        final ImageView buttonRecyleEffect = Util.createImageViewLeftTOP(getApplicationContext()
                , (int) (witdhScreen * 0.03), (int) (heightScreen * 0.0), (int) (heightScreen * 0.06), (int) (heightScreen * 0.06));
        buttonRecyleEffect.setBackgroundResource(R.drawable.icon_recyle_bin);
        frameLayoutOpitonStep.addView(buttonRecyleEffect);

        buttonRecyleEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every pick at once, both the paths and their thumbnails.
                listSelectPaht.clear();
                numberSelectText.setText(listSelectPaht.size() + " Selected");
                layoutContainImageSelect.removeAllViews();
            }
        });

        numberSelectText = Util.createTextView(getApplicationContext(), (int) (witdhScreen * 0.19), (int) (heightScreen * 0.02), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        numberSelectText.setText("0 Selected");
        numberSelectText.setTextColor(Color.parseColor("#cf7318"));
        frameLayoutOpitonStep.addView(numberSelectText);



        // ----------------------------------------------------------- select item
        gridView_Image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listSelectPaht != null) {
                    // A tap adds a pick only while fewer than number_limit are picked; the
                    // position check guards against a tap made after the list has shrunk.
                    if (listSelectPaht.size() < number_limit) {
                        if (position < images.size()) {
                            listSelectPaht.add(images.get(position).path);
                            numberSelectText.setText(listSelectPaht.size() + " Selected");
                            layoutContainImageSelect.addView(addImageSelect(images.get(position).path));
                            ((HorizontalScrollView) (layoutContainImageSelect.getParent())).fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Completed select Images", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        nextSelect.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The next button reacts only when exactly number_limit photos are picked: it
                // shrinks on press and starts CopyFile on release. Every touch is consumed by
                // returning true.
                if (listSelectPaht.size() == number_limit) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        nextSelect.setScaleX(0.8f);
                        nextSelect.setScaleY(0.8f);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        try {
                            nextSelect.setScaleX(1);
                            nextSelect.setScaleY(1);
                        } catch (Exception e) {

                        }
                        new CopyFile().execute();
                    }
                } else
                    Toast.makeText(getApplicationContext(), "Select " + number_limit + " photos", Toast.LENGTH_SHORT).show();
                return true;
            }

        });
    }

    TextView titleLoad;

    /**
     * Adaptive banner width in dp is pixel width over density, for example 1080 / 2.75 gives 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    //#################################### end function ads ##################################################
    public int convertDipToPixels(float dips) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; 80 dp at density 1.5 gives
        // 120.5, which becomes 120.
        return (int) (dips * getResources().getDisplayMetrics().density + 0.5f);
    }


    public String fromInt(int id) {
        return String.valueOf(id);
    }


    /**
     * Writes a JPEG at quality 100 into the temp image folder, named from "basic" plus id_filter,
     * then asks the media scanner to index it. Returns the path, or "" on any failure.
     */
    public String savePhoto(Bitmap bmp, int id_filter) {

        AppUtil.createAllFolderIfNotExit();

        FileOutputStream out = null;
        File folder = new File(AppUtil.getPath_ImageTemp());
        File imageFileName = new File(folder, "basic" + id_filter + AppConst.prefixImageJPG);

        try {
            out = new FileOutputStream(imageFileName);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            scanPhoto(imageFileName.toString());
            return imageFileName.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // A null data intent skips every case, even for a RESULT_OK reply.
        if (imageReturnedIntent != null) {
            switch (requestCode) {
                case SELECT_PHOTO_SAVE:
                    if (resultCode == Activity.RESULT_OK) {
                        currentEditImage = imageReturnedIntent.getIntExtra(KEY_INDEX_NAME, 0);
                    }
                    break;
                // Passes a RESULT_OK reply for request 2000 straight back to this screen's caller
                // and closes.
                case 2000: {
                    if (resultCode == Activity.RESULT_OK) {
                        if (imageReturnedIntent != null) {
                            setResult(RESULT_OK, imageReturnedIntent);
                            finish();

                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * mkdir creates only the last folder level; unlike the other overload, this one does not
     * trigger a media scan.
     */
    public String savePhoto(Bitmap bmp, String storepath, String fileName) {
        File dir = new File(storepath);
        dir.mkdir();
        FileOutputStream out = null;

        File imageFileName = new File(dir, fileName);
        try {
            out = new FileOutputStream(imageFileName);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return imageFileName.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void scanPhoto(final String imageFileName) {

        // From KitKat on, only the single file is scanned; older versions broadcast a
        // media-mounted event for the whole external storage root.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(imageFileName);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));

        }
    }

    /**
     * Up to 20 picks gives 1.5; 21 to 50 gives 1.0; above 50 the initial 1.0 is kept.
     */
    public void calutationDuration() {
        duration_frame = 1.0f;
        if (listSelectPaht.size() <= 20) {
            duration_frame = 1.5f;
        } else if (listSelectPaht.size() <= 50) {
            duration_frame = 1.0f;
        }

    }

    /**
     * Builds one picked-photo thumbnail: a frame 13% of screen height square, an image 12% high
     * loaded by Glide, and a remove icon at its top-left.
     */
    public FrameLayout addImageSelect(final String paht) {

        final FrameLayout layout = new FrameLayout(getApplicationContext());
        LinearLayout.LayoutParams loparams = new LinearLayout.LayoutParams((int) (heightScreen * 0.13), (int) (heightScreen * 0.13));
        loparams.gravity = Gravity.BOTTOM;
        layout.setLayoutParams(loparams);

        final ImageView image = new ImageView(this);
        FrameLayout.LayoutParams flimageparams = new FrameLayout.LayoutParams((int) (heightScreen * 0.12), (int) (heightScreen * 0.12));
        flimageparams.gravity = (Gravity.BOTTOM);
        image.setPadding(4, 4, 4, 4);
        image.setLayoutParams(flimageparams);
        layout.addView(image);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        options.centerCrop();
        options.placeholder(R.drawable.image_placeholder);

        Glide.with(getApplicationContext()).load(paht).apply(options).into(image);

        final ImageView imageExit = new ImageView(getApplicationContext());
        FrameLayout.LayoutParams fls = new FrameLayout.LayoutParams(witdhScreen / 20, witdhScreen / 20);
        fls.gravity = (Gravity.TOP | Gravity.LEFT);
        fls.topMargin = witdhScreen / 50;
        fls.leftMargin = witdhScreen / 100;
        imageExit.setLayoutParams(fls);
        imageExit.setBackgroundResource(R.drawable.icon_remove);
        layout.addView(imageExit);


        imageExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the image and icon before removing the frame, then drops one matching
                // path and updates the label.
                image.setBackground(null);
                image.setImageBitmap(null);
                imageExit.setBackgroundResource(0);
                layoutContainImageSelect.removeView(layout);
                removeStringArray(listSelectPaht, paht);
                numberSelectText.setText(listSelectPaht.size() + " Images");
            }
        });
        return layout;
    }

    public void removeStringArray(ArrayList<String> array, String paht) {
        // Removes only the first equal entry; the break matters because continuing a for-each
        // after remove would throw ConcurrentModificationException.
        for (String item : array) {
            if (item.equals(paht)) {
                array.remove(item);
                break;
            }
        }
    }

    /**
     * Sets grid mode before the permission check, so permissionGranted posts 1001 to the image
     * handler.
     */
    public void LoadImage() {
        isLoadImage = true;
        checkPermission();
    }
}
