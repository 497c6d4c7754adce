/*
 * Shows the device's image albums in a list, then the images of a tapped album in a three-column
 * grid, and collects up to number_limit picked paths in the static listSelectPaht, with a
 * thumbnail strip at the bottom. Albums and images are read from MediaStore on background threads;
 * each loader swaps its results into the shared list on the UI thread and then signals its own
 * Handler, which creates the adapter or refreshes it. onStart builds both handlers and content
 * observers before asking for permission, permissionGranted starts whichever load isLoadImage
 * selects, and onStop stops the threads and drops the handlers and observers. Once exactly
 * number_limit photos are picked, the next button runs CopyFile to decode template-sized bitmaps,
 * and onActivityResult walks them one at a time through CropFaceActivity before copying the lists
 * into MANAGER_DATA and finishing.
 */
package com.video.newslideshow.UPDATE.addface;

import android.content.Context;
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
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.video.newslideshow.R;
import com.video.newslideshow.UPDATE.adapter.CustomAlbumSelectAdapter;
import com.video.newslideshow.UPDATE.adapter.CustomImageSelectAdapter;
import com.video.newslideshow.UPDATE.adapter.helpers.Constants;
import com.video.newslideshow.UPDATE.adapter.helpers.HelperActivity;
import com.video.newslideshow.UPDATE.adapter.model.Album;
import com.video.newslideshow.UPDATE.adapter.model.Image;
import com.video.newslideshow.UPDATE.lib.AppUtil;
import com.video.newslideshow.UPDATE.lib.Util;
import com.video.newslideshow.UPDATE.staticclass.DialogLoading;
import com.video.newslideshow.ListDesignSlideshowActivity;
import com.video.newslideshow.UPDATE.templates.MANAGER_DATA;
import com.video.newslideshow.UPDATE.templates.ReadInfor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Gallery screen that lists image albums, then the images of one album, and lets the user pick
 * exactly number_limit photos. The picked paths go into the static listSelectPaht. The picked
 * bitmaps and paths go into the static list_bitmap_photo_link and list_photo_link; each face is then
 * fitted in CropFaceActivity, and the faces go into MANAGER_DATA's lists before this one finishes.
 */
public class GalleryActivityFace extends HelperActivity {

    //handler message ids
    private static final int ID_INIT_ALBUM = 1001;
    /**
     * The album ids only ever reach handlerAblum, through sendMessageAlbum and permissionGranted.
     */
    private static final int ID_LOADING_ALBUM = 2001;
    private static final int ID_END_ALBUM = 2002;
    private static final int ID_ERROR_ALBUM = 2005;
    /**
     * The image ids reuse the album numbers without clashing, because they only reach
     * handler_image, through sendMessageImage and permissionGranted.
     */
    private static final int ID_INIT_IMAGE = 1001;
    private static final int ID_LOADING_IMAGE = 2001;
    private static final int ID_END_IMAGE = 2002;
    private static final int ID_ERROR_IMAGE = 2005;

    /**
     * Stays null until the first ID_END_IMAGE. The loader checks for null to decide whether to
     * hide the grid while it works.
     */
    private CustomImageSelectAdapter adapter_Image;
    private ActionMode actionMode_image;
    private int countSelected_image;

    /**
     * At most one loader of each kind runs at a time, because startThreadAlbum and
     * startThreadImage interrupt and join the previous thread before starting a new one.
     */
    private Thread threadAblum, thread_image;
    /**
     * Both handlers are created in onStart on the main thread and set to null in onStop. The send
     * helpers return early when their handler is null, so a load that ends after onStop posts
     * nothing.
     */
    private Handler handlerAblum, handler_image;

    private ProgressBar progressBar;

    private ListView listViewAlbum;
    private CustomAlbumSelectAdapter adapterAlbum;
    private ArrayList<Album> albums;

    /**
     * Static, so it outlives this activity; onCreate clears it. The order of entries is the tap
     * order, which is also the order CopyFile decodes the photos and the crop chain visits them.
     */
    public static ArrayList<String> listSelectPaht = new ArrayList<>();

    private GridView gridView_Image;
    private ArrayList<Image> images;

    /**
     * Filled in onCreate from the default display. Here they size the ad bar and part of the list
     * height; most other layout reads ListDesignSlideshowActivity's sizes instead.
     */
    public static int witdhScreen = 0;
    public static int heightScreen = 0;

    /**
     * Taken from the "limit_number" extra, with 0 as the default. Grid taps stop adding once the
     * list reaches this count, and the next button acts only when the count equals it exactly, so
     * with 0 a tap only shows a toast.
     */
    public int number_limit =0 ;
    TextView titleLoad;
    LinearLayout layoutContainImageSelect;
    TextView  numberSelectText, titleText;
    private FrameLayout layoutRoot;
    /**
     * Each observer is registered on the matching handler, so its onChange runs on the main
     * thread.
     */
    private ContentObserver observerAlbum, observer_image;
    FrameLayout layoutListView, layoutImageGrid;
    /**
     * Bucket display name of the tapped album. The image query matches on this name, so every
     * bucket that shares the name shows up in the same grid.
     */
    private String album;
    /**
     * CopyFile fills this list and list_photo_link together. A photo that fails to decode is
     * skipped in both, so index i in one matches index i in the other.
     */
    public static ArrayList<Bitmap> list_bitmap_photo_link = new ArrayList<>();
    public static ArrayList<String> list_photo_link = new ArrayList<>();

    /**
     * The loader reads these columns by position, as projectionAlbum[0] to [2], so their order
     * matters.
     */
    private final String[] projectionAlbum = new String[]{
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA};

    /**
     * ImageLoaderRunnable reads these by position (id, name, path), so reordering them would mix
     * up the fields.
     */
    private final String[] projection_Image = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA};

    /**
     * false makes permissionGranted load albums; true, set when an album is tapped, makes it load
     * that album's images.
     */
    public boolean isLoadImage = false;
    InterstitialAd mInterstitialAd;
    /**
     * Index of the face the crop screen just finished, read back from KEY_INDEX_NAME.
     */
    int currentEditImage = 0;
    /**
     * The same extra key carries the face index out to CropFaceActivity and back in its result.
     */
    final String KEY_INDEX_NAME = "key_photo";

    /**
     * Request code that sends crop results to the chaining branch of onActivityResult.
     */
    final int SELECT_PHOTO_SAVE = 1;
    /**
     * Set only by calutationDuration.
     */
    float duration_frame = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status-bar styling is wrapped in try/catch, so a failure there only prints a stack trace
        // and the screen still builds.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.parseColor("#ffffff"));

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_album_select);
        // Portrait is requested on every API level except 26 (O), where the orientation is left as
        // declared.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The pixel size is stored statically before any of the layout code below reads it.
        Display display = getWindowManager().getDefaultDisplay();
        witdhScreen = display.getWidth();
        heightScreen = display.getHeight();

        Intent intent = getIntent();
        /**
         * check if intent is null, finish activity
         */
        if (intent == null)
            finish();
        // Required photo count for the template; see number_limit.
        number_limit = getIntent().getIntExtra("limit_number",0);
        // Names the template effect. CopyFile uses it to find the template's infor.txt, which
        // holds the output size for each slot.
        MANAGER_DATA.name_effect = intent.getStringExtra("source_link");
        layoutRoot = findViewById(R.id.layout_album_select);
        // A separate limit from number_limit, with a default of 10; it is stored in Constants for
        // use outside this screen.
        Constants.limit = intent.getIntExtra("limit", 10);
        // Must run before setView(), because setView reads HIGHT_ADMOD_VIEW to size the album list
        // and to lift the selection panel above the ad bar.
        loadAdViewButtomLayout();


        progressBar = findViewById(R.id.progress_bar_album_select);
        setView((FrameLayout) findViewById(R.id.layout_album_select));
        // Builds the title bar, album list, image grid and selection panel into layoutRoot.
        setView();
        setView(layoutRoot);
        // The list is static, so without this clear, picks from an earlier visit would carry over.
        listSelectPaht.clear();
        // Clears temporary images left from an earlier run.
        resetFile();
        layoutRoot.setBackgroundColor(Color.WHITE);




    }
    int HIGHT_ADMOD_VIEW ;
    AdSize adSize;
    AdView adView;
    /**
     * Adds a bottom bar as tall as the adaptive banner plus 0.6% of the screen height. For
     * example, a 150 px banner on a 2000 px screen gives 150 + 12 = 162 px.
     */
    public void loadAdViewButtomLayout() {
        AdSize adSize = getAdSize();
        HIGHT_ADMOD_VIEW =  adSize.getHeightInPixels(this)+(int)(heightScreen*0.006);
            FrameLayout frameLayoutBottom = Util.createFrameBottom(this, 0, (int) (heightScreen * 0.0), witdhScreen, HIGHT_ADMOD_VIEW);
            layoutRoot.addView(frameLayoutBottom);

            adView = new AdView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            adView.setLayoutParams(params);
            adView.setAdUnitId(com.video.newslideshow.lib.AppConst.id_baner_admob1);
            adView.setAdSize(adSize);
            frameLayoutBottom.addView(adView);
           frameLayoutBottom.setBackgroundColor(Color.parseColor("#D1D1D1"));
        // The banner view and grey bar are added in every case; an ad is only requested when the
        // purchase flag is false.
        if (!com.video.newslideshow.UPDATE.lib.AppConst.STATUS_PURCHASE) {
        AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }


        // The label is added after the banner, so FrameLayout draws it above the ad, near the top
        // of the bar and at half opacity.
        TextView textView = new TextView(this);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params1.topMargin = (int) (heightScreen * 0.02);
        textView.setLayoutParams(params1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
        textView.setTextColor(Color.parseColor("#ffffff"));
        frameLayoutBottom.addView(textView);
        textView.setText("Loading Ad..");
        textView.setAlpha(0.5f);
    }



    /**
     * Deletes the temp image folder, the same folder the savePhoto(Bitmap, int) overload writes
     * into. Any exception is swallowed, so a missing folder does not stop onCreate.
     */
    public void resetFile() {
        try {

            Util.deleteDir(new File(AppUtil.getPath_ImageTemp()));

        } catch (Exception e) {

        }

    }


    /**
     * Builds one Album per MediaStore bucket. Only buckets with an image file that still exists
     * are kept.
     */
    private class AlbumLoaderRunnable implements Runnable {

        @Override
        public void run() {
            try {
                // Background priority keeps the scan from competing with UI drawing.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                //start loading animation
                if (adapterAlbum == null) {
                    // Shown only before the adapter exists, so a refresh from the observer does
                    // not hide a list that is already visible.
                    sendMessageAlbum(ID_LOADING_ALBUM);
                }
                //load albums using ContentResolver Cursor
                Cursor cursor = getApplicationContext().getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projectionAlbum,
                        null,
                        null,
                        MediaStore.Images.Media.DATE_ADDED);
                //stop loading if cursor is null
                if (cursor == null) {
                    sendMessageAlbum(ID_ERROR_ALBUM);
                    return;
                }
                //temporary album list
                ArrayList<Album> temp = new ArrayList<>(cursor.getCount());
                //set of bucket_id's already added
                HashSet<Long> albumSet = new HashSet<Long>();
                // The cursor is sorted by DATE_ADDED ascending, and the loop walks it from the
                // last row back. The first row seen for a bucket is therefore its newest image,
                // and albums come out ordered by their newest image.
                long bucketId;
                String bucketDisplayName, path;
                //load albums from cursor, newest first
                if (cursor.moveToLast()) {
                    do {
                        //check thread interrupted
                        if (Thread.interrupted()) {
                            cursor.close();
                            return;
                        }
                        //get bucket_id
                        bucketId = cursor.getLong(cursor.getColumnIndex(projectionAlbum[0]));
                        //if album doesn't exist in albumSet yet
                        if (!albumSet.contains(bucketId)) {
                            bucketDisplayName = cursor.getString(cursor.getColumnIndex(projectionAlbum[1]));
                            path = cursor.getString(cursor.getColumnIndex(projectionAlbum[2]));
                            //check file exists
                            if (new File(path).exists()) {
                                //add bucket_name to albumList

                                temp.add(new Album(bucketDisplayName, path));
                                //add bucket_id to albumSet
                                albumSet.add(bucketId);
                            }
                        }
                    } while (cursor.moveToPrevious());
                }
                //close cursor
                cursor.close();
                // The adapter's list changes on the UI thread, where the adapter reads it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //check albums array
                        if (albums == null) {
                            albums = new ArrayList<Album>();
                        }
                        //update albumList:
                        albums.clear();
                        albums.addAll(temp);
                        if (adapterAlbum != null) adapterAlbum.notifyDataSetChanged();
                    }
                });
                // runOnUiThread from this thread posts to the main queue, and handlerAblum also
                // runs on the main looper. The list swap therefore runs before ID_END_ALBUM builds
                // or refreshes the adapter.
                sendMessageAlbum(ID_END_ALBUM);
            } catch (Exception e) {

            }


        }
    }

    /**
     * Creates handler_image on the calling (main) thread and registers an observer, so any change
     * to MediaStore images reloads the current album's grid.
     */
    public void initLoadImage() {
        handler_image = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what){
                    //load start
                    case ID_INIT_IMAGE:
                        // Reached through permissionGranted after an album is tapped.
                        loadImages();
                        break;

                    case ID_LOADING_IMAGE:
                        // Unlike the album path, the progress bar is not shown here; the grid is
                        // only hidden until the first result.
                        gridView_Image.setVisibility(View.INVISIBLE);
                        break;

                    //load completed
                    case ID_END_IMAGE:
                        // The adapter keeps the images list object, which the loader clears and
                        // refills in place, so later loads only need notifyDataSetChanged.
                        if(adapter_Image==null){
                            adapter_Image = new CustomImageSelectAdapter(getApplicationContext(),
                                    images, (int)(ListDesignSlideshowActivity.witdhScreen*0.3));

                            gridView_Image.setAdapter(adapter_Image);
                            progressBar.setVisibility(View.INVISIBLE);
                            gridView_Image.setVisibility(View.VISIBLE);
                            // Resets the cell size computed in orientationBasedUI, overriding the
                            // 30%-of-width size given to the constructor.
                            orientationBasedUI(getResources().getConfiguration().orientation);

                        }else{
                            adapter_Image.notifyDataSetChanged();
                            if (actionMode_image != null) {
                                // arg1 carries countSelected from sendMessageImage.
                                countSelected_image = msg.arg1;
                                actionMode_image.setTitle(countSelected_image + " Selected");
                            }
                        }
                        break;

                    case ID_ERROR_IMAGE:
                        progressBar.setVisibility(View.INVISIBLE);
                        break;

                    default:
                        super.handleMessage(msg);
                        break;
                }

            }
        };

        observer_image = new ContentObserver(handler_image) {
            @Override
            public void onChange(boolean selfChange) {
                loadImages();
            }
        };
        // false means only this exact URI is watched, not URIs below it.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, observer_image);
    }

    /**
     * Loads the images of the bucket named by album, newest first, and carries over the selected
     * state of images that were selected before the reload.
     */
    private class ImageLoaderRunnable implements Runnable {

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            try{
                //start loading animation
                if (adapter_Image == null) {
                    sendMessageImage(ID_LOADING_IMAGE);
                }


                //get selected images
                HashSet<Long> selectedImages = new HashSet<Long>();
                if (images != null) {
                    int count = images.size();
                    for (int i=0; i<count; i++) {
                        Image image = images.get(i);
                        if(new File(image.path).exists()) {
                            if (image.isSelected == true)
                                selectedImages.add(image.id);
                        }
                    }
                }

                //load images from cursor: albmum=bucketDisplayName
                Cursor imagecursor = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection_Image,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?",
                        new String[]{album},
                        MediaStore.Images.Media.DATE_ADDED);
                //check cursor
                if (imagecursor == null) {
                    sendMessageImage(ID_ERROR_IMAGE);
                    return;
                }

                //temporary image list
                ArrayList<Image> temp = new ArrayList<>(imagecursor.getCount());
                int countSelected = 0;
                //add images from cursor
                long imageId;
                String imageName, path;
                boolean isSelected;

                // The cursor is ascending by DATE_ADDED, so walking from the last row lists the
                // newest image first.
                if (imagecursor.moveToLast()) {
                    do {
                        // The interrupt check runs per row, so stopThreadImage's join returns soon
                        // after a newer load or onStop.
                        if (Thread.interrupted()) {
                            imagecursor.close();
                            return;
                        }
                        //load imageId
                        imageId = imagecursor.getLong(imagecursor.getColumnIndex(projection_Image[0]));
                        imageName = imagecursor.getString(imagecursor.getColumnIndex(projection_Image[1]));
                        path = imagecursor.getString(imagecursor.getColumnIndex(projection_Image[2]));
                        // The count is taken as each row is read, before the file-exists check
                        // below.
                        isSelected = selectedImages.contains(imageId);
                        if (isSelected) {
                            countSelected++;
                        }
                        if(new File(path).exists())
                            temp.add(new Image(imageId, imageName, path, isSelected));
                    } while (imagecursor.moveToPrevious());
                }
                //close cursor
                imagecursor.close();
                // The adapter's list changes on the UI thread, where the adapter reads it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //check images
                        if (images == null) {
                            images = new ArrayList<>();
                        }
                        //update image list
                        images.clear();
                        images.addAll(temp);
                        if (adapter_Image != null) adapter_Image.notifyDataSetChanged();
                    }
                });
                // The main-queue order is the same as in the album loader: the list swap runs
                // before ID_END_IMAGE.
                sendMessageImage(ID_END_IMAGE, countSelected);
            }catch (Exception e){

            }

        }
    }

    /**
     * Resets isLoadImage, then creates handlerAblum on the main thread and an observer that
     * reloads albums when MediaStore images change.
     */
    public void initLoadAlum() {
        isLoadImage = false;
        handlerAblum = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    //load start
                    case ID_INIT_ALBUM:
                        loadAlbums();
                        break;

                    case ID_LOADING_ALBUM:
                        // Hides the list behind the progress bar only while the first load runs,
                        // as the loader sends this only before the adapter exists.
                        progressBar.setVisibility(View.VISIBLE);
                        listViewAlbum.setVisibility(View.INVISIBLE);
                        break;

                    //load completed
                    case ID_END_ALBUM:
                        if (adapterAlbum == null) {
                            // The adapter keeps the albums list, which later loads refill in
                            // place. 80 dp is passed as the row size in pixels.
                            adapterAlbum = new CustomAlbumSelectAdapter(getApplicationContext(), albums, convertDipToPixels(80));
                            listViewAlbum.setAdapter(adapterAlbum);
                            progressBar.setVisibility(View.INVISIBLE);
                            listViewAlbum.setVisibility(View.VISIBLE);
                            orientationBasedUI(getResources().getConfiguration().orientation);
                        }
                        else {
                            adapterAlbum.notifyDataSetChanged();
                        }
                        break;

                    case ID_ERROR_ALBUM:
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };
        //observer
        observerAlbum = new ContentObserver(handlerAblum) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {

                loadAlbums();
            }
        };
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, observerAlbum);
    }

    @Override
    protected void permissionGranted() {
        if (isLoadImage == false) {
            Message message = handlerAblum.obtainMessage();
            message.what = ID_INIT_ALBUM;
            message.sendToTarget();

        } else {
            Message message = handler_image.obtainMessage();
            message.what = ID_INIT_IMAGE;
            message.sendToTarget();

        }
    }

    @Override
    protected void onStart() {
        // Both handlers and observers are built before checkPermission, because the permission
        // callback may post to them. isLoadImage is set to false, so coming back to this screen
        // reloads the album list.
        super.onStart();
        initLoadAlum();
        initLoadImage();
        isLoadImage = false;
        checkPermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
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
        if(handler_image!=null) {
            handler_image.removeCallbacksAndMessages(null);
            handler_image = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        albums = null;
        if (adapterAlbum != null)
            adapterAlbum.releaseResources();
        listViewAlbum.setOnItemClickListener(null);


        //destroy images
        images = null;
        if (adapter_Image != null)
            adapter_Image.releaseResources();
        gridView_Image.setOnItemClickListener(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientationBasedUI(newConfig.orientation);
    }

    /**
     * Album rows are a quarter of the current display width. Image cells are (W - W/3.2) / 3 of
     * the stored width; for W = 1080 that is (1080 - 337.5) / 3 = 247.5, truncated to 247 px. The
     * grid keeps 3 columns in both orientations.
     */
    private void orientationBasedUI(int orientation) {
        final WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        if (adapterAlbum != null) {
            int size = metrics.widthPixels / 4;
            adapterAlbum.setLayoutParams(size);
        }

        if (adapter_Image != null) {
            int size = (int) (ListDesignSlideshowActivity.witdhScreen-(ListDesignSlideshowActivity.witdhScreen/3.2))/3;
            adapter_Image.setLayoutParams(size);
        }

        if (gridView_Image != null) {
            gridView_Image.setNumColumns(3);
        }
    }

    @Override
    public void onBackPressed() {
        if(this.layoutListView!=null){
            if(this.layoutListView.getVisibility()==View.INVISIBLE){
                layoutListView.setVisibility(View.VISIBLE);
                layoutImageGrid.setVisibility(View.INVISIBLE);
                titleText.setText("Select Photo");
            }else
                super.onBackPressed();
        }else{


            super.onBackPressed();
        }


    }



    private void loadAlbums() {

        startThreadAlbum(new AlbumLoaderRunnable());

    }

    //start thread-album
    private void startThreadAlbum(Runnable runnable) {
        stopThreadAlbum();
        threadAblum = new Thread(runnable);
        threadAblum.start();
    }

    //stop thread-album
    private void stopThreadAlbum() {
        if (threadAblum != null && threadAblum.isAlive()) {
            threadAblum.interrupt();
            try {
                threadAblum.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    //send message with id

    private void sendMessageAlbum(int id) {
        if (handlerAblum == null)
            return;
        Message message = handlerAblum.obtainMessage();
        message.what = id;
        message.sendToTarget();
    }
    /**
     * Builds the screen in layers: a title bar 6% of the height, album list and image grid in the
     * same area below it, and a selection panel 20% tall sitting just above the ad bar.
     */
    protected void setView() {

        getAdSize();

        FrameLayout layoutTitle = new FrameLayout(getApplicationContext());
        FrameLayout.LayoutParams paramsTitle = new FrameLayout.LayoutParams(ListDesignSlideshowActivity.witdhScreen,(int)(ListDesignSlideshowActivity.heightScreen * 0.06));
        paramsTitle.gravity = Gravity.TOP;
        layoutTitle.setLayoutParams(paramsTitle);
        layoutRoot.addView(layoutTitle);

        ImageView close = Util.createImageViewLeft(getApplicationContext(),(int)(ListDesignSlideshowActivity.witdhScreen*0.03),0,
                (int)(ListDesignSlideshowActivity.heightScreen*0.03), (int)(ListDesignSlideshowActivity.heightScreen*0.03));

        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_back_dark.png")).into(close);

        layoutTitle.addView(close);
        // The same back logic as onBackPressed, but it calls super.onBackPressed directly.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(layoutListView!=null){
                    if(layoutListView.getVisibility()==View.INVISIBLE){
                        layoutListView.setVisibility(View.VISIBLE);
                        layoutImageGrid.setVisibility(View.INVISIBLE);
                        titleText.setText("Select Photo");
                    }else
                        GalleryActivityFace.super.onBackPressed();
                }else{
                    GalleryActivityFace.super.onBackPressed();
                }
            }
        });
        titleText = Util.createTextViewCENTERLEFT(this,(int)(ListDesignSlideshowActivity.heightScreen*0.07),
                0,FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleText.setTextColor(Color.parseColor("#444444"));
        titleText.setText("Select photos");
        layoutTitle .addView(titleText);

        //show list Album
        layoutListView = new FrameLayout(this);

        // Height = screen height - 7% title - ad bar - 20% selection panel. With a 2000 px screen
        // and a 162 px ad bar: 2000 - 140 - 162 - 400 = 1298 px. The 7% top margin puts the list
        // just under the 6% title bar.
        FrameLayout.LayoutParams paramsListView = new FrameLayout.LayoutParams(ListDesignSlideshowActivity.witdhScreen, ListDesignSlideshowActivity.heightScreen-((int)(ListDesignSlideshowActivity.heightScreen*0.07))-HIGHT_ADMOD_VIEW-((int)(heightScreen*0.2)));
        paramsListView.gravity = Gravity.TOP|Gravity.LEFT;
        paramsListView.topMargin = (int)(ListDesignSlideshowActivity.heightScreen*0.07);
        layoutListView.setLayoutParams(paramsListView);
        layoutRoot.addView(layoutListView);



        listViewAlbum = new ListView(getApplicationContext());
        // Tapping an album stores its name, swaps the list for the grid and calls LoadImage. That
        // rechecks permission, and permissionGranted then posts ID_INIT_IMAGE, which starts
        // loadImages.
        listViewAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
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

        FrameLayout.LayoutParams paramsList = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsList.gravity = Gravity.TOP | Gravity.LEFT;
        listViewAlbum.setLayoutParams(paramsList);
        layoutListView.addView(listViewAlbum);

        layoutImageGrid = new FrameLayout(getApplicationContext());
        // Reuses the album list's layout params, so the grid sits exactly over the list; the two
        // are swapped by visibility.
        layoutImageGrid.setLayoutParams(paramsListView);
        layoutRoot.addView(layoutImageGrid);

        gridView_Image = new GridView(this);
        gridView_Image.setLayoutParams(paramsList);
        layoutImageGrid.addView(gridView_Image);

        layoutImageGrid.setVisibility(View.INVISIBLE);


        FrameLayout layoutImageSelect = new FrameLayout(getApplicationContext());
        layoutImageSelect.setBackgroundColor(Color.parseColor("#f4f2f4"));
        FrameLayout.LayoutParams paramsImageSelect = new FrameLayout.LayoutParams(ListDesignSlideshowActivity.witdhScreen,
                (int)(ListDesignSlideshowActivity.heightScreen*0.2));

        paramsImageSelect.gravity = Gravity.BOTTOM;
        // The bottom margin lifts the panel above the ad bar built in loadAdViewButtomLayout.
        paramsImageSelect.bottomMargin = HIGHT_ADMOD_VIEW;
        layoutImageSelect.setLayoutParams(paramsImageSelect);
        layoutRoot.addView(layoutImageSelect);
        FrameLayout bongImageSelect = Util.createLayerBottom(getApplicationContext(),0,(int)(ListDesignSlideshowActivity.heightScreen*0.0),
                ListDesignSlideshowActivity.witdhScreen,(int)(ListDesignSlideshowActivity.heightScreen*0.13));
        layoutImageSelect.addView(bongImageSelect);


        HorizontalScrollView scrollView = new HorizontalScrollView(this);
        bongImageSelect.addView(scrollView);


        // Holds one thumbnail per picked path; addImageSelect builds each thumbnail.
        layoutContainImageSelect = Util.createLayerLineroButton(this,0,0,FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.MATCH_PARENT);
        scrollView.addView(layoutContainImageSelect);





        // The button is twice as wide as it is tall: 0.06 * 6 / 3 = 0.12 of the height wide, 0.06
        // tall.
        ImageView next_select = Util.createImageViewRightTop(getApplicationContext(),(int)(ListDesignSlideshowActivity.witdhScreen*0.03),(int)(ListDesignSlideshowActivity.witdhScreen*0.01), (int)(ListDesignSlideshowActivity.heightScreen*0.06*6/3), (int)(ListDesignSlideshowActivity.heightScreen*0.06));
        next_select.setBackgroundResource(R.drawable.icon_next_select);


        layoutImageSelect.addView(next_select);

        ImageView remove = Util.createImageViewLeftTOP(getApplicationContext(),(int)(ListDesignSlideshowActivity.witdhScreen*0.03),(int)(ListDesignSlideshowActivity.heightScreen*0.00),
                (int)(ListDesignSlideshowActivity.heightScreen*0.06), (int)(ListDesignSlideshowActivity.heightScreen*0.06));
        remove.setBackgroundResource(R.drawable.icon_recyle_bin);
        layoutImageSelect.addView(remove);

        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Clears every pick and thumbnail at once. The adapter's per-image selected flags
                // are left as they are.
                listSelectPaht.clear();
                numberSelectText.setText(listSelectPaht.size() + " Selected");
                layoutContainImageSelect.removeAllViews();
            }
        });

        numberSelectText = Util.createTextView(getApplicationContext(), (int)(ListDesignSlideshowActivity.witdhScreen*0.19), (int)(ListDesignSlideshowActivity.heightScreen*0.02),FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        numberSelectText.setText("0 Selected");

        numberSelectText.setTextColor(Color.parseColor("#cf7318"));
        layoutImageSelect.addView(numberSelectText);


        gridView_Image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A tap appends the path without looking for an existing entry, so every tap
                // counts toward number_limit.
                if (listSelectPaht != null) {


                    if (listSelectPaht.size() < (number_limit)) {

                        // The position check guards against a tap on a grid whose list was just
                        // cleared and refilled by a reload.
                        if (position < images.size()) {


                            listSelectPaht.add(images.get(position).path);
                            numberSelectText.setText(listSelectPaht.size() + " Selected");
                            // Scrolls the strip to its right end so the newest thumbnail is in
                            // view.
                            layoutContainImageSelect.addView(addImageSelect(images.get(position).path));
                            ((HorizontalScrollView)layoutContainImageSelect.getParent()).fullScroll(View.FOCUS_RIGHT);

                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "Completed select Images", Toast.LENGTH_SHORT).show();
                    }


                }
            }
        });

        next_select.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only when the pick count equals number_limit exactly. Otherwise every touch
                // event, press and release alike, shows the toast. Returning true consumes all
                // events, so the button never gets a normal click.
                if (listSelectPaht.size() == number_limit) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        next_select.setScaleX(0.8f);
                        next_select.setScaleY(0.8f);

                    }

                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        try {

                            next_select.setScaleX(1f);
                            next_select.setScaleY(1f);


                        } catch (Exception e) {

                        }
                        // Starts a fresh CopyFile on each release with a full selection.
                        new CopyFile().execute();

                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Select " + number_limit + " photos", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });


    }

    /**
     * Converts the display width to dp for the adaptive banner. For example, 1080 px at density
     * 2.625 gives 411 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
           return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

    }
    /**
     * Adding 0.5 before the cast rounds to the nearest pixel. For example, 80 dp at density 2.625
     * is 210.0 + 0.5, which becomes 210.
     */
    public int convertDipToPixels(float dips) {
        return (int) (dips * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named "basic" + index plus the JPG suffix into the
     * temp folder, then asks the scanner to index it. Returns the full path, or "" if writing
     * fails.
     */
    public String savePhoto(Bitmap bmp, int index_name) {

        AppUtil.createAllFolderIfNotExit();
        File imageFileFolder = new File(AppUtil.getPath_ImageTemp());
        File imageFileName = new File(imageFileFolder, "basic" + index_name + com.video.newslideshow.UPDATE.lib.AppConst.prefixImageJPG);
        try {
            FileOutputStream out = new FileOutputStream(imageFileName);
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
        // A result with no Intent, or with a result code other than RESULT_OK, leaves the user on
        // the gallery screen with the picks kept.
        if (imageReturnedIntent != null) {
            switch (requestCode) {
                case SELECT_PHOTO_SAVE:
                    if (resultCode == RESULT_OK) {
                        currentEditImage = imageReturnedIntent.getIntExtra(KEY_INDEX_NAME, 0);
                        // -2 is treated as "no index" from the editor. After face i is fitted the
                        // next one is; after the last the faces go to the template.
                        if (currentEditImage != -2) {
                            // With 3 decoded photos: crop 0 returns 0, and 3 > 1 opens crop 1;
                            // crop 1 returns 1, and 3 > 2 opens crop 2; crop 2 returns 2, and 3 >
                            // 3 is false, so the lists are copied and the activity finishes.
                            if (list_photo_link.size() > currentEditImage + 1) {
                                startCropFace(currentEditImage + 1);
                            } else {
                                // MANAGER_DATA's lists are cleared first, so only this run's
                                // photos reach the template.
                                MANAGER_DATA.list_photo_link.clear();
                                MANAGER_DATA.list_photo_link.addAll(list_photo_link);
                                MANAGER_DATA.list_bitmap_photo_link.clear();
                                MANAGER_DATA.list_bitmap_photo_link.addAll(list_bitmap_photo_link);
                                setResult(RESULT_OK, new Intent());
                                finish();
                            }

                        }

                    }
                    break;
                case 2000:
                    // A successful result for request code 2000 is passed on unchanged as this
                    // activity's own result.
                    if (resultCode == RESULT_OK) {
                        if (imageReturnedIntent != null) {
                            setResult(RESULT_OK, imageReturnedIntent);
                            finish();

                        }
                    }
                    break;

            }
        }


    }


    // Fits the face of picked photo i (CropFaceActivity); the result comes back as SELECT_PHOTO_SAVE.
    void startCropFace(int i) {
        Intent intent = new Intent(this, CropFaceActivity.class);
        intent.putExtra(KEY_INDEX_NAME, i);
        startActivityForResult(intent, SELECT_PHOTO_SAVE);
    }

    /**
     * Creates only the last folder level (mkdir, not mkdirs) and writes storepath/name as a
     * quality-100 JPEG. Returns the full path, or "" on error. Unlike the other overload, it does
     * not call scanPhoto.
     */
    public String savePhoto(Bitmap bmp, String storepath, String name) {

        File imageFileFolder = new File(storepath);
        imageFileFolder.mkdir();
        File imageFileName = new File(imageFileFolder, name);
        try {
            // Tao(mo) file (may file) bat dau ghi (dua vao) o trong file
            FileOutputStream out = new FileOutputStream(imageFileName);
            // ma hoa thong tin viet vao file
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // Thuc hien ghi
            out.flush();
            // dong lai tranh loi ko giai phong dc bo nho
            out.close();
            return imageFileName.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String fromInt(int val) {
        return String.valueOf(val);
    }

    // ask the media scanner to pick up the saved file
    public void scanPhoto(final String imageFileName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(imageFileName);
            Uri contentUri = Uri.fromFile(file);
            intent.setData(contentUri);
            sendBroadcast(intent);
        } else
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    }


    /**
     * Up to 20 picks gives 1.5, and anything above stays at 1; for example, 12 picks gives 1.5,
     * and 30 or 60 picks give 1.
     */
    public void calutationDuration() {
        duration_frame = 1;
        if (listSelectPaht.size() <= 20) {
            duration_frame = 1.5f;
        } else if (listSelectPaht.size() <= 50) {
            duration_frame = 1;
        }
    }



    /**
     * Builds one strip cell: a square 13% of the screen height, with a 12% centre-cropped
     * thumbnail at its bottom and a remove icon at top-left. Glide uses the application context,
     * so the load is not tied to this activity's lifecycle.
     */
    public FrameLayout addImageSelect(final String paht) {


        FrameLayout layoutImage = new FrameLayout(getApplicationContext());


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (ListDesignSlideshowActivity.heightScreen * 0.13), (int) (ListDesignSlideshowActivity.heightScreen * 0.13));
        params.gravity = Gravity.BOTTOM;
        layoutImage.setLayoutParams(params);

        final ImageView img = new ImageView(this);
        FrameLayout.LayoutParams params_img = new FrameLayout.LayoutParams((int) (ListDesignSlideshowActivity.heightScreen * 0.12), (int) (ListDesignSlideshowActivity.heightScreen * 0.12));
        params_img.gravity = Gravity.BOTTOM;
        img.setPadding(4, 4, 4, 4);
        img.setLayoutParams(params_img);
        layoutImage.addView(img);


        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.centerCrop();
        requestOptions.placeholder(R.drawable.image_placeholder); //image placeholder
        Glide.with(getApplicationContext()).load(paht).apply(requestOptions).into(img);


        final ImageView imageExit = new ImageView(getApplicationContext());
        FrameLayout.LayoutParams paramsImageExit = new FrameLayout.LayoutParams(ListDesignSlideshowActivity.witdhScreen / 20, ListDesignSlideshowActivity.witdhScreen / 20);
        paramsImageExit.gravity = Gravity.TOP | Gravity.LEFT;
        paramsImageExit.topMargin = ListDesignSlideshowActivity.witdhScreen / 50;
        paramsImageExit.leftMargin = ListDesignSlideshowActivity.witdhScreen / 100;
        imageExit.setLayoutParams(paramsImageExit);
        imageExit.setBackgroundResource(R.drawable.icon_remove);
        layoutImage.addView(imageExit);






        // Removing a thumbnail drops one matching path. If the same photo was tapped twice, the
        // other entry and its thumbnail stay.
        imageExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img.setBackground(null);
                img.setImageBitmap(null);
                imageExit.setBackgroundResource(0);
                layoutContainImageSelect.removeView(layoutImage);
                removeStringArray(listSelectPaht, paht);
                numberSelectText.setText(listSelectPaht.size() + " Images");
            }
        });

        return layoutImage;
    }

    /**
     * Removes only the first entry equal to path. The break is needed because removing from a list
     * inside a for-each and then continuing throws ConcurrentModificationException.
     */
    public void removeStringArray(ArrayList<String> ar, String path) {
        for (String tmp : ar) {
            if (tmp.equals(path)) {
                ar.remove(tmp);
                break;
            }
        }
    }


    /**
     * Decodes the picked images into bitmaps sized for the chosen template, then has the first face
     * fitted. Results go into the static lists, not into the Intent.
     */
    public class CopyFile extends AsyncTask<Void, Integer, Void> {

        /**
         * Shows the percent dialog and empties both output lists on the main thread before the
         * background work starts.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            DialogLoading.getNewProcess_Have_percent(GalleryActivityFace.this, "Loading", false).show();
            list_bitmap_photo_link.clear();
            list_photo_link.clear();
        }

        /**
         * For picked photo i, the output size is read from slot i + 1 in the template's infor.txt.
         * A 0 in either dimension falls back to 640 by 640.
         */
        protected Void doInBackground(Void... params) {
            int extensionIndex = 0;
            RequestOptions requestOptions = new RequestOptions();
            // No disk or memory caching, so each bitmap is freshly decoded at the template size
            // and centre-cropped.
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
            requestOptions.skipMemoryCache(true);
            requestOptions.centerCrop();



            list_bitmap_photo_link.clear();
            list_photo_link.clear();
            // One bitmap per picked photo, in the order picked.
            for (int i = 0; i < listSelectPaht.size(); i++) {
                extensionIndex = extensionIndex + 1;
                if (extensionIndex > 6) {
                    extensionIndex = 1;
                }
                //set ratio TYPE for design
                try {
                    int outWidth = ReadInfor.readRatioImageX((i + 1), AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                    int outHeight = ReadInfor.readRatioImageY((i + 1), AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");

                    if(outWidth==0 ||outHeight == 0){
                        outWidth = 640;
                        outHeight = 640;
                    }


                    // submit().get() blocks this background thread until Glide finishes decoding.
                    Bitmap   bitmap = Glide.with(GalleryActivityFace.this)
                            .asBitmap()
                            .load(listSelectPaht.get(i))
                            .apply(requestOptions)
                            .submit(outWidth, outHeight).get();
                    list_bitmap_photo_link.add(bitmap);
                    list_photo_link.add(listSelectPaht.get(i));

                } catch (Exception e) {
                    e.getMessage();
                }
                publishProgress(i+1);

            }









            return null;
        }


        /**
         * Shows "done/total" on the dialog; a value of -1 shows a toast instead.
         */
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (DialogLoading.progressStatus_have_percent != null) {
                if(progress[0]!=-1)
                    DialogLoading.progressStatus_have_percent.setMessage((progress[0] + "/" + listSelectPaht.size()));
                else{
                    Toast.makeText(GalleryActivityFace.this, "Can't pick phot", Toast.LENGTH_SHORT).show();
                }
            }


        }

        /**
         * Closes the dialog and starts the crop chain at index 0. onActivityResult then advances
         * it one face at a time.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                DialogLoading.dimissedDialog_have_perent();
                startCropFace(0);
            } catch (Exception E) {


            }

        }

    }

    /**
     * The images are not loaded directly: the flag makes the permission callback post
     * ID_INIT_IMAGE to handler_image.
     */
    public void LoadImage() {
        isLoadImage = true;
        checkPermission();


    }

    private void loadImages() {
        startThreadImage(new ImageLoaderRunnable());
    }

    //start thread-image
    private void startThreadImage(Runnable runnable) {
        stopThreadImage();
        thread_image = new Thread(runnable);
        thread_image.start();
    }

    //stop thread-image
    private void stopThreadImage() {
        if (thread_image != null && thread_image.isAlive()) {
            thread_image.interrupt();
            try {
                thread_image.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    //send message with id image
    private void sendMessageImage(int id) {
        sendMessageImage(id, 0);
    }

    //send message with id image
    private void sendMessageImage(int id, int count) {
        if (handler_image == null)
            return;
        Message message = handler_image.obtainMessage();
        message.what = id;
        message.arg1 = count;
        message.sendToTarget();
    }

}
