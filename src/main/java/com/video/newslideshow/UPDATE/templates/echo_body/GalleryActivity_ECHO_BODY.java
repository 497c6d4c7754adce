/*
 * Lets the user pick photos from the device's albums, crops the first pick to the aspect ratio
 * read from the current effect's infor.txt, cuts the human body out of it with an on-device
 * segmentation analyzer, and hands the result back through the shared MANAGER_DATA lists. Album
 * and image lists are each read on a background thread that posts the finished list to its own
 * Handler, which fills an adapter on the UI thread, and content observers reload them when the
 * media store changes. Grid taps append paths to the static listSelectPaht and to a footer strip
 * of thumbnails. The next button acts only when exactly number_limit paths are held. After
 * cropping, CopyFile decodes the photo and an optional background, applyCutOut runs segmentation
 * and, possibly after an interstitial ad, opens the zoom screen. Its result is recoloured, masked
 * and laid over the background before this screen finishes with RESULT_OK.
 */
package com.video.newslideshow.UPDATE.templates.echo_body;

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
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationScene;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;
import com.theartofdev.edmodo.cropper.CropImage;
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
import com.video.newslideshow.UPDATE.templates.MUTIL_CUT_OUT.ZoomBody_MULTI_BODY_Activity;
import com.video.newslideshow.lib.AppConst;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;

/**
 * State is held in fields shared by the UI thread, the two loader threads and the CopyFile task.
 * The static screen sizes and listSelectPaht outlive any single instance of the screen.
 */
public class GalleryActivity_ECHO_BODY extends HelperActivity {

    /*Top*/
    AdSize adSize;
    /*Ads*/
    int HIGHT_ADMOD_VIEW;
    /**
     * Background decoded by CopyFile from bg_merge_1.jpg when that file exists. While it is null,
     * the KEY_ZOOM branch returns the masked body without any background.
     */
    Bitmap bk_source;
    /**
     * Set in onCreate from the default display and used for the ad bar's height and offsets. Most
     * other sizes here come from ListDesignSlideshowActivity's own static screen size instead.
     */
    public static int witdhScreen;

    /*___CONTENT*/
    public static int heightScreen;
    AdView adView;
    TextView titleText, titleLoad, numberSelectText;
    FrameLayout layoutListView, layoutImageGrid;
    private FrameLayout layoutRoot;
    LinearLayout layoutContainImageSelect;
    /**
     * Built once in onCreate, and every call to applyCutOut reuses it.
     */
    MLImageSegmentationAnalyzer mAnalyzer;

    /*Load image*/
    /*Album*/
    private ArrayList<Album> albums;                // Keeps album list
    /**
     * Bucket display name of the tapped album. ImageLoaderRunnable filters the query by this name,
     * not by bucket id.
     */
    private String album;                            // Current selected album
    private CustomAlbumSelectAdapter adapterAlbum;               // Keeps reference to album list adapter
    private Handler handlerAblum;
    private Thread threadAblum;
    private ContentObserver observerAlbum;

    /**
     * The loader reads these columns by position: 0 is the bucket id, 1 is the bucket name and 2
     * is the file path, so their order must not change.
     */
    private final String[] projectionAlbum = {MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA};

    private ProgressBar progressBar;
    private ListView listViewAlbum;

    /*Image*/
    private ArrayList<Image> images;
    /**
     * Read by position in ImageLoaderRunnable: 0 is the id, 1 is the display name and 2 is the
     * file path.
     */
    private final String[] projection_Image = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA,};
    private CustomImageSelectAdapter adapter_Image;
    private GridView gridView_Image;
    /**
     * Decides in permissionGranted whether the album handler or the image handler receives the
     * load request 1001.
     */
    public boolean isLoadImage = false;
    private int countSelected_image;                    // Current number of selected images
    private Handler handler_image;
    private Thread thread_image;
    private ContentObserver observer_image;

    /**
     * Static list of picked file paths, cleared in onCreate. After a successful crop it holds only
     * the path of the cropped file, which CopyFile then reads at index 0.
     */
    public static ArrayList<String> listSelectPaht = new ArrayList<>();
    /**
     * Taken from the "limit_number" extra with a default of 0. At 0, grid taps never add a path,
     * and the next button only shows its toast.
     */
    public int number_limit = 0;
    private ActionMode actionMode_image;
    int currentEditImage = 0;
    final String KEY_INDEX_NAME = "index_name";
    final int SELECT_PHOTO_SAVE = 1;
    /**
     * Request code used by applyCutOut to start the zoom screen. onActivityResult matches on it.
     */
    final int KEY_ZOOM = 338;
    /**
     * Filled by the load callback in loadAdmodFULL and set back to null on a failed load or once
     * the ad shows, so a loaded ad is shown at most once.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Set by calutationDuration from the size of the selection.
     */
    float duration_frame = 1;
    /**
     * Aspect ratio read from the effect's infor.txt at index 1. CopyFile reuses both values as the
     * target width and height of the decoded bitmaps.
     */
    int xImage, yImage;
    /**
     * Builds the whole screen in code. Screen size must be known before the ad bar and views are
     * laid out, and the analyzer and the interstitial are prepared up front so they are ready when
     * a photo is chosen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status and navigation bar colours exist only from Lollipop on. A failure here is only
        // logged, so the screen still opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.parseColor("#ffffff"));
                window.setNavigationBarColor(Color.parseColor("#6f6f6f"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setContentView(R.layout.activity_album_select);


        // The orientation request is skipped on API 26 (O) only.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        Display display = getWindowManager().getDefaultDisplay();

        // These must be set before loadAdViewButtomLayout and setView, because both use
        // heightScreen for heights and margins.
        witdhScreen = display.getWidth();
        heightScreen = display.getHeight();

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        // How many photos must be picked before the next button works.
        number_limit = getIntent().getIntExtra("limit_number", 0);


        layoutRoot = findViewById(R.id.layout_album_select);
        // Separate from number_limit. It defaults to 10 when the "limit" extra is missing.
        Constants.limit = intent.getIntExtra("limit", 10);
        progressBar = findViewById(R.id.progress_bar_album_select);

        // The ad bar goes first because setView subtracts HIGHT_ADMOD_VIEW from the list height
        // and uses it as the footer's bottom margin.
        loadAdViewButtomLayout();
        setView(findViewById(R.id.layout_album_select));
        setView();
        setView(layoutRoot);
        // The list is static, so paths left by an earlier instance of this screen are dropped
        // here.
        listSelectPaht.clear();
        resetFile();
        layoutRoot.setBackgroundColor(Color.WHITE);
        // The analyzer is created only when none exists yet.
        if (mAnalyzer == null) mAnalyzer = createAnalyzer();

        // Starts loading the interstitial now, so one may be ready by the time segmentation
        // succeeds.
        loadAdmodFULL();
    }


    /**
     * The load runs asynchronously and only the callbacks touch mInterstitialAd. When it stays
     * null, applyCutOut opens the zoom screen with no ad.
     */
    public void loadAdmodFULL() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, AppConst.id_full_admob1, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Adds a bottom frame for an adaptive banner. The frame, its grey background and the dimmed
     * "Loading Ad.." label are added whether or not a banner is requested.
     */
    public void loadAdViewButtomLayout() {
        AdSize adSize = getAdSize();
        // Bar height is the banner height plus 0.6% of the screen height. For example, a 150 px
        // banner on a 2000 px screen gives 150 + 12 = 162 px.
        HIGHT_ADMOD_VIEW = adSize.getHeightInPixels(this) + (int) (heightScreen * 0.006);
        FrameLayout frameLayout_admob = Util.createFrameBottom(this, 0, (int) (heightScreen * 0.0), witdhScreen, HIGHT_ADMOD_VIEW);
        layoutRoot.addView(frameLayout_admob);

        adView = new AdView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        adView.setLayoutParams(layoutParams);

        adView.setAdUnitId(AppConst.id_baner_admob1);
        adView.setAdSize(adSize);
        frameLayout_admob.addView(adView);
        frameLayout_admob.setBackgroundColor(Color.parseColor("#6f6f6f"));
        // STATUS_PURCHASE comes from the UPDATE.lib AppConst class, not the imported AppConst. The
        // banner request is made only while it is false.
        if (!com.video.newslideshow.UPDATE.lib.AppConst.STATUS_PURCHASE) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        // The label is added after the AdView and sits at the top of the same frame. It shows
        // until a banner draws over that spot.
        TextView textView_Admob = new TextView(this);

        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams1.topMargin = (int) (heightScreen * 0.02);
        textView_Admob.setLayoutParams(layoutParams1);
        textView_Admob.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView_Admob.setTypeface(textView_Admob.getTypeface(), Typeface.NORMAL);
        textView_Admob.setTextColor(Color.parseColor("#ffffff"));
        frameLayout_admob.addView(textView_Admob);

        textView_Admob.setText("Loading Ad..");
        textView_Admob.setAlpha(0.5f);

    }


    /**
     * Clears the temporary image folder at start-up. Any exception, such as a missing folder, is
     * ignored so that onCreate goes on.
     */
    public void resetFile() {
        try {
            Util.deleteDir(new File(AppUtil.getPath_ImageTemp()));
        } catch (Exception e) {

        }
    }


    /**
     * Creates the image grid's Handler and media-store observer. onStart calls this on the UI
     * thread, so both are bound to the main looper and may touch views.
     */
    public void initLoadImage() {
        // Message codes: 2005 means the query gave no cursor, 2001 means the first load started,
        // 2002 carries the loaded list in obj and the selected count in arg1, and 1001 starts a
        // load.
        handler_image = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                switch (what) {
                    case 2005: // nothing could be queried
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    case 2001: // loading started
                        gridView_Image.setVisibility(View.INVISIBLE);
                        break;
                    case 2002: // images loaded
                        // The loader's new list goes into the adapter's list here, on the UI
                        // thread, together with the notify.
                        if (images == null) {
                            // The list is created once and then refilled in place, because the
                            // adapter keeps a reference to this same ArrayList.
                            images = new ArrayList<>();
                        }
                        images.clear();
                        images.addAll((ArrayList<Image>) msg.obj);
                        if (adapter_Image == null) {
                            // The adapter is built on the first list only, with thumbnails 30% of
                            // the slideshow screen width. orientationBasedUI then overrides that
                            // size.
                            adapter_Image = new CustomImageSelectAdapter(getApplicationContext(), images, (int) (ListDesignSlideshowActivity.witdhScreen * 0.3));
                            gridView_Image.setAdapter(adapter_Image);
                            progressBar.setVisibility(View.INVISIBLE);
                            gridView_Image.setVisibility(View.VISIBLE);
                            orientationBasedUI(getResources().getConfiguration().orientation);
                        } else {
                            adapter_Image.notifyDataSetChanged();
                            // On a reload, arg1 carries the loader's count of images still flagged
                            // as selected.
                            if (actionMode_image != null) {
                                countSelected_image = msg.arg1;
                                actionMode_image.setTitle(countSelected_image + " Selected");
                            }
                        }
                        break;
                    case 1001: // load requested
                        loadImages();
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };

        // Runs on handler_image's looper. Any change to the external images URI itself restarts
        // the image loader. Descendant URIs are not watched because the second argument below is
        // false.
        observer_image = new ContentObserver(handler_image) {
            @Override
            public void onChange(boolean selfChange) {
                loadImages();
            }
        };

        // onStart registers the observer and onStop unregisters it, so each visible period has
        // exactly one registration.
        getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, observer_image);
    }

    /**
     * Same pattern as initLoadImage for the album list. isLoadImage is reset here so that the
     * first permission grant loads albums.
     */
    public void initLoadAlum() {
        isLoadImage = false;
        handlerAblum = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                switch (what) {
                    case 2005: // nothing could be queried
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    case 2001: // loading started
                        // Unlike the image handler, a first album load also shows the progress
                        // bar.
                        progressBar.setVisibility(View.VISIBLE);
                        listViewAlbum.setVisibility(View.INVISIBLE);
                        break;
                    case 2002: // albums loaded
                        // The loader's new list goes into the adapter's list here, on the UI
                        // thread, together with the notify.
                        if (albums == null) {
                            albums = new ArrayList<>();
                        }
                        albums.clear();
                        albums.addAll((ArrayList<Album>) msg.obj);
                        if (adapterAlbum == null) {
                                // Each album row is 80 dp, converted by convertDipToPixels. At
                                // density 2.0 that is 160 px.
                                adapterAlbum = new CustomAlbumSelectAdapter(getApplicationContext(), albums, convertDipToPixels(80));
                                listViewAlbum.setAdapter(adapterAlbum);
                                progressBar.setVisibility(View.INVISIBLE);
                                listViewAlbum.setVisibility(View.VISIBLE);
                                orientationBasedUI(getResources().getConfiguration().orientation);
                            } else {
                                adapterAlbum.notifyDataSetChanged(); // Just notify for adapter change
                            }
                        break;
                    case 1001: // load requested
                        loadAlbums();
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };

        // Overrides the two-argument onChange, which carries the changed URI. Any change reloads
        // every album.
        observerAlbum = new ContentObserver(handlerAblum) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                loadAlbums();
            }
        };

        getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, observerAlbum);
    }


    /**
     * Posts the request instead of calling the loader directly, so the load starts from the
     * handler's message loop on the UI thread. isLoadImage selects the target handler.
     */
    @Override
    protected void permissionGranted() {
        if (!isLoadImage) {
            Message msg = handlerAblum.obtainMessage();
            msg.what = 1001;
            msg.sendToTarget();
        } else {
            Message msg = handler_image.obtainMessage();
            msg.what = 1001;
            msg.sendToTarget();
        }
    }

    /**
     * Handlers and observers must exist before checkPermission, because permissionGranted posts to
     * them. They are rebuilt on each start since onStop nulls them. Coming back to this screen
     * resets isLoadImage, so the album list is what reloads.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initLoadAlum();
        initLoadImage();
        isLoadImage = false;
        checkPermission();
    }


    /**
     * Loader threads are joined before the handlers are cleared and nulled. A loader that is still
     * running checks its handler for null before posting.
     */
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

        if (handler_image != null) {
            handler_image.removeCallbacksAndMessages(null);
            handler_image = null;
        }


    }

    /**
     * Adapters release their resources, and the click listeners are detached from the views that
     * setView created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        orientationBasedUI(newConfig.orientation);
    }

    /**
     * Resizes adapter cells from the current display metrics. The column count is fixed at 3
     * whatever orientation is passed.
     */
    private void orientationBasedUI(int orientation) {
        final WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        if (adapterAlbum != null) {
            // Album cell size is a quarter of the current display width. For example, 1080 px
            // gives 270.
            int sizeAlbum = metrics.widthPixels / 4;
            adapterAlbum.setLayoutParams(sizeAlbum);
        }
        if (adapter_Image != null) {
            // Image cell size is (W - W/3.2)/3 for the slideshow screen width W. For W = 1080:
            // 1080/3.2 = 337.5, 742.5/3 = 247.5, so 247 px.
            int sizeImage = (int) ((ListDesignSlideshowActivity.witdhScreen - (ListDesignSlideshowActivity.witdhScreen / 3.2)) / 3);
            adapter_Image.setLayoutParams(sizeImage);
        }

        if (gridView_Image != null) {
            gridView_Image.setNumColumns(3);
        }
    }

    /**
     * From the image grid, back returns to the album list and restores the title. From the album
     * list it leaves the screen. The header's back icon does the same.
     */
    @Override
    public void onBackPressed() {
        if (layoutListView != null) {
            if (layoutListView.getVisibility() == View.INVISIBLE) {
                layoutListView.setVisibility(View.VISIBLE);
                layoutImageGrid.setVisibility(View.INVISIBLE);
                titleText.setText("Select Photo");
            } else
                super.onBackPressed();
        } else
            super.onBackPressed();
    }


    /**
     * Starts a background thread to load albums
     */
    private void loadAlbums() {
        // Each call replaces any running album loader with a new one.
        startThreadAlbum(new AlbumLoaderRunnable());
    }

    /**
     * Starts a background thread to run the runnable
     * Stops any currently running thread
     *
     * @param runnable
     */
    private void startThreadAlbum(Runnable runnable) {
        // Stopping first keeps at most one album loader alive. Because stopThreadAlbum joins, the
        // calling thread waits until the old loader ends.
        stopThreadAlbum();
        threadAblum = new Thread(runnable);
        threadAblum.start();
    }

    /**
     * Stops currently running background thread if running
     */
    private void stopThreadAlbum() {
        // The loader only notices the interrupt at the top of each cursor row, so join waits for
        // the current row to finish.
        if (threadAblum != null && threadAblum.isAlive()) {
            threadAblum.interrupt();
            try {
                threadAblum.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads albums in background thread
     * This will load albums in the order of latest date first
     */
    private class AlbumLoaderRunnable implements Runnable {

        @Override
        public void run() {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                // The "loading started" message is sent only on the first load, so refreshes after
                // a media change leave the visible list in place.
                if (adapterAlbum == null) {
                    sendMessageAlbum(2001);
                }

                ContentResolver contentResolver = getApplicationContext().getContentResolver();
                // Rows come in ascending DATE_ADDED order, and the loop below walks them from last
                // to first, so newest comes first.
                Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectionAlbum, null, null, MediaStore.Images.ImageColumns.DATE_ADDED);
                if (cursor == null) {
                    sendMessageAlbum(2005);
                    return;
                }
                // The row count is an upper bound on the number of albums, since many rows share
                // one bucket.
                ArrayList<Album> dummyList = new ArrayList<>(cursor.getCount());
                // Bucket ids already turned into an album. The first row met for a bucket, its
                // newest image, becomes that album's cover path.
                HashSet<Long> albumSet = new HashSet<>();
                long id;
                String name;
                String path;
                if (cursor.moveToLast()) // This function will tell us if any content is there
                {
                    // Moving cursor to last will result last image clicked on top of list
                    do {
                        if (Thread.interrupted()) {
                            cursor.close();
                            return;
                        }

                        id = cursor.getLong(cursor.getColumnIndex(projectionAlbum[0]));
                        name = cursor.getString(cursor.getColumnIndex(projectionAlbum[1]));
                        path = cursor.getString(cursor.getColumnIndex(projectionAlbum[2]));

                        // A row whose file is missing on disk is skipped without recording its
                        // bucket, so an older existing file in that bucket can still become the
                        // cover.
                        if (!albumSet.contains(id)) {
                            /*
                             * The id would not be present if it is encountered first time
                             * Add it to albumSet, create an Album object and put in dummyList
                             */
                            if (new File(path).exists()) {
                                // The id is recorded only after an album is added, so each bucket
                                // produces at most one Album.
                                dummyList.add(new Album(name, path));
                                albumSet.add(id);
                            }
                        }
                    } while (cursor.moveToPrevious());
                }
                cursor.close();

                // The new list is handed to the UI thread, which puts it into the adapter's list.
                if (handlerAblum != null) {
                    // The list is posted even when it is empty. onStop may have nulled the
                    // handler, and in that case the result is dropped.
                    handlerAblum.obtainMessage(2002, dummyList).sendToTarget();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends message to album handler to show UI change
     * Callback may not be received if handler is null
     *
     * @param msgType Type of UI update message
     */
    private void sendMessageAlbum(int msgType) {
        // After onStop the handler is null and the message is simply not sent.
        if (handlerAblum == null) {
            return;
        }

        Message msg = handlerAblum.obtainMessage();
        msg.what = msgType;
        msg.sendToTarget();
    }

    /*View*/

    protected void setView() {
        // Builds, in order, the header, the album list box, the image grid box, and the footer
        // with the selection strip, the recycle button, the counter and the next button. All sizes
        // are fractions of the slideshow screen size.
        getAdSize();
        FrameLayout headerLayout = new FrameLayout(getApplicationContext());
        // The header is 6% of the screen height, pinned to the top.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ListDesignSlideshowActivity.witdhScreen, (int) (ListDesignSlideshowActivity.heightScreen * 0.06));
        layoutParams.gravity = Gravity.TOP;
        headerLayout.setLayoutParams(layoutParams);
        layoutRoot.addView(headerLayout);

        ImageView ic_back = Util.createImageViewLeft(getApplicationContext(), (int) (ListDesignSlideshowActivity.witdhScreen * 0.03), 0, (int) (ListDesignSlideshowActivity.heightScreen * 0.03), (int) (ListDesignSlideshowActivity.heightScreen * 0.03));
        Glide.with(this)
                .load(Uri.parse("file:///android_asset/icon/icon_back_dark.png"))
                .into(ic_back);
        headerLayout.addView(ic_back);

        // Mirrors onBackPressed, but calls the superclass back action directly to leave the
        // screen.
        ic_back.setOnClickListener(view -> {
            if (layoutListView != null) {
                if (layoutListView.getVisibility() == View.INVISIBLE) {
                    layoutListView.setVisibility(View.VISIBLE);
                    layoutImageGrid.setVisibility(View.INVISIBLE);
                    titleText.setText("Select Photo");
                } else
                    GalleryActivity_ECHO_BODY.super.onBackPressed();
            } else
                GalleryActivity_ECHO_BODY.super.onBackPressed();
        });

        titleText = Util.createTextViewCENTERLEFT(this, (int) (ListDesignSlideshowActivity.heightScreen * 0.07), 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleText.setTextColor(Color.parseColor("#444444"));
        titleText.setText("Select photos");
        headerLayout.addView(titleText);

        /*ListView*/
        layoutListView = new FrameLayout(this);
        // List height is H minus the 7% header band, the ad bar and the 20% footer. With H = 2000
        // and a 162 px ad bar: 2000 - 140 - 162 - 400 = 1298 px.
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(ListDesignSlideshowActivity.witdhScreen, ListDesignSlideshowActivity.heightScreen - (int) (ListDesignSlideshowActivity.heightScreen * 0.07) - HIGHT_ADMOD_VIEW - (int) (heightScreen * 0.2));
        layoutParams1.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams1.topMargin = (int) (ListDesignSlideshowActivity.heightScreen * 0.07);

        layoutListView.setLayoutParams(layoutParams1);
        layoutRoot.addView(layoutListView);

        listViewAlbum = new ListView(getApplicationContext());
        listViewAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isLoadImage must be set before LoadImage, so that permissionGranted routes the
                // request to the image handler.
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

        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity = Gravity.TOP | Gravity.LEFT;

        listViewAlbum.setLayoutParams(layoutParams2);
        layoutListView.addView(listViewAlbum);

        /*Image*/
        layoutImageGrid = new FrameLayout(getApplicationContext());
        // The grid reuses the list's layout params, so both occupy the same box. Visibility
        // decides which one shows.
        layoutImageGrid.setLayoutParams(layoutParams1);
        layoutRoot.addView(layoutImageGrid);

        gridView_Image = new GridView(this);
        gridView_Image.setLayoutParams(layoutParams2);
        layoutImageGrid.addView(gridView_Image);
        layoutImageGrid.setVisibility(View.INVISIBLE);

        /*Footer*/
        FrameLayout footer_select = new FrameLayout(getApplicationContext());
        // The footer is 20% of the screen height and sits just above the ad bar through its bottom
        // margin.
        footer_select.setBackgroundColor(Color.parseColor("#f4f2f4"));
        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(ListDesignSlideshowActivity.witdhScreen, (int) (ListDesignSlideshowActivity.heightScreen * 0.2));
        layoutParams3.gravity = Gravity.BOTTOM;
        layoutParams3.bottomMargin = HIGHT_ADMOD_VIEW;
        footer_select.setLayoutParams(layoutParams3);
        layoutRoot.addView(footer_select);

        // A 13% high strip inside the footer holds the horizontally scrolling row of picked
        // thumbnails.
        FrameLayout footer_list_select = Util.createLayerBottom(getApplicationContext(), 0, (int) (ListDesignSlideshowActivity.heightScreen * 0), ListDesignSlideshowActivity.witdhScreen, (int) (ListDesignSlideshowActivity.heightScreen * 0.13));
        footer_select.addView(footer_list_select);

        HorizontalScrollView scrollView_image = new HorizontalScrollView(this);
        footer_list_select.addView(scrollView_image);
        layoutContainImageSelect = Util.createLayerLineroButton(this, 0, 0, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        scrollView_image.addView(layoutContainImageSelect);

        // The next button's width is twice its height: 6% of the screen height times 6/3.
        ImageView nextSelect = Util.createImageViewRightTop(getApplicationContext(), (int) (ListDesignSlideshowActivity.witdhScreen * 0.03), (int) (ListDesignSlideshowActivity.witdhScreen * 0.01), (int) (ListDesignSlideshowActivity.heightScreen * 0.06 * 6f / 3f), (int) (ListDesignSlideshowActivity.heightScreen * 0.06));
        nextSelect.setBackgroundResource(R.drawable.icon_next_select);
        footer_select.addView(nextSelect);

        ImageView btt_recycle = Util.createImageViewLeftTOP(getApplicationContext(), (int) (ListDesignSlideshowActivity.witdhScreen * 0.03), (int) (ListDesignSlideshowActivity.heightScreen * 0), (int) (ListDesignSlideshowActivity.heightScreen * 0.06), (int) (ListDesignSlideshowActivity.heightScreen * 0.06));
        btt_recycle.setBackgroundResource(R.drawable.icon_recyle_bin);
        footer_select.addView(btt_recycle);
        // Clears every pick at once: the shared path list, the counter and all thumbnails in the
        // strip.
        btt_recycle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listSelectPaht.clear();
                numberSelectText.setText(listSelectPaht.size() + " Selected");
                layoutContainImageSelect.removeAllViews();
            }
        });

        numberSelectText = Util.createTextView(getApplicationContext(), (int) (ListDesignSlideshowActivity.witdhScreen * 0.19), (int) (ListDesignSlideshowActivity.heightScreen * 0.02), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        numberSelectText.setText("0 Selected");
        numberSelectText.setTextColor(Color.parseColor("#cf7318"));
        footer_select.addView(numberSelectText);


        // Each tap appends one path until number_limit is reached, and the same photo may be added
        // more than once. The position check guards against a tap on an index past the end of a
        // list that was just refilled.
        gridView_Image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                  @Override
                                                  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                      if (listSelectPaht != null)
                                                          if (listSelectPaht.size() < number_limit) {
                                                              if (position < images.size()) {
                                                                  listSelectPaht.add(images.get(position).path);
                                                                  numberSelectText.setText(listSelectPaht.size() + " Selected");
                                                                  // The thumbnail tile carries its own remove button.
                                                                  // After adding it, the enclosing
                                                                  // HorizontalScrollView from setView scrolls to its
                                                                  // right end so the newest pick is visible.
                                                                  layoutContainImageSelect.addView(addImageSelect(images.get(position).path));
                                                                  ((HorizontalScrollView) layoutContainImageSelect.getParent()).fullScroll(View.FOCUS_RIGHT);
                                                              }

                                                          } else {
                                                              Toast.makeText(getApplicationContext(), "Completed select Images", Toast.LENGTH_SHORT).show();
                                                          }
                                                  }
                                              }
        );
        // Acts only when the selection holds exactly number_limit paths and at least one. The
        // button shrinks to 0.8 on press and on release launches the cropper. Every touch event is
        // consumed, and when the count is wrong each event received shows the toast.
        nextSelect.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (listSelectPaht.size() == number_limit && listSelectPaht.size() > 0) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        nextSelect.setScaleX(0.8f);
                        nextSelect.setScaleY(0.8f);
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        try {
                            nextSelect.setScaleX(1.0f);
                            nextSelect.setScaleY(1.0f);
                        } catch (Exception e) {

                        }

                        // Both ratio values are read from index 1 of the effect's infor.txt, and
                        // the crop is locked to xImage:yImage.
                        xImage = ReadInfor.readRatioImageX(1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                        yImage = ReadInfor.readRatioImageY(1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                        CropImage.activity(Uri.fromFile(new File(listSelectPaht.get(0))))
                                .setAspectRatio(xImage, yImage)
                                .start(GalleryActivity_ECHO_BODY.this);
                    }
                } else
                    Toast.makeText(getApplicationContext(), "Select " + number_limit + " photos", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    /**
     * The adaptive banner needs a width in dp: pixel width divided by density. For example, 1080 /
     * 2.75 = 392.7, so 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Anchored adaptive banner sized for the current orientation and the ad width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Adds 0.5 before truncating, which rounds to the nearest pixel. For example, 80 dp at density
     * 2.625 gives 210.5, so 210.
     */
    public int convertDipToPixels(float dips) {
        return (int) (dips * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Exact body segmentation returning the foreground only is requested; the analyzer is built
     * once in onCreate and reused for every cut-out.
     */
    public MLImageSegmentationAnalyzer createAnalyzer() {
        MLImageSegmentationSetting setting = new MLImageSegmentationSetting.Factory()
                .setExact(true)
                .setAnalyzerType(MLImageSegmentationSetting.BODY_SEG)
                .setScene(MLImageSegmentationScene.FOREGROUND_ONLY)
                .create();
        return MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting);
    }


    /**
     * When the returned intent is null, nothing here runs for any request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (imageReturnedIntent != null)
            switch (requestCode) {
                // The zoom screen's output is expected at index 0 of list_bitmap_photo_link. It is
                // taken out, the list is cleared, and the bitmap is saved as temp.png in the
                // temporary output folder.
                case KEY_ZOOM:
                    if (resultCode == RESULT_OK) {
                        try {
                            Util.deleteDir(new File(AppUtil.getPath_Out_Temp()));
                            AppUtil.createAllFolderIfNotExit();
                            // This throws if the zoom screen left the list empty, and the catch
                            // then shows the toast and finishes.
                            Bitmap body = MANAGER_DATA.list_bitmap_photo_link.get(0);
                            MANAGER_DATA.list_bitmap_photo_link.clear();
                            Util.savePhotoBitmap(body, AppUtil.getPath_Out_Temp(), "temp.png");

                            // When number_body is 0, the list stays empty after the clear above,
                            // and the screen still finishes with RESULT_OK.
                            if (MANAGER_DATA.number_body > 0) {
                                // applyEffectToBody may return a grayscale copy.
                                // Util.cropBitmapWithMask combines that copy with the original
                                // body.
                                Bitmap masked = Util.cropBitmapWithMask(applyEffectToBody(body, 1), body);
                                // When a background was decoded, the masked body is overlaid at
                                // its centre. Otherwise the masked body is used on its own.
                                body = bk_source != null ? Util.bitmapOverlayToCenter(bk_source, masked) : masked;
                                MANAGER_DATA.list_bitmap_photo_link.add(body);
                            }
                            setResult(RESULT_OK, new Intent());
                            finish();

                        } catch (Exception e) {
                            Toast.makeText(this, "Can't select photos", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                    // falls through to the crop result check
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    // The cropper's result replaces the whole selection with the path of the
                    // cropped file, which CopyFile then decodes.
                    CropImage.ActivityResult result = CropImage.getActivityResult(imageReturnedIntent);
                    if (resultCode == RESULT_OK) {
                        if (result != null) {
                            Uri resultUri = result.getUri();
                            listSelectPaht.clear();
                            listSelectPaht.add(resultUri.getPath());
                            new CopyFile().execute();
                        }
                    }
                    break;
                case 2000: {
                    // Passes the returned data straight back to this screen's caller.
                    if (resultCode == RESULT_OK) {
                        if (imageReturnedIntent != null) {
                            setResult(RESULT_OK, imageReturnedIntent);
                            finish();
                        }
                    }
                }
                break;
            }
    }

    /**
     * Reads the effect type for the given index from infor.txt. Type 0, and any type other than 1,
     * returns the source bitmap unchanged.
     */
    public Bitmap applyEffectToBody(Bitmap source_body, int index) {
        int effect_body = ReadInfor.readTypeEffect(index, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
        if (effect_body == 0) return source_body;
        else if (effect_body == 1) {
            GPUImage mGPUImage;
            mGPUImage = new GPUImage(this);
            // The group holds only the grayscale filter. GPUImage renders a new bitmap with the
            // group applied.
            GPUImageFilterGroup group = new GPUImageFilterGroup();
            GPUImageGrayscaleFilter grayscaleFilter = new GPUImageGrayscaleFilter();
            GPUImageBrightnessFilter gpuImageBrightnessFilter = new GPUImageBrightnessFilter(0.2f);
            group.addFilter(grayscaleFilter);

            mGPUImage.setFilter(group);
            return source_body = mGPUImage.getBitmapWithFilterApplied(source_body);
        }

        return source_body;
    }

    /**
     * Runs segmentation on the decoded photo. The success or failure callback finishes the flow.
     */
    public void applyCutOut(Bitmap source_body) {
        MLFrame frame = MLFrame.fromBitmap(source_body);
        // Segmentation runs asynchronously; a failed analysis ends like one that finds no
        // foreground.
        Task<MLImageSegmentation> task = mAnalyzer.asyncAnalyseFrame(frame);
        task.addOnSuccessListener(new OnSuccessListener<MLImageSegmentation>() {
            @Override
            public void onSuccess(MLImageSegmentation mlImageSegmentation) {
                // Any exception in the success path is swallowed.
                try {
                    Util.deleteDir(new File(AppUtil.getPath_Out_Temp()));
                    AppUtil.createAllFolderIfNotExit();
                    // With no foreground found, the screen ends with RESULT_CANCELED.
                    if (mlImageSegmentation.getForeground() != null) {

                        // When an interstitial is ready the zoom screen starts only after the ad
                        // is dismissed (or fails to show); without one, it starts straight away.
                        if (mInterstitialAd != null) {
                            mInterstitialAd.show(GalleryActivity_ECHO_BODY.this);
                            // Both the failure-to-show and the dismiss callbacks lead to the same
                            // launch of the zoom screen.
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    onAdDismissedFullScreenContent();
                                }

                                // Clearing the field once the ad shows keeps this ad from being
                                // shown again.
                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when ad is shown.
                                    mInterstitialAd = null;
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // The foreground bitmap reaches the zoom screen only through
                                    // this shared list. onActivityResult reads it back at index 0.
                                    MANAGER_DATA.list_bitmap_photo_link.add(mlImageSegmentation.getForeground());
                                    Intent intent = new Intent(GalleryActivity_ECHO_BODY.this, ZoomBody_MULTI_BODY_Activity.class);
                                    startActivityForResult(intent, KEY_ZOOM);
                                }

                            });
                        } else {
                            MANAGER_DATA.list_bitmap_photo_link.add(mlImageSegmentation.getForeground());
                            Intent intent = new Intent(GalleryActivity_ECHO_BODY.this, ZoomBody_MULTI_BODY_Activity.class);
                            startActivityForResult(intent, KEY_ZOOM);
                        }

                    } else {
                        setResult(RESULT_CANCELED, new Intent());
                        finish();
                    }
                    // The loading dialog closes right after the branch, before any ad is dismissed
                    // or the zoom screen returns.
                    DialogLoading.dimissedDialog_have_perent();
                } catch (Exception e) {

                }
            }

        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failed analysis closes the dialog and ends with RESULT_CANCELED, like an empty
                // foreground.
                DialogLoading.dimissedDialog_have_perent();
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        });
    }

    /**
     * Writes the bitmap as a JPEG at quality 100. mkdir creates only the last folder level. It
     * returns the file path, and a failure is logged with an empty string returned.
     */
    public String savePhoto(Bitmap bmp, String storepath, String name) {

        File imageFileFolder = new File(storepath);
        imageFileFolder.mkdir();

        File file = new File(imageFileFolder, name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return file.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String fromInt(int val) {
        return String.valueOf(val);
    }

    /**
     * From KitKat on, one file is offered to the media scanner. Before that, a mount broadcast for
     * the whole external storage is sent.
     */
    public void scanPhoto(final String imageFileName) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(imageFileName));
            intent.setData(contentUri);
            sendBroadcast(intent);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Picks a frame duration from the selection size: 20 paths or fewer gives 1.5, anything larger
     * gives 1. For example, 15 paths gives 1.5 and 30 paths gives 1.
     */
    public void calutationDuration() {
        duration_frame = 1f;
        if (listSelectPaht.size() <= 20) {
            duration_frame = 1.5f;
        } else if (listSelectPaht.size() <= 50) {
            duration_frame = 1f;
        } else
            duration_frame = 1f;
    }

    /*Add Image Select*/
    public FrameLayout addImageSelect(final String paht) {
        // Builds one selection tile: a square 13% of the screen height that holds a 12% thumbnail
        // loaded by Glide and a remove icon at its top-left corner.
        FrameLayout layerImage = new FrameLayout(getApplicationContext());
        LinearLayout.LayoutParams layerParams = new LinearLayout.LayoutParams((int) (ListDesignSlideshowActivity.heightScreen * 0.13), (int) (ListDesignSlideshowActivity.heightScreen * 0.13));
        layerParams.gravity = Gravity.BOTTOM;
        layerImage.setLayoutParams(layerParams);

        ImageView imageSelect = new ImageView(GalleryActivity_ECHO_BODY.this);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams((int) (ListDesignSlideshowActivity.heightScreen * 0.12), (int) (ListDesignSlideshowActivity.heightScreen * 0.12));
        imageParams.gravity = Gravity.CENTER_VERTICAL | Gravity.BOTTOM;
        imageSelect.setPadding(4, 4, 4, 4);
        imageSelect.setLayoutParams(imageParams);
        layerImage.addView(imageSelect);
        imageSelect.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RequestOptions requestOptions = new RequestOptions();
        // The Glide options cache on disk and centre-crop, with a placeholder drawable until the
        // image loads.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.centerCrop();
        requestOptions.placeholder(R.drawable.image_placeholder);


        Glide.with(getApplicationContext())
                .load(paht)
                .apply(requestOptions)
                .into(imageSelect);

        ImageView imageExit = new ImageView(getApplicationContext());
        FrameLayout.LayoutParams exitParams = new FrameLayout.LayoutParams(ListDesignSlideshowActivity.witdhScreen / 20, ListDesignSlideshowActivity.witdhScreen / 20);
        exitParams.gravity = Gravity.LEFT | Gravity.TOP;
        exitParams.topMargin = ListDesignSlideshowActivity.witdhScreen / 50;
        exitParams.leftMargin = ListDesignSlideshowActivity.witdhScreen / 100;
        imageExit.setLayoutParams(exitParams);
        imageExit.setBackgroundResource(R.drawable.icon_remove);
        layerImage.addView(imageExit);
        // Clears the tile's images, removes the tile from the strip and drops one matching path
        // from the selection.
        imageExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageSelect.setBackground(null);
                imageSelect.setImageBitmap(null);
                imageExit.setBackgroundResource(0);
                layoutContainImageSelect.removeView(layerImage);
                // With one path left, the list is simply cleared. Otherwise only the first path
                // equal to this tile's is removed, so a duplicate pick keeps its other copy.
                if (listSelectPaht.size() == 1)
                    listSelectPaht.clear();
                else {
                    removeStringArray(listSelectPaht, paht);
                }
                numberSelectText.setText(listSelectPaht.size() + " Images");
            }
        });
        return layerImage;
    }

    /**
     * Removes only the first element equal to name. The break right after remove stops the
     * for-each iterator from advancing past a structural change, which would throw
     * ConcurrentModificationException.
     */
    public void removeStringArray(ArrayList<String> list, String name) {
        for (String value : list) {
            if (value.equals(name)) {
                list.remove(value);
                break;
            }
        }
    }

    /**
     * Sets the flag before checkPermission, so that permissionGranted posts the load request to
     * the image handler.
     */
    public void LoadImage() {
        isLoadImage = true;
        checkPermission();
    }


    /**
     * Each call replaces any running image loader, in the same way as loadAlbums.
     */
    private void loadImages() {
        startThreadImage(new ImageLoaderRunnable());
    }

    /**
     * Stops and joins the previous image loader first, so at most one runs.
     */
    private void startThreadImage(Runnable runnable) {
        stopThreadImage();
        thread_image = new Thread(runnable);
        thread_image.start();
    }

    /**
     * The interrupt is seen only at the top of each cursor row in ImageLoaderRunnable, and join
     * waits for that.
     */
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

    /**
     * Loads images of specified album in background thread
     * This will load images in order of latest images first
     */
    private class ImageLoaderRunnable implements Runnable {
        @Override
        public void run() {
            // Background priority keeps the media query and the file checks from competing with
            // the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            try {
                // The "loading started" message goes out only before the first adapter exists.
                if (adapter_Image == null) {
                    sendMessageImage(2001);
                }
                Set<Long> selectedImageSet = new HashSet<>();
                // Collects the ids of images flagged as selected whose files still exist, so a
                // reload keeps their selected state. The list is read on this thread while the UI
                // thread owns it.
                if (images != null) {
                    final int length = images.size();
                    Image adapterImage;
                    File file;
                    for (int i = 0; i < length; i++) {
                        adapterImage = images.get(i);
                        file = new File(adapterImage.path);
                        if (file.exists() && adapterImage.isSelected) {
                            selectedImageSet.add(adapterImage.id);
                        }
                    }
                }

                // Selects only the rows whose bucket display name equals album, oldest first by
                // DATE_ADDED.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection_Image, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?", new String[]{album}, MediaStore.Images.ImageColumns.DATE_ADDED);
                if (cursor == null) {
                    sendMessageImage(2005);
                    return;
                }
                ArrayList<Image> dummyList = new ArrayList<>(cursor.getCount());
                long id;
                String name;
                String path;
                boolean selected;
                int selectedCount = 0;

                // Walks from the newest row backwards and keeps only rows whose file exists on
                // disk.
                if (cursor.moveToLast()) // This function will tell us if any content is there
                {
                    // Moving cursor to last will result last image clicked on top of list
                    do {
                        if (Thread.interrupted()) {
                            cursor.close();
                            return;
                        }
                        id = cursor.getLong(cursor.getColumnIndex(projection_Image[0]));
                        name = cursor.getString(cursor.getColumnIndex(projection_Image[1]));
                        path = cursor.getString(cursor.getColumnIndex(projection_Image[2]));

                        // An id found in the earlier selection is marked selected again and
                        // counted.
                        selected = selectedImageSet.contains(id);
                        if (selected) {
                            selectedCount++;
                        }
                        File file = new File(path);
                        if (file.exists()) {
                            dummyList.add(new Image(id, name, path, selected));
                        }

                    } while (cursor.moveToPrevious());
                }
                cursor.close();

                // The new list is handed to the UI thread, which puts it into the adapter's list.
                if (handler_image != null) {
                    // arg1 carries selectedCount to the handler, and obj carries the new list.
                    handler_image.obtainMessage(2002, selectedCount, 0, dummyList).sendToTarget();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends message to handler to show UI change
     * Callback may not be received if handler is null
     *
     * @param msgType Type of UI update message
     */
    private void sendMessageImage(int msgType) {
        // Sends with a selected count of 0.
        sendMessageImage(msgType, 0);
    }

    /**
     * @param msgType               Type of UI update message
     * @param countSelectedOutofBox Count of currently selected images
     */
    private void sendMessageImage(int msgType, int countSelectedOutofBox) {
        // Nothing is sent once onStop has nulled the handler.
        if (handler_image == null) {
            return;
        }

        Message msg = handler_image.obtainMessage();
        msg.what = msgType;
        msg.arg1 = countSelectedOutofBox;
        msg.sendToTarget();
    }

    /**
     * Decodes the chosen photo and the optional background off the UI thread, records the photo
     * path in MANAGER_DATA, then on the UI thread hands the bitmap to applyCutOut.
     */
    public class CopyFile extends AsyncTask<Void, Integer, Void> {
        Bitmap source_body;
        String link_body_source;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog stays up until applyCutOut's callbacks or onPostExecute close it.
            DialogLoading.getNewProcess_Have_percent(GalleryActivity_ECHO_BODY.this, "Loading", false).show();

        }

        /**
         * Glide is set to skip both caches and to centre-crop to the requested size, so each
         * decode comes from the file itself.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
            requestOptions.skipMemoryCache(true);
            requestOptions.centerCrop();

            // Both shared lists are emptied before this run fills them.
            MANAGER_DATA.list_bitmap_photo_link.clear();
            MANAGER_DATA.list_photo_link.clear();
            try {
                xImage = ReadInfor.readRatioImageX(1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                yImage = ReadInfor.readRatioImageY(1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");

                // When infor.txt gives a zero for either value, decoding falls back to 640 by 640.
                if (xImage == 0 || yImage == 0) {
                    xImage = 640;
                    yImage = 640;
                }

                    // submit().get() blocks until Glide finishes, which is allowed here because
                    // doInBackground runs on a worker thread.
                    source_body = Glide.with(GalleryActivity_ECHO_BODY.this)
                            .asBitmap()
                            .load(listSelectPaht.get(0))
                            .apply(requestOptions)
                            .submit(xImage, yImage)
                            .get();
                // The background is loaded only when bg_merge_1.jpg exists. Otherwise bk_source
                // keeps its earlier value, which is null on a fresh screen.
                if (Util.checkExitFile(AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/bg_merge_1.jpg"))
                    bk_source = Glide.with(GalleryActivity_ECHO_BODY.this)
                            .asBitmap()
                            .load(AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/bg_merge_1.jpg")
                            .apply(requestOptions)
                            .submit(xImage, yImage)
                            .get();

                // Runs only when both decodes above succeeded without throwing.
                MANAGER_DATA.list_photo_link.add(listSelectPaht.get(0));

            } catch (Exception e) {
                String error = e.getMessage();
                // A progress value of -1 marks a failure. onProgressUpdate turns it into a toast
                // on the UI thread.
                publishProgress(-1);
            }
            return null;
        }

        /**
         * Runs on the UI thread. A non-negative value would show as "n/total" over the selection
         * size, and -1 shows the failure toast.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (DialogLoading.progressStatus_have_percent != null) {
                if (values[0] != -1) {
                    DialogLoading.progressStatus_have_percent.setMessage((values[0] + 1) + "/" + listSelectPaht.size());
                } else {
                    Toast.makeText(GalleryActivity_ECHO_BODY.this, "Can't pick phot", Toast.LENGTH_SHORT).show();
                }
            }
        }


        /**
         * When the decode failed, source_body is still null, so only the dialog closes and the
         * user can pick again.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // A photo that could not be decoded was reported above; the dialog closes and the
                // user can pick again.
                if (source_body == null) {
                    DialogLoading.dimissedDialog_have_perent();
                    return;
                }
                // From here applyCutOut's callbacks own the dialog, the result and the finish of
                // this screen.
                applyCutOut(source_body);
            } catch (Exception e) {
                DialogLoading.dimissedDialog_have_perent();
            }
        }
    }
}
